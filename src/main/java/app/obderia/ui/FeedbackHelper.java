package app.obderia.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import app.obderia.ObdeRiaService;

/**
 * Short key-press haptic and click-sound feedback over Vibrator/VibratorManager and
 * AudioManager. On API 31+ the default vibrator comes from VibratorManager.
 */
public final class FeedbackHelper {

    /**
     * Null when no vibrator service is available, and performFeedback then skips haptics.
     */
    public final Vibrator vibrator;
    public final AudioManager audioManager;
    public int strength;
    public int volume;

    public FeedbackHelper(ObdeRiaService svc) {
        Vibrator v = null;
        if (Build.VERSION.SDK_INT >= 31) {
            Object vm = svc.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            VibratorManager vmgr = vm instanceof VibratorManager ? (VibratorManager) vm : null;
            v = vmgr != null ? vmgr.getDefaultVibrator() : null;
        } else {
            Object vs = svc.getSystemService(Context.VIBRATOR_SERVICE);
            v = vs instanceof Vibrator ? (Vibrator) vs : null;
        }
        vibrator = v;
        Object as = svc.getSystemService(Context.AUDIO_SERVICE);
        // A null manager disables the click sound even when volume is above 0.
        audioManager = as instanceof AudioManager ? (AudioManager) as : null;
        // volume keeps Java's default of 0, so sound stays off until it is set.
        strength = 35;
    }

    /** Fires one key click: a vibration when strength is above 0, a sound when volume is above 0. */
    public final void performFeedback(boolean strong) {
        if (strength > 0 && vibrator != null && vibrator.hasVibrator()) {
            // Duration grows with the strength; the flagged variant lasts 4 ms longer
            long ms = 6 + strength / 8 + (strong ? 4 : 0);
            // Integer division: strength 35 gives 6 + 4 = 10 ms, or 14 ms with the flag.
            VibrationEffect effect;
            // With amplitude control, strength also sets the amplitude (clamped to 255)
            if (vibrator.hasAmplitudeControl()) {
                // Strength 35 gives amplitude 110. From strength 108 upward it stays at 255.
                int amplitude = Math.min(255, 40 + strength * 2);
                effect = VibrationEffect.createOneShot(ms, amplitude);
            } else {
                effect = VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE);
            }
            vibrator.vibrate(effect);
        }
        if (volume > 0) {
            // The return-key click for the flagged variant, the standard key click otherwise
            int sound = strong ? AudioManager.FX_KEYPRESS_RETURN : AudioManager.FX_KEYPRESS_STANDARD;
            // Volume is a percentage: 50 plays at 0.5.
            float used = volume / 100.0f;
            if (audioManager != null) {
                audioManager.playSoundEffect(sound, used);
            }
        }
    }
}
