/*
 * Adapts TextView text to the system font scale and toggles bold. getScaleTextSize divides out the
 * current font scale and applies a capped one that getTextScaleRatio picks by level.
 * applyScaledTextSize feeds a view's pixel size and its configuration fontScale through that path.
 * Both setBold overloads use a medium typeface or fake bold, chosen by ROM version.
 */
package com.heytap.nearx.uikit.animation;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.heytap.nearx.uikit.utils.ConfigUtils;

public class TextStyleHelper {
    /**
     * Caps indexed by level minus one; levels 4 to 6 are capped at the fourth to sixth entry.
     */
    public static final float[] fontScales = {0.9f, 1.0f, 1.1f, 1.25f, 1.45f, 1.65f};

    /**
     * Levels below 2 keep the size unchanged. Example: 33 px at fontScale 1.65 and level 2 gives
     * 33 / 1.65 * 1.1 = 22 px.
     */
    public static float getScaleTextSize(float textSize, float fontScale, int level) {
        return level < 2 ? textSize : (textSize / fontScale) * getTextScaleRatio(fontScale, level);
    }

    private static float getTextScaleRatio(float fontScale, int level) {
        // Levels above 6 are clamped to 6, so the cap never exceeds 1.65.
        if (level > fontScales.length) {
            level = fontScales.length;
        }
        if (level == 2) {
            return fontScale < 1.1f ? 1.0f : 1.1f;
        }
        if (level == 3) {
            return fontScale < 1.1f ? 1.0f : fontScale < 1.45f ? 1.1f : 1.25f;
        }
        if (fontScale > fontScales[level - 1]) {
            return fontScales[level - 1];
        }
        return fontScale;
    }

    public static void setBold(TextView textView, boolean bold) {
        if (textView != null) {
            if (ConfigUtils.getRomVersion() >= 12) {
                // Turning bold off sets Typeface.DEFAULT, which replaces any typeface the view
                // had.
                textView.setTypeface(bold ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT);
            } else {
                textView.getPaint().setFakeBoldText(bold);
            }
        }
    }

    public static void applyScaledTextSize(@NonNull TextView textView, int level) {
        // getTextSize is in pixels, so COMPLEX_UNIT_PX keeps the round trip consistent.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleTextSize(textView.getTextSize(), textView.getResources().getConfiguration().fontScale, level));
    }

    public static void setBold(Paint paint, boolean bold) {
        if (paint != null) {
            if (ConfigUtils.getRomVersion() >= 12) {
                paint.setTypeface(bold ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT);
            } else {
                paint.setFakeBoldText(bold);
            }
        }
    }
}
