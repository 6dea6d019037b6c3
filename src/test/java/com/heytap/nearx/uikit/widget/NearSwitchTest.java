/*
 * Draws NearSwitch into bitmaps before and after checking it, under the settings theme, and
 * expects the pixels to differ.
 */
package com.heytap.nearx.uikit.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.coloros.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;

/**
 * Native graphics mode makes View.draw produce real pixels, so the two bitmaps can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearSwitchTest {

    /** The switch of a settings row, styled by the home screen's theme, draws its on and off states apart. */
    @Test
    public void drawsCheckedAndUncheckedApart() {
        NearSwitch view = new NearSwitch(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CloudSettingsTheme));
        // Unspecified specs let the switch pick its own size; layout then gives it that size so it
        // has bounds to draw in.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap off = draw(view);
        view.setChecked(true);
        assertFalse(off.sameAs(draw(view)));
    }

    private static Bitmap draw(View view) {
        // Each side is at least 1 because Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
