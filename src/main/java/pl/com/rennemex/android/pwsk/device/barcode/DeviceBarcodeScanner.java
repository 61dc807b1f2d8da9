/*
 * Holds one scanner whose open wires BarcodeScannerStub to onScan and loads the read and error
 * beeps. The scanning flag, set by startScan and cleared by stopScan or close, decides whether
 * onScan beeps and posts. close releases the stub and the sound pool together.
 */
package pl.com.rennemex.android.pwsk.device.barcode;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;

import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.stub.BarcodeScannerStub;

/**
 * The collector's built-in barcode scanner, shared by the whole app (call it on the main thread).
 * Between startScan and stopScan each scan goes to the handler given: 900 with the code (String),
 * or 902 when the read failed or the scanner is not open.
 */
public final class DeviceBarcodeScanner {

    private static final DeviceBarcodeScanner instance = new DeviceBarcodeScanner();

    private BarcodeScannerStub scanner;
    private Handler handler;
    private boolean scanning;
    private SoundPool soundPool;
    private int beepRead;
    private int beepError;

    private DeviceBarcodeScanner() {
    }

    public static DeviceBarcodeScanner getInstance() {
        return instance;
    }

    public void open(Context context, Handler handler) {
        // Closing first means a second open releases the previous stub and pool before it builds
        // new ones.
        close();
        this.handler = handler;
        scanner = new BarcodeScannerStub(context);
        scanner.open(this::onScan);
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        beepRead = soundPool.load(context.getApplicationContext(), R.raw.barcodebeep, 1);
        beepError = soundPool.load(context.getApplicationContext(), R.raw.beep_error, 1);
    }

    public void close() {
        stopScan();
        if (scanner != null) {
            scanner.close();
            scanner = null;
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * The handler is replaced even when nothing is open, so the 902 below reaches the new one.
     */
    public void startScan(Handler handler) {
        this.handler = handler;
        if (scanner == null) {
            post(902, null);
            return;
        }
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    private void onScan(String code) {
        if (!scanning) {
            return;
        }
        // A null or empty code counts as a failed read, which gives the error beep and 902 with no
        // object.
        boolean read = code != null && !code.isEmpty();
        soundPool.play(read ? beepRead : beepError, 1f, 1f, 1, 0, 1f);
        post(read ? 900 : 902, read ? code : null);
    }

    private void post(int what, Object obj) {
        // Without a handler the message is dropped.
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
