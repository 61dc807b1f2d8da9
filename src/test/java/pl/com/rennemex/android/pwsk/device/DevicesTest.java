/*
 * Exercises the device layer through BarcodeScannerStub, UhfReaderStub and CameraStub, which are
 * driven by broadcast intents or by a system property. Every message the device classes send lands
 * in one main-looper handler that copies it into messages. sendAndTake broadcasts an intent, idles
 * the looper and returns the what codes of all messages so far. tearDown closes the scanner
 * singleton, stops the Collector locator and scanner, and clears the camera image property, so no
 * test inherits another test's state.
 */
package pl.com.rennemex.android.pwsk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.device.stub.BarcodeScannerStub;
import pl.com.rennemex.android.pwsk.device.stub.CameraStub;
import pl.com.rennemex.android.pwsk.device.stub.UhfReaderStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message, because the looper recycles the original after
            // handleMessage returns, and its what and obj would be cleared.
            messages.add(Message.obtain(msg));
        }
    };

    @After
    public void tearDown() {
        DeviceBarcodeScanner.getInstance().close();
        Collector.stopLocator();
        Collector.stopScanner();
        System.clearProperty(CameraStub.PROPERTY_IMAGE);
    }

    private List<Integer> sendAndTake(Intent intent) {
        if (intent != null)
            context.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the broadcast and every message
        // posted in response to it.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> codes = new ArrayList<>();
        // messages is never cleared, so the returned codes cover everything since the test began,
        // not just this call.
        for (Message m : messages)
            codes.add(m.what);
        return codes;
    }

    private static Intent tag(String epc, String tid, String rssi) {
        // EPC, TID and RSSI travel as string extras, the RSSI as text such as "-50".
        return new Intent(UhfReaderStub.ACTION_TAG).putExtra(UhfReaderStub.EXTRA_EPC, epc)
            .putExtra(UhfReaderStub.EXTRA_TID, tid).putExtra(UhfReaderStub.EXTRA_RSSI, rssi);
    }

    @Test
    public void barcodeScanReachesHandlerOnlyWhileScanning() {
        DeviceBarcodeScanner scanner = DeviceBarcodeScanner.getInstance();
        scanner.open(context, handler);
        scanner.startScan(handler);
        // One scan with a code gives a single 900 whose obj is the scanned text.
        assertEquals(List.of(900), sendAndTake(new Intent(BarcodeScannerStub.ACTION_SCAN).putExtra(BarcodeScannerStub.EXTRA_CODE, "TOOL0001")));
        assertEquals("TOOL0001", messages.get(0).obj);
        // A scan intent without EXTRA_CODE adds 902 after the earlier 900.
        assertEquals(List.of(900, 902), sendAndTake(new Intent(BarcodeScannerStub.ACTION_SCAN)));

        scanner.stopScan();
        // After stopScan the scan produces no message, so the list stays as it was.
        assertEquals(List.of(900, 902), sendAndTake(new Intent(BarcodeScannerStub.ACTION_SCAN).putExtra(BarcodeScannerStub.EXTRA_CODE, "TOOL0002")));
    }

    @Test
    public void tagReadReachesHandlerAndSingleReadStops() {
        Collector.clearHandlers();
        Collector.getInstance(context, "1", Collector.convertToPower("1", 50), false, true, handler);
        // Before startReadingMode and startScanner, the tag broadcast leaves only code 1 in the
        // list.
        assertEquals(List.of(1), sendAndTake(tag("E2000017221101441890ABCD", "E28011052000", "-50")));

        Collector.startReadingMode();
        Collector.startScanner(false);
        // One tag read after startScanner(false) adds 20, 21, 25, 29 and 901, and the scanner is
        // no longer running afterwards.
        assertEquals(List.of(1, 20, 21, 25, 29, 901), sendAndTake(tag("E2000017221101441890ABCD", "E28011052000", "-50")));
        // Index 3 is the message with code 29; its obj is the tag that was read.
        CollectorTagModel read = (CollectorTagModel) messages.get(3).obj;
        assertEquals("E2000017221101441890ABCD", read.getEPC());
        assertEquals("E28011052000", read.getTID());
        assertFalse(Collector.isScannerRunning());
    }

    @Test
    public void convertToPowerScalesThePercentOntoTheDeviceRange() {
        // For model "1", 0 and 100 percent give 8 and 22. 50 percent gives 135 on "3" and 0 on
        // "0", and 120 percent on "4" gives 33.
        assertEquals(0, Collector.convertToPower("0", 50));
        assertEquals(8, Collector.convertToPower("1", 0));
        assertEquals(22, Collector.convertToPower("1", 100));
        assertEquals(135, Collector.convertToPower("3", 50));
        assertEquals(33, Collector.convertToPower("4", 120));
    }

    @Test
    public void locatorProximityRisesWithRssi() {
        Collector.clearHandlers();
        // The power 16 is passed in directly instead of through convertToPower.
        Collector.getInstance(context, "4", 16, false, true, handler);
        Collector.startLocator("E2000017221101441890ABCD");
        // Three reads follow: the target at -80, another EPC at -35, and the target in lower case
        // at -40. Only two 35 messages come out, so the other EPC is ignored and EPC matching
        // ignores case.
        sendAndTake(tag("E2000017221101441890ABCD", "T", "-80"));
        sendAndTake(tag("E200000000000000000000FF", "T", "-35"));
        sendAndTake(tag("e2000017221101441890abcd", "T", "-40"));
        assertEquals(List.of(1, 35, 35), sendAndTake(null));
        // The value sent for the -40 read is larger than the one for the -80 read.
        assertTrue((Integer) messages.get(1).obj < (Integer) messages.get(2).obj);
    }

    // a code read by the camera is covered by LoginTest (barcode from the camera)
    @Test
    public void cameraScannerReturnsTheExceptionForAnImageWithoutCode() throws Exception {
        // A plain white frame holds nothing to decode.
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CameraStub.PROPERTY_IMAGE, file.getPath());

        Activity activity = Robolectric.buildActivity(CameraCodeScannerActivity.class).setup().get();
        // Polls for up to 20 seconds, sleeping and idling the looper, until the activity finishes;
        // if it never does, the result asserts below fail.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("NotFoundException", shadowOf(activity).getResultIntent().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION));
    }
}
