package com.heytap.nearx.uikit.animation;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.heytap.nearx.uikit.utils.ConfigUtils;

public class TextStyleHelper {
    /**
     * Font scale steps. For levels above 3, the entry at index level-1 caps the scale.
     */
    public static final float[] fontScales = {0.9f, 1.0f, 1.1f, 1.25f, 1.45f, 1.65f};

    /**
     * Levels below 2 return the size unchanged. Otherwise the size is divided by the system scale
     * and multiplied by the capped ratio. Example: size 29, scale 1.45, level 2 gives 29/1.45*1.1
     * = 22.
     */
    public static float getScaleTextSize(float f, float f2, int i) {
        return i < 2 ? f : (f / f2) * getTextScaleRatio(f2, i);
    }

    private static float getTextScaleRatio(float f, int i) {
        // Levels above 6 are clamped to the last step.
        if (i > fontScales.length) {
            i = fontScales.length;
        }
        if (i == 2) {
            return f < 1.1f ? 1.0f : 1.1f;
        }
        if (i == 3) {
            return f < 1.1f ? 1.0f : f < 1.45f ? 1.1f : 1.25f;
        }
        // Example: level 4 caps at 1.25, so a system scale of 1.45 yields 1.25.
        if (f > fontScales[i - 1]) {
            return fontScales[i - 1];
        }
        return f;
    }

    public static void setBold(TextView textView, boolean z) {
        if (textView != null) {
            // ROM 12 and later switch to a medium typeface; older ROMs fall back to fake bold.
            if (ConfigUtils.getRomVersion() >= 12) {
                textView.setTypeface(z ? Typeface.create("sans-serif-medium", 0) : Typeface.DEFAULT);
            } else {
                textView.getPaint().setFakeBoldText(z);
            }
        }
    }

    public static void applyScaledTextSize(@NonNull TextView textView, int i) {
        // getTextSize is in pixels, so unit 0 (px) keeps the round trip consistent.
        textView.setTextSize(0, getScaleTextSize(textView.getTextSize(), textView.getResources().getConfiguration().fontScale, i));
    }

    public static void setBold(Paint paint, boolean z) {
        if (paint != null) {
            if (ConfigUtils.getRomVersion() >= 12) {
                paint.setTypeface(z ? Typeface.create("sans-serif-medium", 0) : Typeface.DEFAULT);
            } else {
                paint.setFakeBoldText(z);
            }
        }
    }
}
