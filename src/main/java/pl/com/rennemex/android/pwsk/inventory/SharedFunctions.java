/*
 * Reads the app's default shared preferences and turns them into settings such as identity, sync
 * configuration, device-type flags and RFID power. It also wires auto-complete dictionary fields,
 * checks the local database for changes not yet exported, and formats JSON arrays as plain text.
 * Every getter reads the preferences again on each call, and only the private-key getter ever
 * writes back. For dictionary fields, call setupDictionaryView before setupDictionaryInput, so the
 * input can reach the cursor adapter that the view attached.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.PwskCipher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.BaseModel;

public final class SharedFunctions {
   /**
    * Guards only the read-then-create step in getAppPrivateKey.
    */
   private static final Object lock = new Object();

   private static SharedPreferences pref(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static String getAppPrivateKey(Context context) {
      // The lock keeps two first-time callers from each generating and storing a different key.
      // apply() updates the in-memory preferences at once, so the next read already sees the new
      // key.
      synchronized (lock) {
         String key = pref(context).getString(Constant.app_private_key, null);

         if (key == null || key.isEmpty()) {
            key = UUID.randomUUID().toString();
            pref(context)
               .edit()
               .putString(Constant.app_private_key, key)
               .apply();
         }

         return key;
      }
   }

   public static String getAppDeviceName(Context context) {
      return pref(context)
         .getString(Constant.app_device_name, "");
   }

   public static int getRfidMode(Context context) {
      return pref(context)
         .getInt(Constant.paramTidOrEpc, 0);
   }

   /**
    * When no sync has been recorded, the current time is returned, which counts as a sync made
    * just now.
    */
   public static long getLastSyncDate(Context context) {
      return pref(context)
         .getLong(Constant.paramSyncLastDate,
                  Calendar.getInstance().getTimeInMillis());
   }

   /**
    * The deadline is the last sync day at midnight plus the allowed number of days. For example, a
    * sync on Monday at 15:30 with a limit of 2 gives Wednesday 00:00:00. With a limit of 0 the
    * deadline is midnight of the sync day, which has always passed by the time this runs.
    */
   public static boolean isOutsideSyncPeriod(Context context) {
      Calendar deadline = Calendar.getInstance();
      deadline.setTimeInMillis(getLastSyncDate(context));

      deadline.set(Calendar.HOUR_OF_DAY, 0);
      deadline.set(Calendar.MINUTE, 0);
      deadline.set(Calendar.SECOND, 0);
      deadline.add(Calendar.DATE,
                   pref(context)
                      .getInt(Constant.paramMaxDaysWithoutSync, 0));

      return deadline.before(Calendar.getInstance());
   }

   public static String getAppTitle(Context context) {
      return context.getString(R.string.app_name);
   }

   public static String getSyncChannel(Context context) {
      return pref(context)
         .getString(context.getString(R.string.pref_sync_channel_key), "0");
   }

   public static long getSyncImportVersion(Context context) {
      return pref(context)
         .getLong("sync.version", 0);
   }

   public static String getWebServiceHost(Context context) {
      return pref(context)
         .getString(context.getString(R.string.pref_sync_ws_host_key), "")
         .trim();
   }

   public static String getFtpHost(Context context) {
      return pref(context)
         .getString(context.getString(R.string.pref_sync_ftp_host_key), "");
   }

   public static String getFtpUser(Context context) {
      return pref(context)
         .getString(context.getString(R.string.pref_sync_ftp_login_key), "");
   }

   public static String getFtpPassword(Context context) {
      return pref(context)
         .getString(context.getString(R.string.pref_sync_ftp_password_key), "");
   }

   /**
    * The identity is lowercased so that comparisons do not depend on the case the user typed.
    */
   public static String getUserIdentity(Context context) {
      return pref(context)
         .getString(Constant.LOGGED_user_key, "")
         .toLowerCase();
   }

   /**
    * An empty stored password yields an empty string rather than the hash of an empty string.
    */
   public static String getUserPasswordMd5(Context context) {
      String pass = getUserPassword(context);

      return pass.isEmpty() ? "" : PwskCipher.asMd5(pass);
   }

   private static String getUserPassword(Context context) {
      return pref(context)
         .getString(Constant.LOGGED_password_key, "");
   }

   public static String getDeviceType(Context context) {
      return pref(context)
         .getString(context.getString(R.string.pref_device_type_key), "0");
   }

   public static boolean isInManualBarcodeMode(Context context) {
      // Device types 0, 1 and 4 count as manual barcode mode, and only type 0 also counts as not
      // UHF-ready.
      return getDeviceType(context).equals("0")
         || getDeviceType(context).equals("1")
         || getDeviceType(context).equals("4");
   }

   public static boolean isUhfReady(Context context) {
      return !getDeviceType(context).equals("0");
   }

   public static Intent appSettingsIntent(Context context) {
      // NEW_TASK lets this intent be started from a context that is not an activity.
      return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
         .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
         .addCategory(Intent.CATEGORY_DEFAULT)
         .setData(Uri.fromParts("package", context.getPackageName(), null));
   }

   public static void setupDictionaryView(boolean enabled,
                                          PwskViewBindingCursorAdapter adapter,
                                          TextInputLayout layout,
                                          AppCompatAutoCompleteTextView view) {
      // When disabled, the layout is hidden and no listeners or adapter are attached, so a later
      // setupDictionaryInput finds no adapter.
      if (enabled) {
         layout.setEndIconOnClickListener(x -> {
            layout.setError(null);
            view.setText(null);
         });
         // The start icon opens the full drop-down list, but only while the layout is enabled. The
         // keyboard is hidden first so it does not cover the list.
         layout.setStartIconOnClickListener(x -> {
            PwskUtils.hideSoftKeyboard(view.getRootView());
            layout.setError(null);
            if (layout.isEnabled()) {
               view.requestFocus();
               view.showDropDown();
            }
         });
         view.setOnFocusChangeListener((x, focused) -> {
            if (focused) {
               layout.setError(null);
            }
         });
         view.setAdapter(adapter);
         // The same adapter supplies the rows and handles item clicks, so it can remember which
         // record was picked.
         view.setOnItemClickListener(adapter);
      } else {
         layout.setVisibility(View.GONE);
      }
   }

   public static void setupDictionaryInput(BaseModel model,
                                           AppCompatAutoCompleteTextView view) {
      view.setText(model.toString().trim());
      PwskViewBindingCursorAdapter adapter = (PwskViewBindingCursorAdapter) view.getAdapter();
      if (adapter != null) {
         // Storing the record id keeps the adapter's selection in step with the text set above.
         adapter.setLastClickedId(model.getRecordId());
      }
   }

   public static int getDevicePower(Context ctx,
                                    int prefID) {
      int power = 0;

      // Each device type has its own power range. Any type not listed here, including 0, gets
      // power 0.
      switch (getDeviceType(ctx)) {
         case "1":
            power = calculatePower(ctx, prefID, 8, 22);
            break;
         case "2":
         case "3":
            power = calculatePower(ctx, prefID, 100, 170);
            break;
         case "4":
            power = calculatePower(ctx, prefID, 0, 33);
      }

      return power;
   }

   // Stored value is a percentage of the device range, offset by the device minimum.
   private static int calculatePower(Context ctx,
                                     int prefID,
                                     int min,
                                     int max) {
      BigDecimal bd_min = new BigDecimal(min);
      BigDecimal bd_max = new BigDecimal(max);
      // When nothing is stored, the default percentage is half the range, rounded down. For
      // 100..170 that is 35, which gives 100 + 0.35 × 70 = 124.5, truncated to 124.
      BigDecimal bd_mid = bd_max.subtract(bd_min)
                                .divide(new BigDecimal("2.0"), RoundingMode.FLOOR);

      // A stored value of 50 on the 100..170 range gives 100 + 0.50 × 70 = 135. intValue() drops
      // any fraction instead of rounding it.
      return bd_min.add(new BigDecimal(PwskUtils.getPreference(ctx)
                                                   .getInt(ctx.getString(prefID), bd_mid.intValue()))
                      .movePointLeft(2)
                      .multiply(bd_max.subtract(bd_min)))
                   .intValue();
   }

   public static boolean isExportPending() {
      // The checks run in order and stop at the first one that finds rows. They cover any stored
      // document, any article header or detail with an insert or edit date, and any location or
      // place with a positive pwsk and a non-zero inner flag.
      return (!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from documents", null) ||
              !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_headers " +
                                "left join article_details on (ah_pwsk=ad_article_header) " +
                                "where (ah_insert_date>0) or (ah_edit_date>0) or " +
                                "(ad_insert_date>0) or (ad_edit_date>0) group by ah_pwsk", null) ||
              !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from locations where (loc_pwsk>0) and (loc_inner<>0)", null) ||
              !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from places where (pl_pwsk>0) and (pl_inner<>0)", null));
   }

   public static String convertToNoBracket(JSONArray json) {
      String result = null;

      // A null or empty array gives null, not an empty string.
      if ((json != null) && (json.length() != 0)) {
         // Every bracket is removed, including any inside string values or nested arrays, so [1,2]
         // becomes 1,2.
         result = json.toString()
                      .replace("[", "")
                      .replace("]", "");
      }

      return result;
   }

   public static String convertToRoundedBracket(JSONArray json) {
      String result = null;

      if ((json != null) && (json.length() != 0)) {
         // Every bracket is swapped for a parenthesis, so [1,2] becomes (1,2), and nested arrays
         // are changed the same way.
         result = json.toString()
                      .replace("[", "(")
                      .replace("]", ")");
      }

      return result;
   }
}
