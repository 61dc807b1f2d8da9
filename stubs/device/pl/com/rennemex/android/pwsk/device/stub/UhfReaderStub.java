package pl.com.rennemex.android.pwsk.device.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * STAND-IN for the collectors' UHF RFID reader hardware (there is no radio here). Each tag read is
 * a broadcast intent: action {@link #ACTION_TAG} with the String extras {@link #EXTRA_EPC},
 * {@link #EXTRA_TID} and {@link #EXTRA_RSSI} (dBm, e.g. "-45"). A user feeds it from the start with
 * "broadcast pl.com.rennemex.android.pwsk.device.stub.UHF_TAG epc=E200... tid=E280... rssi=-45",
 * a test with Context.sendBroadcast. While its inventory runs it hands every read to its listener;
 * the power is accepted and not used.
 */
public final class UhfReaderStub {
    public static final String ACTION_TAG = "pl.com.rennemex.android.pwsk.device.stub.UHF_TAG";
    public static final String EXTRA_EPC = "epc";
    public static final String EXTRA_TID = "tid";
    public static final String EXTRA_RSSI = "rssi";

    public interface Listener {
        void onTagRead(String epc, String tid, String rssi);
    }

    private final Context context;
    private BroadcastReceiver receiver;

    public UhfReaderStub(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setPower(int power) {
    }

    public void startInventory(Listener listener) {
        stopInventory();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onTagRead(intent.getStringExtra(EXTRA_EPC), intent.getStringExtra(EXTRA_TID), intent.getStringExtra(EXTRA_RSSI));
            }
        };
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION_TAG), ContextCompat.RECEIVER_EXPORTED);
    }

    public void stopInventory() {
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
