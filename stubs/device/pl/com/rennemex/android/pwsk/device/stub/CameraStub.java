package pl.com.rennemex.android.pwsk.device.stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * STAND-IN for the device camera (there is no camera here): every frame is the picture in an image
 * file (PNG or JPEG) named by the system property {@link #PROPERTY_IMAGE} or, when that is not set,
 * by the environment variable PWSK_CAMERA_IMAGE. A user starts the app with
 * "PWSK_CAMERA_IMAGE=/path/code.png mvn -q test-compile exec:exec@start", a test sets the
 * property. Without a readable file the camera gives no frame, as if it could not be opened.
 */
public final class CameraStub {
    public static final String PROPERTY_IMAGE = "pwsk.camera.image";

    private CameraStub() {
    }

    public static Bitmap grabFrame() {
        String path = System.getProperty(PROPERTY_IMAGE, System.getenv("PWSK_CAMERA_IMAGE"));
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
