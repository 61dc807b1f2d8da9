/*
 * Drives the app through AppDriver against the ErpStub rule to check each way a synchronisation
 * runs: the sync on login that exports a pending document, cancelling in the middle of the paged
 * import, photo upload, and the FTP and SD-card channels. Each test sets the channel or host
 * through AppDriver.setting and starts the sync from the menu or from a login. It then checks
 * database rows with AppDriver.rows, the files under the stub's work folder or its own FTP home,
 * and SharedPreferences. The gate helper puts a local HTTP proxy between the app and the stub, so
 * that one request can be held while the test acts on the UI.
 */
package pl.com.rennemex.android.pwsk.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;


import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import androidx.activity.ComponentActivity;
import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticlePhotoModel;

/** Synchronisation (job A4) over the web service, FTP and the SD card, with export and photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {
    /**
     * The rule is applied around every test; tests use its url() as the web-service host and read
     * what the app sent from its work folder (received, photos).
     */
    @Rule
    public final ErpStub erp = new ErpStub();
    /**
     * The Robolectric application, used for preferences, the external files folder and the
     * permission shadow; local AppDriver variables named app hide it, hence this.app.
     */
    private final Application app = RuntimeEnvironment.getApplication();



    /**
     * Returns the direct entries of dir, or an empty list when dir does not exist yet, so a folder
     * the app never wrote to reads as size 0 instead of throwing NoSuchFileException.
     */
    private static List<Path> files(Path dir) throws Exception {
        if (!Files.isDirectory(dir))
            return List.of();
        // Files.list keeps the directory open, so the stream is closed by try-with-resources.
        try (Stream<Path> s = Files.list(dir)) {
            return s.collect(Collectors.toList());
        }
    }

    /** A new document in the first inventory, saved without items. */
    private static void newDocument(AppDriver app) throws Exception {
        app.click("app_menu_inventory_document");
        // The location is typed as its code and description, which the document form matches to a
        // location of the first inventory.
        app.type("location_input", "A1 Warehouse A1");
        app.click("save");
        // Dismisses the confirmation shown after saving; the assertion then proves the form closed
        // back to the dashboard.
        app.click("OK");
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void pendingDocumentsAreExportedByTheNextLoginsSync() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        newDocument(app);
        // The saved document is the only row, so the later count of 0 shows that it left the
        // device.
        assertEquals(1, AppDriver.rows("select * from documents"));

        app.click("app_menu_logout");
        // Logging out with this state shows a dialog; button3 is the neutral button of an Android
        // AlertDialog.
        assertTrue(app.screen(), app.dialog() != null);
        app.click("button3");
        app.logIn("jan", "test");
        // Back after the first login must return to a login screen whose login button and settings
        // action are enabled again.
        app.back();
        assertTrue(app.screen(), app.find("login_button").isEnabled() && app.find("action_bar_settings").isEnabled());
        app.logIn("jan", "test");
        // The second login is answered the same way, and this time the sync runs and the dashboard
        // opens.
        app.click("button3");

        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertEquals(0, AppDriver.rows("select * from documents"));
        // The stub's received folder holds each uploaded file beside its .reply.json answer; the
        // first file that is not a reply is the exported document.
        String export = Files.readString(files(erp.work.resolve("received")).stream()
            .filter(p -> !p.toString().endsWith(".reply.json")).findFirst().orElseThrow());
        // Location key 10 is the one typed as A1 in newDocument.
        assertTrue(export, export.contains("\"LOKALIZACJA_PK\":10"));
    }

    /** A proxy in front of the ERP stand-in that holds the first request for PATH until released. */
    private static HttpServer gate(ErpStub erp, String path, CountDownLatch reached, CountDownLatch release) throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back with
        // getAddress().getPort().
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // Only the first request whose URI starts with path is held: countDown drops reached
            // to 0, so every later request, and every other path, is forwarded at once.
            if (uri.startsWith(path) && reached.getCount() > 0) {
                reached.countDown();
                try {
                    // Blocks this handler thread until the test counts release down, which keeps
                    // the app's sync waiting on this page.
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and then forwards the request anyway.
                    Thread.currentThread().interrupt();
                }
            }
            // Sends the same path and query to the stub with the same method; a request body is
            // copied only for POST.
            HttpURLConnection server = (HttpURLConnection) new URL(erp.url() + uri).openConnection();
            server.setRequestMethod(exchange.getRequestMethod());
            if (exchange.getRequestMethod().equals("POST")) {
                server.setDoOutput(true);
                exchange.getRequestBody().transferTo(server.getOutputStream());
            }
            byte[] reply = server.getInputStream().readAllBytes();
            // The reply's exact length is given, so the exchange uses a fixed-length body rather
            // than chunked encoding.
            exchange.sendResponseHeaders(server.getResponseCode(), reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        proxy.start();
        return proxy;
    }

    @Test
    public void cancelDuringThePagedCardImportEndsCancelledWithNoNewVersion() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        // The export version from before the sync; a cancelled sync must leave it unchanged.
        long exportVersion = prefs.getLong("sync.export.version", 0);
        // by the cancel button, then by Back
        for (boolean back : new boolean[] {false, true}) {
            // A CountDownLatch cannot be reset, so each round gets new latches and a new proxy.
            CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
            HttpServer proxy = gate(erp, "/inputdataPos", reached, release);
            // Points the web-service host at the proxy so that the inputdataPos page is held.
            AppDriver.setting(R.string.pref_sync_ws_host_key, "http://127.0.0.1:" + proxy.getAddress().getPort());
            try {
                app.clickNow("app_menu_synchronization");
                // Runs the main looper in 20 ms steps until the proxy reports that the held
                // request arrived, so the cancel lands during the paged import.
                while (!reached.await(20, TimeUnit.MILLISECONDS))
                    app.idle();
                if (back) {
                    ((ComponentActivity) app.activity()).getOnBackPressedDispatcher().onBackPressed();
                    app.idle();
                } else
                    app.clickNow("action_cancel");
            } finally {
                // Released in finally so that the proxy thread is never left blocked if the cancel
                // step throws.
                release.countDown();
            }
            // Lets the released request complete and the sync reach its cancelled end before the
            // screen is checked.
            app.settle();
            proxy.stop(0);

            assertEquals(app.screen(), "SyncActivity", app.activity().getClass().getSimpleName());
            assertTrue(app.screen(), app.screen().contains("Synchronization cancelled"));
            assertEquals(exportVersion, prefs.getLong("sync.export.version", 0));
            app.click("OK");
            assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        }
    }

    @Test
    public void photosAreUploadedAfterTheSync() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        // A 40 by 30 bitmap filled blue and saved as a JPEG at quality 90 in the app's files
        // folder gives the sync a real image to upload.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(app.activity().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A pending photo row for article 100 that points at the file URI.
        new ArticlePhotoModel(100, Uri.fromFile(file).toString()).insert(Database.getWritable(), false);

        app.click("app_menu_synchronization");

        // Exactly one image reaches the stub's photos folder; the toasts are shown if the count
        // differs.
        assertEquals(app.takeToasts().toString(), 1, files(erp.work.resolve("photos")).size());
        // The photo row is removed once it has been uploaded.
        assertEquals(0, AppDriver.rows("select * from article_photos"));
    }

    @Test
    public void ftpChannelImportsFromAndExportsToTheFtpFolders() throws Exception {
        // The FTP home holds pwsk/data/import filled by ErpStub.writeFiles and an empty
        // pwsk/data/export that receives the app's output.
        Path home = Files.createTempDirectory("ftp-home");
        Files.createDirectories(home.resolve("pwsk/data/export"));
        ErpStub.writeFiles(home.resolve("pwsk/data/import"), "jan", "test");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Listens on port 21; the app is given only a host, login and password.
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("pwsk");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // WritePermission lets the app upload into the export folder.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer ftp = factory.createServer();
        ftp.start();
        try {
            // Channel value 1 is set before login so that the login sync reads its import from the
            // FTP folders.
            AppDriver.setting(R.string.pref_sync_channel_key, "1");
            AppDriver.setting(R.string.pref_sync_ftp_host_key, "127.0.0.1");
            AppDriver.setting(R.string.pref_sync_ftp_login_key, "pwsk");
            AppDriver.setting(R.string.pref_sync_ftp_password_key, "secret");
            AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
            assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
            // Articles imported from the FTP import folder prove that the login sync used it.
            assertTrue(AppDriver.rows("select * from article_details") > 0);

            newDocument(app);
            app.click("app_menu_synchronization");

            List<Path> exported = files(home.resolve("pwsk/data/export"));
            assertEquals(1, exported.size());
            // The export is named outputdata.<digits>.json.
            assertTrue(exported.get(0).getFileName().toString().matches("outputdata\\.\\d+\\.json"));
            // After the FTP export the document row is still there.
            assertEquals(1, AppDriver.rows("select * from documents"));
        } finally {
            // Stopped in finally so that port 21 is freed for the next test.
            ftp.stop();
        }
    }

    @Test
    public void sdCardChannelImportsFromTheImportFolder() throws Exception {
        // The import files go into the import folder under the app's external files folder before
        // the app starts.
        ErpStub.writeFiles(new File(app.getExternalFilesDir(null), "import").toPath(), "jan", "test");
        AppDriver.setting(R.string.pref_sync_channel_key, "2");
        // Channel 2 is the SD-card channel; the web-service host still points at the stub.
        AppDriver.setting(R.string.pref_sync_ws_host_key, erp.url());
        AppDriver app = AppDriver.start();
        // the app's own folder is read without the storage permission, which Android 13 and later
        // do not grant
        shadowOf(this.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The login sync runs under the denied permission and must still import articles.
        app.logIn("jan", "test");

        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(AppDriver.rows("select * from article_details") > 0);
    }
}
