package pl.com.rennemex.android.pwsk.device.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * STAND-IN for the collectors' built-in barcode scanner hardware (there is no scanner here).
 * Each scan is a broadcast intent: action {@link #ACTION_SCAN} with the String extra
 * {@link #EXTRA_CODE}, the code text; a scan without text is a failed read. A user feeds it from
 * the start with "broadcast pl.com.rennemex.android.pwsk.device.stub.BARCODE_SCAN code=TOOL0001",
 * a test with Context.sendBroadcast. While open it hands every scan to its listener.
 */
public final class BarcodeScannerStub {
    public static final String ACTION_SCAN = "pl.com.rennemex.android.pwsk.device.stub.BARCODE_SCAN";
    public static final String EXTRA_CODE = "code";

    public interface Listener {
        void onScan(String code);
    }

    private final Context context;
    private BroadcastReceiver receiver;

    public BarcodeScannerStub(Context context) {
        this.context = context.getApplicationContext();
    }

    public void open(Listener listener) {
        close();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onScan(intent.getStringExtra(EXTRA_CODE));
            }
        };
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION_SCAN), ContextCompat.RECEIVER_EXPORTED);
    }

    public void close() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // registered with an application that is gone (a new app in the same process)
            }
            receiver = null;
        }
    }
}
