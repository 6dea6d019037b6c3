package com.heytap.nearx.uikit.util;

import android.view.View;

/**
 * Keeps a panel above the soft keyboard: while the keyboard shows, the panel's bottom padding
 * grows by the keyboard's height; when it hides, or the layout is restored, the padding it had
 * comes back.
 */
public class WindowStateHelper {

    private boolean registered;
    private boolean adjusted;
    private int originalBottomPadding;

    /** Starts (or, with false, stops) following the keyboard. */
    public void register(boolean register) {
        this.registered = register;
    }

    public void release() {
        this.registered = false;
        this.adjusted = false;
    }

    /** Pads the layout by the keyboard height while it shows; undoes it when it hides. */
    public void adjustLayout(View layout, boolean imeShown, int imeHeight) {
        if (!registered || layout == null) {
            return;
        }
        if (imeShown) {
            if (!adjusted) {
                originalBottomPadding = layout.getPaddingBottom();
                adjusted = true;
            }
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(),
                    layout.getPaddingRight(), originalBottomPadding + imeHeight);
        } else {
            restoreLayout(layout);
        }
    }

    /** Gives the layout back the bottom padding it had before the keyboard showed. */
    public void restoreLayout(View layout) {
        if (layout == null || !adjusted) {
            return;
        }
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(),
                layout.getPaddingRight(), originalBottomPadding);
        adjusted = false;
    }
}
