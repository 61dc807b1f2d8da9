/*
 * Drives the settings screens, the full re-import and the dashboard through the UI, and reads the
 * default SharedPreferences directly to check what the screens stored. Each test gets a fresh
 * ErpStub. Preference rows and list entries are clicked by their visible titles.
 */
package pl.com.rennemex.android.pwsk.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.com.rennemex.android.pwsk.inventory.database.Database;

/** Settings (A6), the full re-import (A5) and the dashboard (A7). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDashboardTest {
    @Rule
    public final ErpStub erp = new ErpStub();
    /**
     * The same store the app writes to, so values stored through the settings screens can be read
     * back at once.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void settingsStoreWhatTheAppReads() throws Exception {
        AppDriver app = AppDriver.start();
        // Before a device type is chosen, the RFID login button shows as disabled.
        assertTrue(app.screen(), app.screen().contains("\"RFID\" (disabled)"));
        app.click("action_bar_settings");
        app.click("About");
        assertTrue(app.screen(), app.screen().contains("Version 1.0"));
        // The About screen must show the stored private key; the "?" default is used only when the
        // key is missing.
        assertTrue(app.screen(), app.screen().contains(prefs.getString("app.private.key", "?")));
        app.back();

        app.click("Device");
        app.click("Device type");
        app.click("Chainway C72");
        // The list entry is stored as its value "4", not as its title.
        assertEquals("4", prefs.getString("pref_device_type_key", ""));
        app.back();
        app.back();

        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        assertFalse(app.screen(), app.screen().contains("\"RFID\" (disabled)"));
    }

    @Test
    public void fullSynchronizationForgetsTheImportAndTheNextLoginImportsAgain() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        assertEquals(2, prefs.getLong("sync.version", 0));
        app.click("app_menu_logout");

        app.click("action_bar_settings");
        app.click("Synchronization");
        app.click("Full synchronization");
        app.click("button1");
        // Full synchronization removes the key outright rather than setting it to 0, and the next
        // login then imports again.
        assertFalse(prefs.contains("sync.version"));

        app.logIn("jan", "test");
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        // The second import stores the same version again.
        assertEquals(2, prefs.getLong("sync.version", 0));
    }

    @Test
    public void aSyncLeavingProblemsOffersTheProblemList() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        assertFalse(app.screen(), app.screen().contains("app_menu_synchronization_problems"));
        // Marks an imported article as a problem directly in the database, so the next sync ends
        // with problems.
        Database.getWritable().execSQL("update article_details set ad_problem=1, ad_problem_desc='Checked' where ad_pwsk=100");

        app.click("app_menu_synchronization");
        assertTrue(app.takeToasts().contains("Synchronization completed with problems"));
        app.click("app_menu_synchronization_problems");

        // The problem list opens as a dialog over the dashboard.
        assertTrue(app.screen(), app.dialog() != null);
    }

    @Test
    public void dashboardChoosesAnInventoryAndLogsOut() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");

        app.click("app_menu_inventory_list");
        app.click("Tools issued to staff");
        assertTrue(app.screen(), app.screen().contains("[app_menu_inventory_list] AppCompatButton \"Tools issued to staff\""));

        // the device type changed under the dashboard: it keeps the layout it was made with
        app.click("action_bar_settings");
        app.click("Device");
        app.click("Device type");
        app.click("Zebra MC3300");
        app.back();
        app.back();
        // After returning from settings, the dashboard still shows the inventory chosen before.
        assertTrue(app.screen(), app.screen().contains("Tools issued to staff"));

        // Logging out with no pending documents goes straight back to the login screen.
        app.click("app_menu_logout");
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
    }
}
