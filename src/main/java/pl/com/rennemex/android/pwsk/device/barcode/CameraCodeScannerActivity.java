/*
 * Reads frames from CameraStub on one background thread, shows each one in the preview and tries
 * to decode it with ZXing until a code is found, the time runs out or the screen is destroyed.
 * Every view change and the final finishWith call run on the main thread through runOnUiThread.
 * onDestroy clears the shared scanning flag and interrupts the worker, and finishWith checks that
 * flag, so a destroyed screen never sets a result.
 */
package pl.com.rennemex.android.pwsk.device.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.stub.CameraStub;

/**
 * Decodes a barcode or QR code in the camera frames. Returns RESULT_OK with the text in
 * EXTRA_CAMERA_RESULT, or RESULT_CANCELED with the reason in EXTRA_CAMERA_EXCEPTION when no frame
 * holds a code within SCAN_TIMEOUT (the camera's failure when it gave no frame at all).
 */
public class CameraCodeScannerActivity extends PwskBaseActivity {

    public static final String EXTRA_CAMERA_RESULT = "pl.com.rennemex.android.pwsk.camera.result";
    public static final String EXTRA_CAMERA_EXCEPTION = "pl.com.rennemex.android.pwsk.camera.exception";

    /**
     * With a 100 ms pause after each frame this allows about 50 frame attempts, and fewer when
     * decoding takes time.
     */
    private static final long SCAN_TIMEOUT = 5000;
    private static final long FRAME_INTERVAL = 100;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because onDestroy writes it on the main thread while the scan loop reads it on the
     * executor thread.
     */
    private volatile boolean scanning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwsk_camera_preview);
        setTitle(R.string.pwsk_action_qr_scanner_title);
        executor.execute(this::scan);
    }

    @Override
    protected void onDestroy() {
        scanning = false;
        // shutdownNow interrupts the worker, so its sleep throws and scan returns without a
        // result.
        executor.shutdownNow();
        super.onDestroy();
    }

    // runs on the executor, frame after frame
    private void scan() {
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        // Stays the initialization message while no frame arrives; each failed decode replaces it,
        // so only the last reason is reported.
        String failure = getString(R.string.pwsk_camera_initialization);
        long deadline = System.currentTimeMillis() + SCAN_TIMEOUT;
        // The deadline is checked only between frames, so a decode already running completes
        // first.
        while (scanning && System.currentTimeMillis() < deadline) {
            Bitmap frame = CameraStub.grabFrame();
            if (frame != null) {
                runOnUiThread(() -> showFrame(frame));
                try {
                    String text = reader.decode(toBinaryBitmap(frame), hints).getText();
                    runOnUiThread(() -> finishWith(RESULT_OK, EXTRA_CAMERA_RESULT, text));
                    return;
                } catch (ReaderException e) {
                    failure = PwskUtils.getExceptionMessage(e);
                }
            }
            try {
                // Also reached after a null frame, so a camera that gives nothing does not spin
                // the loop.
                Thread.sleep(FRAME_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Copied to an effectively final local so the lambda can capture it.
        String message = failure;
        runOnUiThread(() -> finishWith(RESULT_CANCELED, EXTRA_CAMERA_EXCEPTION, message));
    }

    private static BinaryBitmap toBinaryBitmap(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        // Fills ARGB ints row by row with a stride of width; a 640 by 480 frame gives 307200
        // values, which the luminance source and hybrid binarizer turn into black and white.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    private void showFrame(Bitmap frame) {
        findViewById(R.id.camera_preview_unavailable).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.pwsk_camera_preview)).setImageBitmap(frame);
    }

    private void finishWith(int resultCode, String extra, String value) {
        // Skips the result once onDestroy has cleared scanning or the screen is already finishing.
        if (scanning && !isFinishing()) {
            setResult(resultCode, new Intent().putExtra(extra, value));
            finish();
        }
    }
}
