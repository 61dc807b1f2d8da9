/*
 * Keeps one lazily created SoundPool for the whole app and preloads every SoundEffect into it,
 * mapping each effect to the id the pool returns. getInstance and release both synchronize on the
 * class, so after release the next getInstance builds and loads a fresh pool. Playback scales
 * volume and pitch by a 0..100 level.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.annotation.RawRes;

import java.util.EnumMap;
import java.util.Map;

/**
 * Plays short raw sounds through one shared SoundPool.
 */
public class PwskSoundPoolManager {

    public enum SoundEffect {
        /**
         * Each constant holds the raw resource loaded for it.
         */
        BEEP_OK(R.raw.beep_ok);

        @RawRes
        private final int rawId;

        SoundEffect(@RawRes int rawId) {
            this.rawId = rawId;
        }
    }

    /**
     * Guarded by the class lock.
     */
    private static PwskSoundPoolManager instance;

    private final SoundPool soundPool;
    private final Map<SoundEffect, Integer> soundIds = new EnumMap<>(SoundEffect.class);

    private PwskSoundPoolManager(Context context) {
        // One stream at most, so no more than one beep plays at any time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // Loading is asynchronous, so the first calls may stay silent.
        for (SoundEffect effect : SoundEffect.values()) {
            // The application context is used so the pool does not keep an activity alive; play
            // needs the id returned here, not the resource id.
            soundIds.put(effect, soundPool.load(context.getApplicationContext(), effect.rawId, 1));
        }
    }

    public static synchronized PwskSoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new PwskSoundPoolManager(context);
        }
        return instance;
    }

    /**
     * Level 0..100 sets the volume (level / 100) and the rate (twice the volume), so a nearer tag
     * beeps louder and higher. Level 10 and below is silent.
     */
    public synchronized void playSoundAtLevel(SoundEffect effect, int level) {
        float volume = Math.max(0, Math.min(100, level)) / 100f;
        Integer soundId = soundIds.get(effect);
        if (volume > 0.1f && soundId != null) {
            // Level 50 gives volume 0.5 on both channels at rate 1.0, normal pitch; level 100
            // gives full volume at rate 2.0. Priority 1, no loop.
            soundPool.play(soundId, volume, volume, 1, 0, volume * 2f);
        }
    }

    /**
     * Frees the pool; the next getInstance builds a new one.
     */
    public synchronized void release() {
        soundPool.release();
        // With the ids cleared, later play calls on this released instance do nothing.
        soundIds.clear();
        synchronized (PwskSoundPoolManager.class) {
            // Only the current singleton clears the field, so releasing an older instance leaves a
            // newer one in place.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
