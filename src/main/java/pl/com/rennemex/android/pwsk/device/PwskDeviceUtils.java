/*
 * Answers questions about a device-type value: whether it has a UHF reader, and whether a key code
 * is its UHF trigger or one of its barcode scan keys.
 */
package pl.com.rennemex.android.pwsk.device;

import org.json.JSONArray;

/**
 * Classifies the configured device type and maps its hardware keys.
 */
public final class PwskDeviceUtils {

    // scan keys of the built-in barcode scanners, per device type
    private static final int[][] KEY_CODES_BARCODE = {
        {},                 // phone
        {520, 521, 522},    // Sunmi L2s Pro
        {102, 103},         // Zebra MC3300
        {102, 103},         // Zebra RFD2000
        {139, 280},         // Chainway C72
        {139, 280},         // Chainway MC51
        {139, 280},         // Chainway P80
        {139, 280}          // Chainway URA4
    };

    private PwskDeviceUtils() {
    }

    public static boolean isDeviceUHF(int deviceType) {
        // True for types 1 to 4, e.g. 4 gives true and 5 false; a new UHF type must fall inside
        // this range.
        return deviceType >= PwskDeviceConstant.DEVICE_SUNMI_L2S_PRO && deviceType <= PwskDeviceConstant.DEVICE_CHAINWAY_C72;
    }

    public static boolean isUHFKeyCode(int deviceType, int keyCode) {
        JSONArray keyCodes = PwskDeviceConstant.keyCodesRfidJson.optJSONArray(String.valueOf(deviceType));
        // optJSONArray gives null for unlisted types, which the loop condition turns into false;
        // e.g. type 4 with key 294 returns true.
        for (int i = 0; keyCodes != null && i < keyCodes.length(); i++) {
            if (keyCodes.optInt(i) == keyCode) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBarcodeKeyCode(int deviceType, int keyCode) {
        // The row index is the type value itself, so out-of-range types return false here instead
        // of throwing ArrayIndexOutOfBoundsException.
        if (deviceType < 0 || deviceType >= KEY_CODES_BARCODE.length) {
            return false;
        }
        for (int code : KEY_CODES_BARCODE[deviceType]) {
            if (code == keyCode) {
                return true;
            }
        }
        return false;
    }
}
