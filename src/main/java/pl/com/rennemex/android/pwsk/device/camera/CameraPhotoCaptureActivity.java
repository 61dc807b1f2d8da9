/*
 * Shows one frame from CameraStub on each resume. On a shot it plays the shutter sound, shows the
 * frame and writes it to a file on a single background thread. The shutter button stays disabled
 * from the shot until handleImageSaved runs back on the main thread, so only one save is in
 * progress at a time.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.stub.CameraStub;

/**
 * Camera screen: the shutter button (or takePicture) saves the current frame as a JPEG file in
 * the app's pictures folder and hands its file Uri to handleImageSaved (null when nothing was
 * saved).
 */
public class CameraPhotoCaptureActivity extends PwskBaseActivity {
    private static final String TAG = "CameraPhotoCapture";

    /**
     * One thread, so saves run one after another in the order they were taken.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SoundPool soundPool;
    private int shutterSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwsk_camera);
        setTitle(R.string.pwsk_photo_camera);
        findViewById(R.id.take_photo).setOnClickListener(v -> takePicture());
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        shutterSound = soundPool.load(getApplicationContext(), R.raw.camera_shutter, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bitmap frame = CameraStub.grabFrame();
        if (frame != null) {
            showFrame(frame);
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown, not shutdownNow, so a save already queued still completes.
        executor.shutdown();
        soundPool.release();
        super.onDestroy();
    }

    protected void takePicture() {
        Bitmap frame = CameraStub.grabFrame();
        if (frame == null) {
            // With no frame the callback runs at once on the caller's thread with null, and the
            // button stays enabled.
            handleImageSaved(null);
            return;
        }
        soundPool.play(shutterSound, 1f, 1f, 1, 0, 1f);
        showFrame(frame);
        findViewById(R.id.take_photo).setEnabled(false);
        executor.execute(() -> {
            Uri uri = saveImage(frame);
            runOnUiThread(() -> handleImageSaved(uri));
        });
    }

    /**
     * Called on the main thread once the picture is saved; the camera is ready for the next one.
     */
    public void handleImageSaved(Uri uri) {
        findViewById(R.id.take_photo).setEnabled(true);
    }

    private Uri saveImage(Bitmap frame) {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used then.
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = getFilesDir();
        }
        // The name carries a timestamp down to milliseconds, so shots taken at different moments
        // get different files.
        File file = new File(folder, "IMG_" + PwskUtils.formatCalendar(Calendar.getInstance(), "yyyyMMdd_HHmmssSSS") + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; when compress reports false, the method falls through to null.
            if (frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return Uri.fromFile(file);
            }
        } catch (IOException e) {
            // An I/O failure is logged at debug level and also ends in null.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return null;
    }

    private void showFrame(Bitmap frame) {
        findViewById(R.id.camera_preview_unavailable).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.pwsk_camera_preview)).setImageBitmap(frame);
    }
}
