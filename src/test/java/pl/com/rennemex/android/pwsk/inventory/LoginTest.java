package pl.com.rennemex.android.pwsk.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;




import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.com.rennemex.android.pwsk.device.stub.BarcodeScannerStub;
import pl.com.rennemex.android.pwsk.device.stub.CameraStub;
import pl.com.rennemex.android.pwsk.device.stub.UhfReaderStub;

/** Logging in (jobs A1 to A3) against the ERP stand-in, and the ways a login fails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    @Rule
    public final ErpStub erp = new ErpStub();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the camera image property after each test so a code set for one test is not seen by
     * the next.
     */
    @After
    public void clearCamera() {
        System.clearProperty(CameraStub.PROPERTY_IMAGE);
    }


    private static void assertOnDashboard(AppDriver app) {
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("Annual audit 2024"));
    }

    @Test
    public void userAndPasswordLoginImportsAndOpensTheDashboard() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");

        assertOnDashboard(app);
        assertTrue(app.screen(), app.screen().contains("jan: Log out"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndRefuses() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "wrong");

        // The toast carries the server's own message text.
        assertTrue(app.takeToasts().contains("Wrong password for user jan"));
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("Login not permitted | Wrong password for user jan"));
    }

    @Test
    public void aHostWithoutSchemeOrOutOfReachFails() throws Exception {
        AppDriver.setting(R.string.pref_sync_ws_host_key, "127.0.0.1:" + erp.port);
        AppDriver app = AppDriver.start();
        app.click("login_button");
        app.type("login_user_input", "jan");
        // button1 is the dialog's positive button.
        app.click("button1");
        assertTrue(app.takeToasts().contains("Web service host not set"));
        // Dismisses the message so login_button can be used again.
        app.click("OK");

        // With the server stopped and a full URL, the login fails on the connection, and the app
        // stays on the login screen.
        erp.close();
        AppDriver.setting(R.string.pref_sync_ws_host_key, erp.url());
        app.click("login_button");
        app.type("login_user_input", "jan");
        app.click("button1");
        assertTrue(app.screen(), app.screen().contains("Login not permitted"));
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void aKnownUserLogsInOfflineWhenTheServerIsAway() throws Exception {
        // The first login runs online and leaves the user known on the device; the second one has
        // to succeed from that, since the server is closed by then.
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        app.click("app_menu_logout");
        erp.close();

        app.logIn("jan", "test");

        assertOnDashboard(app);
    }

    @Test
    public void barcodeFromTheScannerLogsIn() throws Exception {
        AppDriver.setting(R.string.pref_sync_ws_host_key, erp.url());
        AppDriver.setting(R.string.pref_device_type_key, "2");
        AppDriver app = AppDriver.start();
        app.click("login_by_barcode");
        app.broadcast(new Intent(BarcodeScannerStub.ACTION_SCAN).putExtra(BarcodeScannerStub.EXTRA_CODE, "USR001"));
        assertTrue(app.screen(), app.screen().contains("\"USR001\""));

        // Submitting without a password shows the required-field error and leaves the dialog open.
        app.click("button1");
        assertTrue(app.screen(), app.screen().contains("\"Value required\""));
        app.type("login_password_input", "test");
        app.click("button1");

        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void barcodeFromTheCameraFillsTheDialog() throws Exception {
        AppDriver.cameraSees("USR002");
        AppDriver.setting(R.string.pref_sync_ws_host_key, erp.url());

        AppDriver app = AppDriver.start();
        app.click("login_by_barcode");
        app.type("login_password_input", "anna123");
        app.click("button1");

        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("anna: Log out"));
    }

    @Test
    public void rfidBadgeLogsInWithoutPassword() throws Exception {
        AppDriver.setting(R.string.pref_sync_ws_host_key, erp.url());
        // Type "4" is the value that enables the RFID login button, as the settings test checks.
        AppDriver.setting(R.string.pref_device_type_key, "4");
        AppDriver app = AppDriver.start();
        app.click("login_by_rfid");
        // Only the tag broadcast is needed: no password dialog comes up before the dashboard.
        app.broadcast(new Intent(UhfReaderStub.ACTION_TAG)
            .putExtra(UhfReaderStub.EXTRA_EPC, "3000AA")
            .putExtra(UhfReaderStub.EXTRA_TID, "E20000172211014418900001")
            .putExtra(UhfReaderStub.EXTRA_RSSI, "-40"));

        assertOnDashboard(app);
    }
}
