/*
 * Action names for progress, failure and ready broadcasts, plus the extra key holding their text;
 * PwskUtils builds the matching intents from these.
 */
package pl.com.rennemex.android.pwsk;

/**
 * Broadcast actions and the extra that carries their message text.
 */
public final class PwskConstant {
    public static final String broadcastActionProgress = "pl.com.rennemex.android.pwsk.action.PROGRESS";
    public static final String broadcastActionFailure = "pl.com.rennemex.android.pwsk.action.FAILURE";
    public static final String broadcastActionReady = "pl.com.rennemex.android.pwsk.action.READY";
    public static final String broadcastMessage = "pl.com.rennemex.android.pwsk.extra.MESSAGE";
}
