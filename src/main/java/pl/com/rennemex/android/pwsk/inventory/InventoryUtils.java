/*
 * Reads application settings and login data from the shared preferences that PwskUtils provides,
 * with fixed defaults whenever a key is absent. It also creates and keeps a random per-device key
 * on first use. It builds the system settings Intent for this app and wires dictionary input
 * fields to a cursor adapter. isExportPending queries the local database to see whether any
 * locally created or edited data is still waiting.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.UUID;

import pl.com.rennemex.android.pwsk.PwskCipher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.BaseModel;

public final class InventoryUtils
{
    /**
     * Every getter goes through this to reach the same preferences file, so keys read here must
     * match the keys their writers use.
     */
    private static SharedPreferences pref (Context context) {
        return PwskUtils.getPreference (context);
    }

    /**
     * Creates a random UUID the first time, or whenever the stored value is empty, and saves it.
     * Later calls return the stored key, so it stays fixed until preferences are cleared.
     */
    public static String getAppPrivateKey (Context context) {
        final String strKey =
                pref (context).getString (InventoryConstant.APP_PRIVATE_KEY, null);
        if (strKey == null || strKey.isEmpty ()) {
            final String appPrivateKey = UUID.randomUUID ().toString ();
            // apply writes asynchronously, but the in-memory preferences already hold the value
            // for the next read.
            pref (context).edit ().putString (InventoryConstant.APP_PRIVATE_KEY, appPrivateKey).apply ();
            return appPrivateKey;
        }
        return strKey;
    }

    public static String getAppDeviceName (Context context) {
        return pref (context).getString (InventoryConstant.APP_DEVICE_NAME, "");
    }

    /**
     * Returns RFID recognizing mode.
     */
    public static int getRfidMode (Context context) {
        return pref (context).getInt (InventoryConstant.PREF_TID_OR_EPC, 0);
    }

    public static long getLastSyncDate (Context context) {
        // With no stored date the current time is returned, so a device that has never synced
        // reads as freshly synced.
        return pref (context).getLong (InventoryConstant.PREF_SYNC_LAST_DATE, Calendar.getInstance ().getTimeInMillis ());
    }

    public static String getAppTitle (Context context) {
        return context.getString (R.string.app_name);
    }

    public static String getSyncChannel (Context context) {
        // The channel is stored as a string and defaults to 0.
        return pref (context).getString (context.getString (R.string.pref_sync_channel_key), "0");
    }

    public static long getSyncImportVersion (Context context) {
        return pref (context).getLong ("sync.version", 0);
    }

    public static String getWebServiceHost (Context context) {
        // Only the web service host is trimmed; the FTP values below are returned exactly as
        // stored.
        return pref (context).getString (context.getString (R.string.pref_sync_ws_host_key), "").trim ();
    }

    public static String getFtpHost (Context context) {
        return pref (context).getString (context.getString (R.string.pref_sync_ftp_host_key), "");
    }

    public static String getFtpUser (Context context) {
        return pref (context).getString (context.getString (R.string.pref_sync_ftp_login_key), "");
    }

    public static String getFtpPassword (Context context) {
        return pref (context).getString (context.getString (R.string.pref_sync_ftp_password_key), "");
    }

    public static String getUserIdentity (Context context) {
        // Lowercased on every read, whatever case was stored.
        return pref (context).getString (InventoryConstant.LOGGED_USER_KEY, "").toLowerCase ();
    }

    public static String getUserPasswordMd5 (Context context) {
        final String userPassword = getUserPassword (context);
        // An empty password stays empty instead of being hashed.
        if (userPassword.isEmpty ()) return "";
        return PwskCipher.asMd5 (userPassword);
    }

    private static String getUserPassword (Context context) {
        return pref (context).getString (InventoryConstant.LOGGED_PASSWORD_KEY, "");
    }

    public static int getDeviceTypeInt (Context context) {
        // The device type is stored as a string with default 0. It is converted by
        // PwskUtils.toInteger with -1 as the second argument, while getDeviceType returns the raw
        // string.
        return PwskUtils.toInteger (
                pref (context)
                        .getString (
                                context.getString (R.string.pref_device_type_key), "0"), -1);
    }

    public static String getDeviceType (Context context) {
        return pref (context)
                .getString (
                        context.getString (R.string.pref_device_type_key), "0");
    }

    /*
     * All other utilities
     */

    /**
     * Tworzy intencję otwierającą menu systemowe dla uprawnień tej aplikacji.
     *
     * @param context kontekst
     *
     * @return gotowa intencja
     */
    public static Intent appSettingsIntent (Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the Intent start from a non-activity context, and the
        // package URI selects this app's details screen.
        return new Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addFlags (Intent.FLAG_ACTIVITY_NEW_TASK)
                .addCategory (Intent.CATEGORY_DEFAULT)
                .setData (Uri.fromParts ("package", context.getPackageName (), null));
    }

    /**
     * Dla pól showSelector ustawia listenery
     * wyświetlające rozwijaną listę słownika. W przeciwnym razie pole jest ukrywane.
     *
     * @param showSelector          czy ma wyświetlać rozwijaną listę
     * @param dictionaryCursorAdapter adapter dla danych słownika
     * @param dictionaryLayout      układ pola słownika
     * @param dictionaryInput textView pola do wyboru elementu słownika
     */
    public static void setupDictionaryView (boolean showSelector,
                                            PwskViewBindingCursorAdapter dictionaryCursorAdapter,
                                            TextInputLayout dictionaryLayout,
                                            final AppCompatAutoCompleteTextView dictionaryInput) {
        if (showSelector) {
            // The end icon clears both the text and any shown error.
            dictionaryLayout.setEndIconOnClickListener (v -> {
                dictionaryLayout.setError (null);
                dictionaryInput.setText (null);
            });
            // The start icon hides the keyboard and opens the drop-down only while the layout is
            // enabled. Requesting focus first also fires the focus listener, which clears the
            // error.
            dictionaryLayout.setStartIconOnClickListener (view -> {
                PwskUtils.hideSoftKeyboard (dictionaryInput.getRootView ());
                dictionaryLayout.setError (null);
                if (dictionaryLayout.isEnabled ()) {
                    dictionaryInput.requestFocus ();
                    dictionaryInput.showDropDown ();
                }
            });
            dictionaryInput.setOnFocusChangeListener ((view, hasFocus) -> {
                if (hasFocus)
                    dictionaryLayout.setError (null);
            });
            // The same adapter also serves as the item click listener, so a chosen row reaches it
            // directly.
            dictionaryInput.setAdapter (dictionaryCursorAdapter);
            dictionaryInput.setOnItemClickListener (dictionaryCursorAdapter);
        } else {
            // ..ukryj pole.
            dictionaryLayout.setVisibility (View.GONE);
        }
    }

    /**
     * Ustawia w dictionaryInput dane z modelu. Aktualizuje klucz obcy w adapterze dla filtrowania.
     *
     * @param dictionaryModel dane elementu słownika
     */
    public static void setupDictionaryInput (BaseModel dictionaryModel, AppCompatAutoCompleteTextView dictionaryInput) {
        // strip removes leading and trailing whitespace from the model's text before display.
        dictionaryInput.setText (dictionaryModel.toString ().strip ());
        // The cast expects the adapter installed by setupDictionaryView; when no adapter is set,
        // the text still changes but no record id is stored.
        final PwskViewBindingCursorAdapter dictionaryAdapter = (PwskViewBindingCursorAdapter) dictionaryInput.getAdapter ();
        if (dictionaryAdapter != null) dictionaryAdapter.setLastClickedId (dictionaryModel.getRecordId ());
    }

    /**
     * Pobiera z pamięci moc zestawu czytnika RFID/EAN.
     *
     * @param context kontekst
     * @param key     klucz odczytu wartości.
     *
     * @return wybrana ustawiona wartość mocy odczytu
     */
    public static int getDevicePower (Context context, int key) {
        // The stored value defaults to 50 and is mapped to a reader power for the configured
        // device type by Collector.convertToPower.
        return Collector.convertToPower (
                InventoryUtils.getDeviceType (context),
                pref (context).getInt (context.getString (key), 50));
    }

    public static boolean isExportPending () {
        final SQLAccess sql = new SQLAccess (Database.getReadable ());
        // Export is pending when any of these has rows: saved documents, article headers or
        // details with an insert or edit date above 0, locations or places with a positive pwsk
        // and a non-zero inner flag, or photos. Evaluation stops at the first non-empty query.
        return !sql.isQueryEmpty ("select * from documents", null) ||
                !sql.isQueryEmpty ("select * from article_headers left join article_details on (ah_pwsk=ad_article_header) " +
                                "where (ah_insert_date>0) or (ah_edit_date>0) or (ad_insert_date>0) or (ad_edit_date>0) group by ah_pwsk",
                        null) ||
                !sql.isQueryEmpty ("select * from locations where (loc_pwsk>0) and (loc_inner<>0)", null) ||
                !sql.isQueryEmpty ("select * from places where (pl_pwsk>0) and (pl_inner<>0)", null) ||
                !sql.isQueryEmpty ("select * from article_photos", null);
    }
}
