/*
 * Tests photos of an item and locating its tag by RFID. Before each test a small PNG is written to
 * a temp file and its path is put in the pwsk.camera.image system property, which the capture
 * screen uses as its camera frame; the property is cleared after each test. drillDetails is the
 * common way in, ending on the drill's item side, and progress reads the locating screen's signal
 * bar.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.com.rennemex.android.pwsk.PwskProgressDrawable;
import pl.com.rennemex.android.pwsk.inventory.AppDriver;
import pl.com.rennemex.android.pwsk.inventory.ErpStub;
import pl.com.rennemex.android.pwsk.inventory.R;

/** Photos of a card (A22, A23) and locating its tag by RFID (A24). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the camera stand-in
public class ArticlePhotoLocateTest {
    @Rule
    public final ErpStub erp = new ErpStub();

    @Before
    public void cameraFrame() throws Exception {
        // A 64 by 48 RGB frame with a filled rectangle, so the captured image has real,
        // non-uniform pixels.
        File image = File.createTempFile("camera", ".png");
        BufferedImage frame = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        frame.getGraphics().fillRect(8, 8, 32, 24);
        ImageIO.write(frame, "png", image);
        System.setProperty("pwsk.camera.image", image.getPath());
    }

    @After
    public void clearCamera() {
        System.clearProperty("pwsk.camera.image");
    }

    /**
     * Logs in on device type 1 with card rights, filters by "drill" and swipes row 0 open on the
     * item side.
     */
    private static AppDriver drillDetails(ErpStub erp) throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        Cards.filter(app, 0, "drill");
        app.swipe(0, true);
        return app;
    }

    /**
     * Read from the Robolectric shadow of the options menu; the tests expect the album entry once
     * the item has a photo.
     */
    private static boolean albumShown(AppDriver app) {
        return shadowOf(app.activity()).getOptionsMenu().findItem(R.id.action_photo_album).isVisible();
    }

    @Test
    public void photoIsTakenStoredAndUploadedByTheNextSync() throws Exception {
        AppDriver app = drillDetails(erp);
        app.menu("action_take_photo");
        assertEquals("PhotoCaptureActivity", app.activity().getClass().getSimpleName());
        app.click("take_photo");
        // The photo is stored locally against item 100, the drill's item.
        assertEquals(1, Cards.count("select count(*) from article_photos where aph_article_ref=100"));
        app.back();
        assertTrue(albumShown(app));
        // Two more backs reach the dashboard, where synchronisation uploads the photo and empties
        // the local table.
        app.back();
        app.back();
        app.click("app_menu_synchronization");
        assertEquals(0, Cards.count("select count(*) from article_photos"));
        // The upload lands in the ErpStub work folder under a name built on the item ref 100;
        // try-with-resources closes the directory stream.
        try (var files = Files.list(erp.work.resolve("photos"))) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("NARZPRZ_100.")));
        }
    }

    @Test
    public void albumRotatesDeletesAndTakesAnother() throws Exception {
        AppDriver app = drillDetails(erp);
        app.menu("action_take_photo");
        app.click("take_photo");
        app.back();
        app.menu("action_photo_album");
        assertEquals("PhotosListActivity", app.activity().getClass().getSimpleName());
        // swipe(0, false) rotates the photo by 90 degrees; swipe(0, true) deletes it after the
        // dialog's positive button, one row fewer.
        app.swipe(0, false);
        assertEquals(90f, app.find("photo_item").getRotation(), 0f);
        long photos = Cards.count("select count(*) from article_photos");
        app.swipe(0, true);
        app.click("button1");
        assertEquals(photos - 1, Cards.count("select count(*) from article_photos"));
        // From the album, taking another photo opens the capture screen again.
        app.menu("action_take_photo");
        assertEquals("PhotoCaptureActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void aPhotoStaysWithItsNewItemWhenTheServerRejectsIt() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        // the server gave TOOL0101 to an item that this device no longer holds
        Cards.sql("delete from article_details where ad_pwsk=101");
        app.click("create");
        app.type("name", "Torque wrench");
        app.type("barcode", "TOOL0101");
        app.click("save");
        app.swipe(0, true);
        app.menu("action_take_photo");
        app.click("take_photo");
        app.back();
        app.back();
        app.back();
        app.click("app_menu_synchronization");
        // After sync the photo still belongs to the new item, which is now flagged as a problem.
        assertEquals(app.screen(), 1, Cards.count("select count(*) from article_photos join article_details on aph_article_ref=ad_pwsk"
            + " where ad_barcode='TOOL0101' and ad_problem=1"));
    }

    /**
     * Waits 700 ms of real time, settles the main looper, then reads the private int field
     * progress of the rfid_code view's background drawable by reflection.
     */
    private static int progress(AppDriver app) throws Exception {
        Thread.sleep(700);
        app.settle();
        PwskProgressDrawable drawable = (PwskProgressDrawable) app.find("rfid_code").getBackground();
        Field f = PwskProgressDrawable.class.getDeclaredField("progress");
        f.setAccessible(true);
        return f.getInt(drawable);
    }

    @Test
    public void tagIsLocatedByEpc() throws Exception {
        AppDriver app = drillDetails(erp);
        app.click("locate");
        assertEquals("ArticleLocatingEPCActivity", app.activity().getClass().getSimpleName());
        Cards.tag(app, "E20000172211014418900100", "E2801170000000000000A100", "-45");
        // With an RSSI of -45 the bar is expected to read 75.
        assertEquals(75, progress(app));
    }

    @Test
    public void tagIsLocatedByTid() throws Exception {
        AppDriver app = drillDetails(erp);
        // Mode 0 makes locating match by TID, which opens the TID screen; the broadcast swaps the
        // two codes so the drill's stored value arrives as the TID.
        Cards.rfidMode(0);
        app.click("locate");
        assertEquals("ArticleLocatingTIDActivity", app.activity().getClass().getSimpleName());
        Cards.tag(app, "E2801170000000000000A100", "E20000172211014418900100", "-45");
        assertEquals(75, progress(app));
    }
}
