/*
 * Camera screen for the article held in ContextArticle. After the base activity reports a saved
 * image, the image URI is stored as a photo record of that article, on a background thread inside
 * a database transaction. Releasing the device's UHF trigger key takes a picture.
 */
package pl.com.rennemex.android.pwsk.inventory.article.photo;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.camera.CameraPhotoCaptureActivity;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticlePhotoModel;

public class PhotoCaptureActivity extends CameraPhotoCaptureActivity {
    static private final String TAG = "PhotoCaptureActivity";
    public PhotoCaptureActivity() { super(); }

    @Override
    public void handleImageSaved(Uri uri) {
        // The base class handles the saved image first; the database record is written afterwards.
        super.handleImageSaved(uri);

        // Each saved image gets its own single-thread executor, so the insert runs off the main
        // thread.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable( null ) {
            @Override
            public void run() {
                super.run();

                // When no URI is given, nothing is written.
                if( uri == null ) return;

                SQLiteDatabase db = Database.getWritable();
                db.beginTransaction();
                try {
                    ArticlePhotoModel model = new ArticlePhotoModel(ContextArticle.getArticleCardDetails().getPwskRef(), uri.toString());
                    long id = model.insert(db, true);
                    // The transaction is committed only when the insert returns an id above -1. On
                    // -1 or an exception it stays unmarked, and endTransaction rolls it back.
                    if( id > -1 ) db.setTransactionSuccessful();
                }
                catch(Exception x) {
                    PwskTracer.logDebug(TAG, x.toString());
                }
                finally {
                    db.endTransaction();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        // The UHF key of the current device type acts as the shutter and is consumed here. Any
        // other key goes to the default handling.
        if( PwskDeviceUtils.isUHFKeyCode( InventoryUtils.getDeviceTypeInt(this), keyCode ) ) {
            takePicture();
            return true;
        }
        else return super.onKeyUp( keyCode, event );
    }
}
