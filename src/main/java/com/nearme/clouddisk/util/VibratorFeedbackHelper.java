/*
 * Plays a short haptic effect, preferring the linear motor service and falling back to the
 * standard vibrator for 50 ms.
 */
package com.nearme.clouddisk.util;

import android.content.Context;
import android.os.Vibrator;

import com.oppo.os.LinearmotorVibrator;
import com.oppo.os.WaveformEffect;

public class VibratorFeedbackHelper {
    private static final String TAG = "VibratorFeedbackHelper";

    /**
     * Starts true and flips to false for the rest of the process once the linear motor service is
     * missing or its classes cannot be loaded; it is never set back.
     */
    private static boolean sIsSupportLinearVibrator = true;

    private VibratorFeedbackHelper() {
    }

    public static void vibrate(Context context, int effectType) {
        if (context == null) {
            return;
        }
        if (sIsSupportLinearVibrator) {
            try {
                LinearmotorVibrator lmVibrator = (LinearmotorVibrator)context.getSystemService("linearmotor");
                if (lmVibrator != null) {
                    lmVibrator.vibrate(new WaveformEffect.Builder()
                            .setEffectType(effectType)
                            .build());
                } else {
                    sIsSupportLinearVibrator = false;
                }
            } catch (NoClassDefFoundError ncdfe) {
                sIsSupportLinearVibrator = false;
            }
        }

        // This is checked again after the first block, so the call that discovers the missing
        // motor still vibrates through the fallback.
        if (!sIsSupportLinearVibrator) {
            try {
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(50);
                }
            } catch (NoClassDefFoundError ncdfe) {
            }
        }
    }
}
