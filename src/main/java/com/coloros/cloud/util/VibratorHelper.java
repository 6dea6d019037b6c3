/*
 * Plays a haptic effect, first through the LinearmotorVibrator system service with a
 * WaveformEffect of the given effectType, otherwise as a plain 50 ms vibration. The static
 * linearmotorAvailable flag starts true and turns false once the service is missing or its classes
 * fail to load. It never resets, so every later call goes straight to the fallback.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.os.Vibrator;

import com.oppo.os.LinearmotorVibrator;
import com.oppo.os.WaveformEffect;

public class VibratorHelper {

    private static boolean linearmotorAvailable = true;

    public static void vibrate(Context context, int effectType) {
        if (context == null) {
            return;
        }

        if (linearmotorAvailable) {
            try {
                LinearmotorVibrator linearmotor = (LinearmotorVibrator) context.getSystemService("linearmotor");
                if (linearmotor != null) {
                    WaveformEffect waveformEffect = new WaveformEffect.Builder()
                            .setEffectType(effectType).build();
                    linearmotor.vibrate(waveformEffect);
                } else {
                    linearmotorAvailable = false;
                }
            } catch (NoClassDefFoundError e) {
                linearmotorAvailable = false;
            }
        }

        if (!linearmotorAvailable) {
            try {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(50);
                }
            } catch (NoClassDefFoundError e) {
            }
        }
    }
}
