/*
 * Returns a copy of the incoming window insets with the navigation bar insets set to zero, so
 * views receiving them lay out as though the navigation bar took no space.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

class DialogWindowInsetsListener implements View.OnApplyWindowInsetsListener {

    DialogWindowInsetsListener(final AlertController alertController) {

    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        return new WindowInsets.Builder(insets).setInsets(WindowInsets.Type.navigationBars(), Insets.NONE).build();
    }
}
