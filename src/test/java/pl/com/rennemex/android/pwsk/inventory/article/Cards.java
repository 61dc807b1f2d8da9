/*
 * Shared static steps for the article-card tests: logging in on a chosen device type, setting the
 * RFID mode, filtering, sending a tag broadcast, and running SQL straight on the app's database.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.content.Intent;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import pl.com.rennemex.android.pwsk.inventory.AppDriver;
import pl.com.rennemex.android.pwsk.inventory.ErpStub;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/** Steps the article-card tests share: the way in from the dashboard, filters, tags, data set-up. */
final class Cards {
    private Cards() {
    }

    /** Logs in on a device of the given type (pref_device_type_key) and opens "Tool cards". */
    static AppDriver open(ErpStub erp, String user, String password, String deviceType) throws Exception {
        // The device type is set before login so the app starts with it.
        device(deviceType);
        AppDriver app = AppDriver.loggedIn(erp, user, password);
        app.click("app_menu_tool_cards");
        // Drains the toasts from login and navigation, so a test's later takeToasts sees only its
        // own.
        app.takeToasts();
        return app;
    }

    static void device(String deviceType) {
        AppDriver.setting(R.string.pref_device_type_key, deviceType);
    }

    /** RFID mode: 0 matches tags by TID, any other value by EPC (set by the import). */
    static void rfidMode(int mode) {
        // commit writes synchronously, so the mode is stored before the next click reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt("param.tid.or.epc", mode).commit();
    }

    /** Chooses a filter of the spinner, types the text and presses Filter. */
    static void filter(AppDriver app, int position, String text) throws Exception {
        ((Spinner) app.find("spinner")).setSelection(position);
        // settle lets the spinner's new selection take effect before the text is typed.
        app.settle();
        app.type("input", text);
        app.click("filter_by_input");
    }

    static void tag(AppDriver app, String epc, String tid, String rssi) throws Exception {
        app.broadcast(new Intent("pl.com.rennemex.android.pwsk.device.stub.UHF_TAG")
            .putExtra("epc", epc).putExtra("tid", tid).putExtra("rssi", rssi));
    }

    static void sql(String sql, Object... args) {
        Database.getWritable().execSQL(sql, args);
    }

    /**
     * longForQuery returns the first column of the first row, so this also fetches single values,
     * not only counts.
     */
    static long count(String sql, String... args) {
        return android.database.DatabaseUtils.longForQuery(Database.getReadable(), sql, args);
    }
}
