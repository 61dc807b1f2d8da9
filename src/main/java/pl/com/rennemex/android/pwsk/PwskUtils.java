/*
 * Stateless static helpers used across the app: the soft keyboard and window insets, broadcast
 * intents, conversions of numbers, dates and JSON, text normalisation, bitmaps, the version lookup
 * and device-type tests. Most parsers catch every exception and return the caller's default, so
 * bad input shows up only as that default. The date helpers work in the device's default time zone
 * and locale and build a new formatter or calendar on each call, so no formatter is shared between
 * threads.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;

public final class PwskUtils {

    /**
     * A null view or a missing service does nothing; the keyboard is hidden for the window the
     * view is attached to, found through its window token.
     */
    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void sleep(long milliseconds) {
        try {
            // An interrupt ends the sleep early and is swallowed. Catching it clears the thread's
            // interrupted flag, so a later isCanceled() returns false.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The app's default preferences, the same ones PwskBaseActivity reads the orientation setting
     * from.
     */
    public static SharedPreferences getPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Intent getIntentProgress(String message) {
        // No component or package is set, so the intent reaches any receiver registered for the
        // action.
        return new Intent().setAction(PwskConstant.broadcastActionProgress)
                .putExtra(PwskConstant.broadcastMessage, message);
    }

    public static Intent getIntentFailure(String message) {
        return new Intent().setAction(PwskConstant.broadcastActionFailure)
                .putExtra(PwskConstant.broadcastMessage, message);
    }

    public static Intent getIntentReady() {
        // Carries no message extra.
        return new Intent().setAction(PwskConstant.broadcastActionReady);
    }

    /**
     * Input looks like "a=b|c=d". For each entry, the part after '=' (or "" if absent) is the
     * first constructor argument and the part before is the second. Entries whose trimmed key is
     * empty are skipped, and a repeated key keeps the later entry.
     */
    public synchronized static HashMap<String, CollectorTagModel> getTagCodesMap(
            String tagLoadedCodes, boolean forceOnlyTID) {
        HashMap<String, CollectorTagModel> tagCodeMap = new HashMap<>();
        if (tagLoadedCodes != null && !tagLoadedCodes.isEmpty()) {
            // The bar is escaped because split takes a regex. split drops trailing empty parts,
            // and an empty part between two bars is skipped below, so "a=1||b" gives two entries.
            for (String tagCode : tagLoadedCodes.split("\\|")) {
                if (tagCode != null && !tagCode.isEmpty()) {
                    // Only the first two parts are used: "k=v=w" passes v and k and drops w, while
                    // "k" alone passes "" and k.
                    String[] arr = tagCode.split("=");
                    CollectorTagModel tagModel = new CollectorTagModel(
                            arr.length > 1 ? arr[1] : "", arr[0], null, null, -1);
                    // With forceOnlyTID the key comes from getTID(), otherwise from epcToText().
                    String tidOrKGS = forceOnlyTID ? tagModel.getTID() : tagModel.epcToText();
                    tidOrKGS = tidOrKGS.trim();
                    if (!tidOrKGS.isEmpty()) {
                        tagCodeMap.put(tidOrKGS, tagModel);
                    }
                }
            }
        }
        return tagCodeMap;
    }

    public static SimpleDateFormat sdf() {
        // Day first, dot separated.
        return sdf("dd.MM.yyyy");
    }

    /**
     * Builds a new instance per call because SimpleDateFormat is not thread-safe. It uses the
     * default locale.
     */
    public static SimpleDateFormat sdf(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * Mutates and returns the given calendar. A null argument uses the current time instead.
     */
    public static Calendar setBeginningOfTheDay(Calendar calendar) {
        // Any time on a day becomes 00:00:00.000 on that same day; the date fields are kept.
        if (calendar == null) calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar setEndOfTheDay(Calendar calendar) {
        // Together with setBeginningOfTheDay this gives inclusive bounds for one day, 00:00:00.000
        // to 23:59:59.999.
        if (calendar == null) calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    public static String formatCalendar(Calendar calendar, String format) {
        // calendar must not be null; format uses SimpleDateFormat pattern letters.
        return sdf(format).format(calendar.getTime());
    }

    public static String millisecondsToDateString(long milliSeconds) {
        // Zero or negative timestamps render as an empty string rather than the epoch.
        if (milliSeconds <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Calendar.MONTH starts at 0, hence the + 1; the output is dd.MM.yyyy in the default time
        // zone.
        return String.format(Locale.getDefault(), "%02d.%02d.%04d",
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    /**
     * Has no guard for values <= 0, so 0 formats as the epoch.
     */
    public static String millisecondsToDateTimeString(long milliSeconds, String simpleDateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // A null pattern makes the SimpleDateFormat constructor throw.
        return sdf(simpleDateFormat).format(calendar.getTime());
    }

    public static String millisecondsToDateTimeString(long milliSeconds) {
        if (milliSeconds <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // 24-hour clock, laid out as dd.MM.yyyy HH:mm:ss.
        return String.format(Locale.getDefault(), "%02d.%02d.%04d %02d:%02d:%02d",
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    public static String millisecondsToSortableDateTimeString(long milliSeconds) {
        if (milliSeconds <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Year-first and zero-padded to fixed width, so four-digit-year strings sort
        // chronologically. PwskLogger uses this in line prefixes and rotated file names.
        return String.format(Locale.getDefault(), "%04d.%02d.%02d.%02d.%02d.%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    public static String millisecondsToDateTimeStringFull(long milliSeconds) {
        if (milliSeconds <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // The sortable layout plus three-digit milliseconds; PwskTracer stamps its report lines
        // with it.
        return String.format(Locale.getDefault(), "%04d.%02d.%02d.%02d.%02d.%02d.%03d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }

    public static String toText(Editable editable) {
        // Null gives "", any other text is trimmed.
        return editable == null ? "" : editable.toString().trim();
    }

    public static short toShort(String value, short defValue) {
        try {
            // Values outside the short range wrap instead of failing: "70000" gives 4464. Null or
            // non-numeric input returns defValue.
            return (short) Integer.parseInt(value);
        } catch (Exception ex) {
            return defValue;
        }
    }

    public static String trimOrSupplement(String sValue, int limitValue) {
        // Pads with leading zeros, so the result has exactly limitValue characters.
        return trimOrSupplement(sValue, limitValue, "0", true);
    }

    /**
     * Pads with input on the chosen side until limitValue is reached, then cuts to exactly
     * limitValue. Longer strings keep their first limitValue chars. Examples: ("42", 5) gives
     * "00042" and ("123456", 4) gives "1234".
     */
    public static String trimOrSupplement(String sValue, int limitValue, String input, boolean before) {
        if (sValue.length() > limitValue) {
            return sValue.substring(0, limitValue);
        }
        StringBuilder sb = new StringBuilder(sValue);
        // input must not be empty, since an empty string never lengthens sb and the loop would not
        // end.
        while (sb.length() < limitValue) {
            if (before)
                sb.insert(0, input);
            else sb.append(input);
        }
        // A multi-character input can overshoot, and the cut trims the excess: ("7", 4, "ab",
        // false) grows to "7abab" and returns "7aba".
        return sb.substring(0, limitValue);
    }

    public static int toInteger(String value) {
        return toInteger(value, 0);
    }

    public static int toInteger(String value, int defValue) {
        try {
            // parseInt does not trim, so " 5", "5.0", null and values beyond the int range all
            // return defValue.
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return defValue;
        }
    }

    public static long toLong(String value) {
        return toLong(value, 0);
    }

    public static long toLong(String value, long defValue) {
        try {
            // Same rules as toInteger, within the long range.
            return Long.parseLong(value);
        } catch (Exception ex) {
            return defValue;
        }
    }

    public static double toDouble(String value) {
        return toDouble(value, 0.0);
    }

    public static double toDouble(String value, double defValue) {
        try {
            // parseDouble ignores surrounding spaces and accepts forms such as "1e3" and "NaN",
            // but not a comma, so "1,5" returns defValue.
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return defValue;
        }
    }

    public static BigDecimal toBigDecimal(String value, BigDecimal defValue) {
        try {
            // Null or blank returns defValue without an exception or a stack trace.
            if (value != null && !value.trim().isEmpty()) {
                // Accepts a comma as the decimal separator, so "1,5" gives 1.5. "1.234,5" becomes
                // "1.234.5", fails, and returns defValue.
                return new BigDecimal(value.trim().replace(",", "."));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defValue;
    }

    public static BigDecimal toBigDecimal(String value) {
        // Falls back to BigDecimal.ZERO.
        return toBigDecimal(value, BigDecimal.ZERO);
    }

    /**
     * A null or empty format falls back to dd.MM.yyyy. A blank or unparseable value returns
     * defValue, which is null in the shorter overloads.
     */
    public static Calendar toCalendar(String value, String dateFormat, Calendar defValue) {
        // A new calendar per call; on success it takes the parsed instant in the default time
        // zone.
        Calendar calendar = Calendar.getInstance();
        try {
            if (dateFormat == null || dateFormat.isEmpty()) {
                dateFormat = "dd.MM.yyyy";
            }
            String s = (value == null) ? "" : value.trim();
            // SimpleDateFormat is lenient by default and parse reads only as far as the pattern
            // needs, so a day of 32 rolls into the next month and trailing text is ignored.
            Date d = s.isEmpty() ? null : new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(s);
            if (d != null) {
                calendar.setTime(d);
                return calendar;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defValue;
    }

    public static Calendar toCalendar(String value, String dateFormat) {
        return toCalendar(value, dateFormat, null);
    }

    public static Calendar toCalendar(String value) {
        return toCalendar(value, "dd.MM.yyyy", null);
    }

    public static String getNullPwskRef() {
        // Always the text "0".
        return Long.toString(0L);
    }

    /**
     * Whitespace-only text counts as empty. The field itself must not be null.
     */
    public static boolean isEmpty(TextInputEditText textInputEditText) {
        return toText(textInputEditText.getText()).isEmpty();
    }

    public static boolean isMember(JSONArray array, long value) {
        // A null array throws; elements are compared one by one, so an absent value costs a full
        // scan.
        for (int i = 0; i < array.length(); i++) {
            // optLong yields 0 for non-numeric elements, so a value of 0 also matches those.
            if (array.optLong(i) == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps Polish diacritics to base letters and replaces anything outside 32..126 with '_'. The
     * output has the same length, for example "Łódź\n" gives "Lodz_".
     */
    public static String toVisibleASCII(String input) {
        StringBuilder asciiText = new StringBuilder();
        // Null or empty input gives "".
        if (input != null && !input.isEmpty()) {
            for (int i = 0; i < input.length(); i++) {
                char asciiChar;
                switch (input.charAt(i)) {
                    case 'ż':
                    case 'ź':
                        asciiChar = 'z';
                        break;
                    case 'Ż':
                    case 'Ź':
                        asciiChar = 'Z';
                        break;
                    case 'ą':
                        asciiChar = 'a';
                        break;
                    case 'Ą':
                        asciiChar = 'A';
                        break;
                    case 'ć':
                        asciiChar = 'c';
                        break;
                    case 'Ć':
                        asciiChar = 'C';
                        break;
                    case 'ę':
                        asciiChar = 'e';
                        break;
                    case 'Ę':
                        asciiChar = 'E';
                        break;
                    case 'ś':
                        asciiChar = 's';
                        break;
                    case 'Ś':
                        asciiChar = 'S';
                        break;
                    case 'ł':
                        asciiChar = 'l';
                        break;
                    case 'Ł':
                        asciiChar = 'L';
                        break;
                    case 'ń':
                        asciiChar = 'n';
                        break;
                    case 'Ń':
                        asciiChar = 'N';
                        break;
                    case 'ó':
                        asciiChar = 'o';
                        break;
                    case 'Ó':
                        asciiChar = 'O';
                        break;
                    default:
                        asciiChar = input.charAt(i);
                }
                // The range check runs after the mapping, so mapped Polish letters pass while
                // tabs, newlines and other accented letters such as é become '_'.
                if (!(' ' <= asciiChar && asciiChar < 127)) {
                    asciiChar = '_';
                }
                asciiText.append(asciiChar);
            }
        }
        return asciiText.toString();
    }

    public static String toHexString(String input) {
        StringBuilder hexText = new StringBuilder();
        // Null or empty input gives ""; each UTF-16 unit is written in lower-case hex.
        if (input != null && !input.isEmpty()) {
            for (int i = 0; i < input.length(); i++) {
                // Hex digits are not padded per char: "A\n" gives "41a", so the output cannot be
                // split back into characters.
                hexText.append(Integer.toHexString(input.charAt(i)));
            }
        }
        return hexText.toString();
    }

    public static JSONArray toJSONArray(String input) {
        try {
            // Invalid JSON yields an empty array instead of an exception.
            return new JSONArray(input);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable, int scale) {
        Bitmap bitmap = null;
        // Example: a 24 × 24 icon with scale 2 becomes a 48 × 48 bitmap, with the drawable
        // stretched to fill it; setBounds changes the drawable's own bounds.
        if (drawable != null) {
            // The drawable must report a positive intrinsic size, because createBitmap rejects
            // zero or negative dimensions. A null drawable returns null.
            bitmap = Bitmap.createBitmap(scale * drawable.getIntrinsicWidth(), scale * drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns only the part before the first ':', so "A:B" gives "A".
            return packageInfo.versionName.split(":")[0];
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package falls back to "1.0".
            return "1.0";
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The full versionName, without the cut that getVersion makes.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    public static String buildHttpParams(JSONObject object) {
        StringBuilder params = new StringBuilder();
        String name;
        String value;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            name = keys.next();
            // optString turns numbers and nested JSON into text: {"a":1,"b":"x"} gives "a=1&b=x"
            // in key order, and an empty object gives "".
            value = object.optString(name);
            if (params.length() > 0) {
                params.append("&");
            }
            // Names and values are joined without URL encoding, so they must not already contain
            // '&' or '='. Order follows the JSONObject key iteration.
            params.append(name).append("=").append(value);
        }
        return params.toString();
    }

    /**
     * Exists only to discard a boolean result explicitly.
     */
    public static void ignore(boolean v) {
    }

    public static int toInteger(boolean v) {
        // true gives 1, false gives 0.
        return v ? 1 : 0;
    }

    /**
     * Never null: an exception without a message gives its class name.
     */
    public static String getExceptionMessage(Exception exception) {
        String message = exception.getMessage();
        // Example: new IOException() and a message of only spaces both give "IOException".
        return (message == null || message.trim().isEmpty()) ? exception.getClass().getSimpleName() : message;
    }

    public static String getMessage(JSONException exception) {
        // Same rule as getExceptionMessage, for JSON parse errors.
        return getExceptionMessage(exception);
    }

    /**
     * Puts value in place of every occurrence of placeholder, e.g. stamper("x in LIST", "LIST",
     * "(1,2)") gives "x in (1,2)".
     */
    public static String stamper(String template, String placeholder, String value) {
        // String.replace is literal, so regex characters in placeholder need no escaping.
        return template.replace(placeholder, value);
    }

    /**
     * [1,2] gives "(1,2)"; an empty or null array gives "", so callers test isEmpty().
     */
    public static String convertToRoundedBracket(JSONArray json) {
        return (json == null || json.length() == 0) ? "" : "(" + convertToNoBracket(json) + ")";
    }

    /**
     * [1,2] gives "1,2"; an empty or null array gives null, which the callers read as "no
     * restriction" (they test == null before stamping the list into "in (PWSK_REFS)").
     */
    public static String convertToNoBracket(JSONArray json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        String text = json.toString();
        // Strips the outer brackets from the compact JSON text, so string elements keep their
        // quotes: ["a","b"] gives "a","b".
        return text.substring(1, text.length() - 1);
    }

    /**
     * Pads the view by the system bars and display cutout, keeping its own padding.
     */
    public static void applyEdgeToEdgeToView(View view) {
        // The view's own padding is captured once, at call time, so repeated inset passes add to
        // the same base instead of piling up.
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + insets.left, top + insets.top, right + insets.right, bottom + insets.bottom);
            // Returning CONSUMED stops the insets from reaching the view's children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Device types (pref_device_type_key): 0 is a phone without a built-in scanner, every other
     * type is a collector with one.
     */
    public static boolean isBarcodeDevice(int deviceType) {
        // A negative type is neither a barcode nor a camera device.
        return deviceType > PwskDeviceConstant.DEVICE_MOBILE;
    }

    /**
     * Only the phone (type 0) scans barcodes with its camera.
     */
    public static boolean isCameraDevice(int deviceType) {
        return deviceType == PwskDeviceConstant.DEVICE_MOBILE;
    }

    /**
     * JPEG (quality 90) in Base64 without line breaks; null when the bitmap cannot be compressed.
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null bitmap throws.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean isValidURI(String uri) {
        // Null or blank gives false.
        if (uri == null || uri.trim().isEmpty()) {
            return false;
        }
        try {
            // java.net.URI also accepts relative references, so "abc" counts as valid, while a
            // space inside the text fails.
            new URI(uri);
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
