/*
 * Drives one UhfReaderStub through static state: getInstance connects it, startScanner and the
 * reading-mode calls switch reporting on and off, and startLocator follows one EPC. Every change
 * ends in updateInventory, which starts or stops the reader's inventory only when the wanted state
 * differs from inventoryRunning. Each read comes back through onTagRead and goes out as Messages
 * to every registered handler, in the order they were registered.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.stub.UhfReaderStub;

/**
 * The collector's UHF RFID reader, shared by the whole app (static members only; call them on the
 * main thread). Messages to the registered handlers:
 * 1 reader ready (after getInstance), 9 text to show (String),
 * 20 scanner started, 21 reading, 25 tag read (CollectorTagModel), 27 reading paused,
 * 29 scanner stopped, 901 scanner stopped itself after a single read (when asked for),
 * 35 locator proximity 0..100 (Integer) for each read of the located EPC.
 * Tags are reported only while the scanner runs in reading mode.
 */
public final class Collector {

    public static final JSONObject keyCodesRfidJson = PwskDeviceConstant.keyCodesRfidJson;

    private static final List<Handler> handlers = new ArrayList<>();
    /**
     * Keys are EPC and TID joined by a slash; the set is cleared at each startScanner, so
     * uniqueness holds per run.
     */
    private static final Set<String> tagsRead = new HashSet<>();

    private static Context context;
    private static String deviceType;
    private static UhfReaderStub reader;
    private static boolean uniqueTags;
    private static boolean notifyStop;
    /**
     * Kept across scanner runs, because stopScanner does not reset it.
     */
    private static boolean readingMode;
    private static boolean scannerRunning;
    private static boolean continuous;
    private static boolean inventoryRunning;
    /**
     * Null means the locator is off; otherwise it holds the trimmed EPC to follow.
     */
    private static String locatedEPC;

    private Collector() {
    }

    /**
     * Connects the reader of the device type (again only when the type changes), sets its power
     * and registers the handler, which then gets 1, or 9 when the type has no UHF reader.
     * With uniqueTags a tag is reported once per scanner run; with notifyStop the scanner also
     * posts 901 when it stops itself after a single read.
     */
    public static void getInstance(Context context, String deviceType, int power, boolean uniqueTags, boolean notifyStop, Handler handler) {
        Context appContext = context.getApplicationContext();
        Collector.uniqueTags = uniqueTags;
        Collector.notifyStop = notifyStop;
        // Registered before any connect check, so a failing call still delivers 9 to it; a handler
        // already in the list is not added twice.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
        // Reconnects when nothing is connected or when the application context or device type
        // changed; otherwise the reader is kept and only power and flags are updated.
        if (reader == null || appContext != Collector.context || !deviceType.equals(Collector.deviceType)) {
            disconnect();
            Collector.context = appContext;
            Collector.deviceType = deviceType;
            // A type that is not UHF leaves reader null after disconnect, so power and message 1
            // are skipped.
            if (!PwskDeviceUtils.isDeviceUHF(PwskUtils.toInteger(deviceType, -1))) {
                postNoDevice();
                return;
            }
            reader = new UhfReaderStub(Collector.context);
        }
        reader.setPower(power);
        post(1, null);
    }

    public static void clearHandlers() {
        handlers.clear();
    }

    public static boolean isConnected() {
        return reader != null;
    }

    public static boolean isDeviceReady() {
        return isConnected() && !scannerRunning;
    }

    public static boolean isScannerRunning() {
        return scannerRunning;
    }

    public static void startReadingMode() {
        setReadingMode(true);
    }

    public static void stopReadingMode() {
        setReadingMode(false);
    }

    /**
     * Pauses or resumes reading while the scanner runs.
     */
    public static void switchInReadingMode() {
        if (scannerRunning) {
            setReadingMode(!readingMode);
        }
    }

    /**
     * Continuous reading reports every tag until stopScanner; a single read stops the scanner
     * after the first tag.
     */
    public static void startScanner(boolean continuous) {
        if (reader == null) {
            postNoDevice();
            return;
        }
        // A second start is ignored and posts nothing, and the first run's continuous setting
        // stays.
        if (scannerRunning) {
            return;
        }
        scannerRunning = true;
        Collector.continuous = continuous;
        tagsRead.clear();
        post(20, null);
        // Outside reading mode only 20 is posted; inventory and 21 follow when startReadingMode is
        // called.
        if (readingMode) {
            updateInventory();
            post(21, null);
        }
    }

    public static void stopScanner() {
        if (!scannerRunning) {
            return;
        }
        scannerRunning = false;
        // The flag is cleared before updateInventory, so the inventory stops unless the locator
        // still needs it.
        updateInventory();
        post(29, null);
    }

    public static void setPower(int power) {
        if (reader != null) {
            reader.setPower(power);
        }
    }

    /**
     * Reports the proximity of the tag with this EPC with each of its reads (35).
     */
    public static void startLocator(String epc) {
        if (reader == null) {
            postNoDevice();
            return;
        }
        // A null EPC turns the locator on with an empty EPC rather than off; only stopLocator
        // turns it off.
        locatedEPC = epc == null ? "" : epc.trim();
        updateInventory();
    }

    public static void stopLocator() {
        locatedEPC = null;
        updateInventory();
    }

    /**
     * The reader power for a percentage (0..100) of the device type's power range; 0 for a type
     * without a UHF reader.
     */
    public static int convertToPower(String deviceType, int percent) {
        int min;
        int max;
        switch (PwskUtils.toInteger(deviceType, -1)) {
            case PwskDeviceConstant.DEVICE_SUNMI_L2S_PRO:
                min = 8;
                max = 22;
                break;
            case PwskDeviceConstant.DEVICE_ZEBRA_MC3300:
            case PwskDeviceConstant.DEVICE_ZEBRA_RFD2000:
                min = 100;
                max = 170;
                break;
            case PwskDeviceConstant.DEVICE_CHAINWAY_C72:
                min = 0;
                max = 33;
                break;
            default:
                return 0;
        }
        // Percent is clamped to 0..100 and multiplied before dividing to keep integer precision:
        // 50 % on an MC3300 gives 100 + 70 * 50 / 100 = 135, and on a C72 it gives 0 + 33 * 50 /
        // 100 = 16.
        return min + (max - min) * Math.max(0, Math.min(100, percent)) / 100;
    }

    public static boolean isCollectorKeyCode(int deviceType, int keyCode) {
        return PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode);
    }

    private static void setReadingMode(boolean on) {
        // Outside a running scanner the flag changes without a message; messages and inventory
        // changes follow only while the scanner runs.
        if (readingMode == on) {
            return;
        }
        readingMode = on;
        if (scannerRunning) {
            updateInventory();
            post(on ? 21 : 27, null);
        }
    }

    // the reader's inventory runs while the scanner reads or the locator looks for a tag
    private static void updateInventory() {
        boolean wanted = reader != null && ((scannerRunning && readingMode) || locatedEPC != null);
        // Comparing with inventoryRunning lets callers repeat calls: start and stop reach the
        // reader only on a change.
        if (wanted != inventoryRunning) {
            inventoryRunning = wanted;
            if (wanted) {
                reader.startInventory(Collector::onTagRead);
            } else {
                reader.stopInventory();
            }
        }
    }

    private static void onTagRead(String epc, String tid, String rssi) {
        CollectorTagModel tag = new CollectorTagModel(epc, tid, rssi, null, -1);
        // Checked before the scanner state, so proximity is posted even while the scanner is
        // stopped or paused; an RSSI that is not a number becomes -100, which gives proximity 0.
        if (locatedEPC != null && tag.getEPC().equalsIgnoreCase(locatedEPC)) {
            post(35, CollectorTagModel.getDistanceByRSSI(PwskUtils.toDouble(tag.getRssi(), -100.0)));
        }
        if (!scannerRunning || !readingMode) {
            return;
        }
        // Set.add returns false for a pair already seen in this run, so the read is dropped.
        if (uniqueTags && !tagsRead.add(tag.getEPC() + "/" + tag.getTID())) {
            return;
        }
        post(25, tag);
        if (!continuous) {
            // stopScanner posts 29 first, and 901 follows it.
            stopScanner();
            if (notifyStop) {
                post(901, null);
            }
        }
    }

    private static void disconnect() {
        scannerRunning = false;
        locatedEPC = null;
        // Runs while reader is still set; with the inventory on and reader already null,
        // stopInventory would be called on null.
        updateInventory();
        reader = null;
    }

    private static void postNoDevice() {
        // Before the first getInstance there is no context, so the notice is not sent.
        if (context != null) {
            post(9, context.getString(R.string.pwsk_rfid_no_device_or_connection));
        }
    }

    private static void post(int what, Object obj) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
