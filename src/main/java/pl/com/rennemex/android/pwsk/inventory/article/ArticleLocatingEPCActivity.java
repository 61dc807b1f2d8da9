/*
 * Guides the user to one UHF tag, whose EPC comes from the held article details, by showing the
 * level reported by the Collector for each reading. onCreate registers this screen's handler with
 * the Collector, starts the locator and schedules a timer. Every 300 ms the timer zeroes the
 * indicator when no reading has arrived for more than 4000 ms. Message 35 carries an Integer level
 * that sets the progress drawable and the beep level, and message 9 stops locating and shows its
 * text. The UHF key or the scanner button toggles locating, and release shuts everything down on
 * back and on destroy.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskProgressDrawable;
import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleLocatingBinding;

public class ArticleLocatingEPCActivity extends PwskBaseActivity {

    // data
    private ArticleLocatingBinding binding;
    // handler
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String text;
            Integer distance;
            switch (msg.what) {
                // Stops locating and shows the text sent with the message, if there is any.
                case 9:
                    stopLocator();
                    text = (msg.obj instanceof String) ? (String) msg.obj : null;
                    if (text != null && !text.isEmpty()) {
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 35:
                    // Readings that arrive after stopLocator are dropped because the flag is
                    // already false.
                    if (isLocatingInProgress) {
                        distance = (msg.obj instanceof Integer) ? (Integer) msg.obj : null;
                        if (distance != null) {
                            // Marks the time of this reading, so the timer task treats the tag as
                            // seen.
                            lastTimeSeen = Calendar.getInstance().getTimeInMillis();
                            progressDrawable.setProgress(distance);
                            // The sound manager is created only at the end of onCreate and cleared
                            // in release, so a reading outside that window only moves the
                            // indicator.
                            if (soundHelper != null) {
                                soundHelper.playSoundAtLevel(PwskSoundPoolManager.SoundEffect.BEEP_OK, distance);
                            }
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    // locating state
    private PwskProgressDrawable progressDrawable;
    /**
     * Shared by the handler, the timer task and toggleUHF. It decides whether readings and
     * timeouts have any effect.
     */
    private boolean isLocatingInProgress = false;
    private String epcCode = "";
    // timer
    private long lastTimeSeen = 0L;
    private PwskSoundPoolManager soundHelper;

    /**
     * The Timer runs its task on its own background thread, which is why the task switches to the
     * UI thread to change the drawable.
     */
    private final Timer refresher = new Timer();
    private final TimerTask refreshDistance = new TimerTask() {
        @Override
        public void run() {
            // For example, with a last reading at time t, a check at t+4300 sees more than 4000 ms
            // and zeroes the level. With checks every 300 ms, the reset comes about 4.0 to 4.3 s
            // after the last reading. While lastTimeSeen is still 0, the difference is the current
            // time, so the level is held at 0 until the first reading.
            if (isLocatingInProgress && Math.abs(lastTimeSeen - Calendar.getInstance().getTimeInMillis()) > 4000) {
                runOnUiThread(() -> progressDrawable.setProgress(0));
                if (soundHelper != null) {
                    soundHelper.playSoundAtLevel(PwskSoundPoolManager.SoundEffect.BEEP_OK, 0);
                }
            }
        }
    };

    /**
     * Stops the reader, frees the sounds and cancels the timer. Timer.cancel stops any further
     * scheduled runs.
     */
    private void release() {
        stopLocator();
        if (soundHelper != null) {
            soundHelper.release();
        }
        soundHelper = null;
        refreshDistance.cancel();
        refresher.cancel();
        refresher.purge();
    }

    /**
     * The result is always RESULT_OK; nothing here changes the article.
     */
    private void onMyBackPressed() {
        release();
        setResult(Activity.RESULT_OK);
        finish();
    }

    // android

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });
        // view setup
        setTitle(ContextArticle.getArticleCardHeader().getName());
        binding = ArticleLocatingBinding.inflate(getLayoutInflater());
        setupViewBinding();
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        // library scanner
        Collector.clearHandlers();
        // Earlier handlers are cleared first, and then the Collector is obtained with this
        // screen's handler and the power saved under the locator preference key.
        Collector.getInstance(this, InventoryUtils.getDeviceType(this), InventoryUtils.getDevicePower(this, R.string.pref_uhf_power_locator_key), false, true, handler);
        // This needs progressDrawable and epcCode, which setupViewBinding has just set, so the
        // view setup must come first.
        startLocator();
        // reset the distance when the tag has not been seen for a while
        refresher.schedule(refreshDistance, 2, 300);
        // read rate indicator
        soundHelper = PwskSoundPoolManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // Also reached without Back, e.g. when the system destroys the screen; a second release
        // after Back finds the locator stopped and the sound already let go.
        release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Which key codes count as barcode or UHF depends on the device type. Barcode keys go to
        // the default handling, and the UHF key toggles locating when it is released and consumes
        // the event.
        int deviceTypeInt = InventoryUtils.getDeviceTypeInt(this);
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceTypeInt, keyCode)) {
            // barcode - not using here
            return super.onKeyUp(keyCode, event);
        } else if (PwskDeviceUtils.isUHFKeyCode(deviceTypeInt, keyCode)) {
            // uhf
            toggleUHF();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // data

    private void startLocator() {
        // Zeroed so that the timer treats the tag as unseen until the first reading after this
        // start.
        lastTimeSeen = 0L;
        binding.rfidCode.setBackground(progressDrawable);
        progressDrawable.setProgress(0);
        binding.scanner.setText(R.string.action_article_locate_pause);
        Collector.startLocator(epcCode);
        isLocatingInProgress = true;
    }

    private void stopLocator() {
        // Cleared before the reader is stopped and the indicator reset, so any reading still
        // queued after this call is ignored.
        isLocatingInProgress = false;
        Collector.stopLocator();
        progressDrawable.setProgress(0);
        binding.rfidCode.setBackground(null);
        binding.scanner.setText(R.string.action_article_locate_start);
    }

    private void toggleUHF() {
        if (isLocatingInProgress) {
            stopLocator();
        } else {
            startLocator();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupViewBinding() {
        binding.rfidLayout.setHint(R.string.tool_card_epc_label);
        progressDrawable = new PwskProgressDrawable(this, 100);
        epcCode = ContextArticle.getArticleCardDetails().getUhfCode();
        // uhf
        binding.rfidCode.setBackground(null);
        binding.rfidCode.setText(epcCode);
        binding.scanner.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.uhf_read_white, 0, R.mipmap.uhf_read_white, 0);
        binding.scanner.setOnClickListener(view -> toggleUHF());
        // setup sensitivity
        int deviceSensitivity = PwskUtils.getPreference(this).getInt(getString(R.string.pref_uhf_power_locator_key), 50);
        binding.readingSensitivitySlider.setProgress(deviceSensitivity);
        binding.readingSensitivityLabel.setText(getString(R.string.sensitivity_locating_title) + ": " + deviceSensitivity + " %");
        binding.readingSensitivitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                Context context = getApplicationContext();
                // The value is saved only when the user lets go of the slider, not while dragging.
                PwskUtils.getPreference(context)
                        .edit()
                        .putInt(context.getString(R.string.pref_uhf_power_locator_key), seekBar.getProgress())
                        .apply();
                binding.readingSensitivityLabel.setText(getString(R.string.sensitivity_locating_title) + ": " + seekBar.getProgress() + " %");
                // The power is applied at once only while locating is paused. During locating the
                // new value is only stored in the preferences here.
                if (!isLocatingInProgress) {
                    Collector.setPower(InventoryUtils.getDevicePower(context, R.string.pref_uhf_power_locator_key));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }
}
