/*
 * Key names of the JSON form of a group; GroupModel reads its key and description.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class GroupJSON {
    public static final String JSON_TABLE_NAME        = "GRUPA";
    // @formatter:off
    public static final String JSON_PWSK_REF          = "GRUPA_PK";
    public static final String JSON_DESCRIPTION       = "NAZWA";
    // @formatter:on
}
