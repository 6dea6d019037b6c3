/*
 * Clickable text span whose color follows a pressed flag, set by a touch handler such as
 * LinkTouchMethod. It is never underlined.
 */
package com.coloros.cloud.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class PressableClickableSpan extends ClickableSpan {

    private int normalColor;

    private int pressedColor;

    private boolean pressed;

    public PressableClickableSpan(int normalColor, int pressedColor) {
        super();
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    public void setPressed(boolean isSelected) {
        this.pressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The flag is read on each redraw, so the text must be redrawn after setPressed for the
        // new color to show.
        int color = this.pressed ? this.pressedColor : this.normalColor;
        ds.setColor(color);
        // Overrides the underline that ClickableSpan's default draw state turns on.
        ds.setUnderlineText(false);
    }
}
