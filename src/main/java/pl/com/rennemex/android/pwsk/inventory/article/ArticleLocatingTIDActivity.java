/*
 * Connects the Collector with the locator power preference, registers dispatcher as its only
 * handler and starts a continuous scan at once. dispatcher, on the main thread, turns reads of the
 * tag whose TID equals the article's UHF code into a distance and a time seen. A Timer task reads
 * those fields every 300 ms on its own thread, drops the distance to 0 after 4 s without a read,
 * updates the progress drawable and beeps louder and faster as the distance grows. Back, home and
 * the trigger key all go through onMyBackPressed or toggleUHF.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pl.com.rennemex.android.pwsk.PwskProgressDrawable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleLocatingBinding;

/**
 * Locates one article's UHF tag: while scanning, reads of the matching tag set a distance bar and
 * a beep.
 */
public class ArticleLocatingTIDActivity extends AppCompatActivity {

    private ArticleLocatingBinding binding;
    private PwskProgressDrawable progressDrawable;
    private final Object lock = new Object();
    private SoundPool soundPool;
    private int soundId;

    /**
     * The article's UHF code, matched against the TID of each read.
     */
    private String rfid = "";
    /**
     * Written by dispatcher on the main thread and read by the timer task on its own thread;
     * always 0..100.
     */
    private int distanceByRSSI = 0;
    /**
     * Milliseconds of the last matching read; 0 until one arrives.
     */
    private long lastTimeSeen = 0L;

    /**
     * Stops the scanner and the timer before finishing, otherwise the timer thread keeps polling.
     * This is also reached from onCreate before the timer is scheduled, where cancelling is
     * harmless.
     */
    private void onMyBackPressed() {
        // The scanner is stopped first, so no further reads arrive while the screen closes.
        Collector.stopScanner();
        refresher.cancel();
        refreshDistance.cancel();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        };
        // Tied to this activity's lifecycle and enabled from the start, so system back always
        // reaches onMyBackPressed.
        getOnBackPressedDispatcher().addCallback(this, callback);
        // Without a ready UHF device the screen finishes at once, still with RESULT_OK.
        if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this))) {
            setTitle(ContextArticle.getArticleCardHeader().getName());
            binding = ArticleLocatingBinding.inflate(getLayoutInflater());
            // Read once here; a later change to the article's details is not seen by this screen.
            rfid = ContextArticle.getArticleCardDetails().getUhfCode();
            binding.rfidCode.setText(rfid);
            // The maximum of 100 matches the 0..100 range of getDistanceByRSSI.
            binding.rfidCode.setBackground(progressDrawable = new PwskProgressDrawable(this, 100));
            binding.scanner.setCompoundDrawablesRelativeWithIntrinsicBounds(pl.com.rennemex.android.pwsk.inventory.R.mipmap.uhf_read_white, 0, pl.com.rennemex.android.pwsk.inventory.R.mipmap.uhf_read_white, 0);
            binding.scanner.setOnClickListener(view -> toggleUHF());
            // The value is a percentage, 50 if never set, shared with the slider.
            int power = PwskUtils.getPreference(this).getInt(getString(pl.com.rennemex.android.pwsk.inventory.R.string.pref_uhf_power_locator_key), 50);
            binding.readingSensitivitySlider.setProgress(power);
            String label = getString(pl.com.rennemex.android.pwsk.inventory.R.string.sensitivity_locating_title) + ": " + power + " %";
            binding.readingSensitivityLabel.setText(label);
            binding.readingSensitivitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                // Saved only when the user lets go, not on every step. While a scan runs, only the
                // preference changes, not the device power.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Context context = getApplicationContext();
                    // apply writes in the background; the preference holds the slider's raw 0..100
                    // value.
                    PwskUtils.getPreference(context).edit().putInt(context.getString(pl.com.rennemex.android.pwsk.inventory.R.string.pref_uhf_power_locator_key), seekBar.getProgress()).apply();
                    String label = getString(pl.com.rennemex.android.pwsk.inventory.R.string.sensitivity_locating_title) + ": " + seekBar.getProgress() + " %";
                    binding.readingSensitivityLabel.setText(label);
                    if (!Collector.isScannerRunning()) {
                        Collector.setPower(InventoryUtils.getDevicePower(context, pl.com.rennemex.android.pwsk.inventory.R.string.pref_uhf_power_locator_key));
                    }
                }
            });
            setContentView(binding.getRoot());
            // Scheduled after the binding exists, because the task touches it; it starts after 2
            // ms and repeats every 300 ms.
            refresher.schedule(refreshDistance, 2, 300);
            // Collector posts to every registered handler, so handlers from earlier screens are
            // dropped and only dispatcher receives messages.
            Collector.clearHandlers();
            // uniqueTags false lets every read of the same tag through, which the distance needs;
            // notifyStop has no effect on the continuous scan started next. The type was checked
            // as UHF above, so the call ends by posting 1, which dispatcher leaves to its default
            // branch.
            Collector.getInstance(this, InventoryUtils.getDeviceType(this), InventoryUtils.getDevicePower(this, pl.com.rennemex.android.pwsk.inventory.R.string.pref_uhf_power_locator_key), false, true, dispatcher);
            // Scanning starts automatically when the screen opens.
            toggleUHF();
        } else {
            onMyBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel may already have run in onMyBackPressed; further calls do nothing.
        refresher.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The device's hardware trigger key toggles scanning, handled on key release.
        if ((PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this))) && (Collector.isCollectorKeyCode(InventoryUtils.getDeviceTypeInt(this), keyCode))) {
            toggleUHF();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void toggleUHF() {
        if (Collector.isScannerRunning()) {
            // While the scanner runs, the button and trigger only pause or resume reading. The
            // scanner itself keeps running, so the timer keeps ticking and the distance falls to 0
            // after 4 s of pause.
            Collector.switchInReadingMode();
        } else {
            // Resetting lastTimeSeen to 0 makes the first tick see a huge gap and show distance 0
            // until the tag is read again.
            distanceByRSSI = 0;
            lastTimeSeen = 0;
            // Reading mode is set before the start, so startScanner begins the inventory at once
            // and posts 21.
            Collector.startReadingMode();
            Collector.startScanner(true);
        }
    }

    private final Timer refresher = new Timer();
    /**
     * Runs on the Timer's own thread, so view updates go through runOnUiThread.
     */
    private final TimerTask refreshDistance = new TimerTask() {
        @Override
        public void run() {
            // With the scanner stopped the tick does nothing, and the bar keeps its last value.
            if (Collector.isScannerRunning()) {
                // tag not seen for a while - reset the distance
                if (Math.abs(lastTimeSeen - Calendar.getInstance().getTimeInMillis()) > 4000) {
                    distanceByRSSI = 0;
                }
                // The lambda reads distanceByRSSI when it runs on the main thread, not when it is
                // posted.
                runOnUiThread(() -> progressDrawable.setProgress(distanceByRSSI));
                // Distance as a fraction, e.g. 73 becomes 0.73, used as volume and doubled as the
                // playback rate (0.73 gives 1.46).
                float volume = Float.max(0,new BigDecimal(distanceByRSSI).movePointLeft(2).floatValue());
                try {
                    if (soundPool == null) {
                        // Built lazily; load is asynchronous, so early play calls may stay silent.
                        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                        soundId = soundPool.load(getApplicationContext(), R.raw.beep_ok, 1);
                    }
                    // Beeps only above distance 10.
                    if (volume > 0.1f) {
                        // SoundPool clamps the rate to 0.5..2.0, so a distance of 20 (rate 0.4)
                        // plays at 0.5, and 100 plays at 2.0 with full volume.
                        soundPool.play(soundId, volume, volume, 1, 0, volume * 2f);
                    }
                } catch (Exception e) {
                    // Any failure drops the pool so the next tick rebuilds it.
                    soundPool = null;
                }
            }
        }
    };

    /**
     * Bound to the main looper, so messages and the field writes below happen on the main thread.
     */
    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes come from the Collector: 9 text, 25 tag read, 21 started, 27 paused.
            switch (msg.what) {
                // show message
                case 9 -> {
                    Object obj = msg.obj;
                    if ((obj instanceof String) && (!((String) obj).isEmpty())) {
                        Toast.makeText(getApplicationContext(), (String) obj, Toast.LENGTH_SHORT).show();
                    }
                }
                // tag read
                case 25 -> {
                    Object obj = msg.obj;
                    // Only the article's own tag counts, compared by TID ignoring case.
                    if ((obj instanceof CollectorTagModel) && (((CollectorTagModel) obj).getTID().equalsIgnoreCase(rfid))) {
                        CollectorTagModel tagRead = (CollectorTagModel) obj;
                        lastTimeSeen = Calendar.getInstance().getTimeInMillis();
                        // RSSI is normally negative, so its absolute value is converted.
                        distanceByRSSI = CollectorTagModel.getDistanceByRSSI(Math.abs(PwskUtils.toDouble(tagRead.getRssi(), 100.0)));
                    }
                }
                // scanning started
                case 21 -> binding.scanner.setText(pl.com.rennemex.android.pwsk.inventory.R.string.action_article_locate_pause);
                // scanning paused
                case 27 -> binding.scanner.setText(pl.com.rennemex.android.pwsk.inventory.R.string.action_article_locate_start);
                // Other codes, such as 1, 20, 29 and 35, reach the base Handler, which ignores
                // them.
                default -> super.handleMessage(msg);
            }
        }
    };

}
