package com.heytap.nearx.uikit.widget.dialog;

import android.graphics.Color;

/**
 * Marker colours of dialog list items: an item given the first is drawn in the normal button
 * colour, one given the second in the warning colour.
 */
final class DialogListColors {

    static final int[] LIST_TEXT_COLOR = {Color.BLACK, Color.RED};

    private DialogListColors() {
    }
}
