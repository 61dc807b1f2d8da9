/*
 * Integer codes for the supported device types, used as device-type preference values, plus a map
 * from type to the key codes of its UHF trigger, filled once when the class loads.
 */
package pl.com.rennemex.android.pwsk.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device types, the values of the device-type preference (pref_device_type_key), and the trigger
 * keys of the collectors.
 */
public final class PwskDeviceConstant {

    // phone: camera scanning, no built-in barcode scanner, no UHF reader
    public static final int DEVICE_MOBILE = 0;
    // collectors with a built-in barcode scanner and a UHF RFID reader
    public static final int DEVICE_SUNMI_L2S_PRO = 1;
    /**
     * The values run 0 to 7 without gaps because PwskDeviceUtils indexes its barcode key table by
     * them and treats 1 to 4 as the UHF range.
     */
    public static final int DEVICE_ZEBRA_MC3300 = 2;
    public static final int DEVICE_ZEBRA_RFD2000 = 3;
    public static final int DEVICE_CHAINWAY_C72 = 4;
    // collectors with a built-in barcode scanner only
    public static final int DEVICE_CHAINWAY_MC51 = 5;
    public static final int DEVICE_CHAINWAY_P80 = 6;
    public static final int DEVICE_CHAINWAY_URA4 = 7;

    /**
     * Key codes of the UHF trigger per device type, e.g. {"1":[523], ...}. A type that is not
     * listed has no UHF trigger.
     */
    public static final JSONObject keyCodesRfidJson = new JSONObject();

    static {
        // Keys are the decimal strings of the type constants, matching the lookup in
        // PwskDeviceUtils.isUHFKeyCode.
        try {
            keyCodesRfidJson.put(String.valueOf(DEVICE_SUNMI_L2S_PRO), new JSONArray().put(523));
            keyCodesRfidJson.put(String.valueOf(DEVICE_ZEBRA_MC3300), new JSONArray().put(104));
            keyCodesRfidJson.put(String.valueOf(DEVICE_ZEBRA_RFD2000), new JSONArray().put(104));
            keyCodesRfidJson.put(String.valueOf(DEVICE_CHAINWAY_C72), new JSONArray().put(293).put(294));
        } catch (JSONException e) {
            // Rethrowing unchecked makes a failure here stop class loading instead of leaving the
            // map partly filled.
            throw new IllegalStateException(e);
        }
    }

    private PwskDeviceConstant() {
    }
}
