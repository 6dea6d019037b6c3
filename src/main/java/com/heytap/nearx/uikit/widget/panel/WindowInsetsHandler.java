/*
 * Adjusts a NearPanelDialog's layout when the bottom window inset grows past the navigation bar,
 * such as when the soft keyboard opens. The extra height is stored in savedHeight and passed to
 * the window helper to shift the panel; when the extra height drops to zero the helper is told to
 * undo the shift using the stored height, which is then cleared.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.heytap.nearx.uikit.utils.DisplayUtils;
import com.heytap.nearx.uikit.utils.NavigationBarUtils;

class WindowInsetsHandler implements OnApplyWindowInsetsListener {
        final NearPanelDialog sheet;

        WindowInsetsHandler(NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            int spaceHeight = 0;
            // The navigation bar height counts only when the bar is showing and sits at the bottom
            // of the screen.
            if (NavigationBarUtils.isNavigationBarShowing(sheet.getContext()) &&
                    DisplayUtils.isNavigationBarAtBottom(sheet.getContext())) {
                spaceHeight = NavigationBarUtils.getNavigationBarHeight(sheet.getContext());
            }
            // Fullscreen activities subtract nothing; otherwise, for example, an inset of 900 with
            // a 120-pixel bar leaves 780 of extra height.
            spaceHeight = insets.getSystemWindowInsetBottom()
                    - (sheet.isFullscreenActivity() ? 0 : spaceHeight);
            if (spaceHeight > 0) {
                sheet.savedHeight = spaceHeight;
                if (sheet.windowHelper != null) {
                    sheet.windowHelper.adjustLayout(sheet.panelLayout, true, sheet.savedHeight);
                }
            } else if (sheet.savedHeight != 0) {
                if (sheet.windowHelper != null) {
                    sheet.windowHelper.adjustLayout(sheet.panelLayout, false, sheet.savedHeight);
                }
                sheet.savedHeight = 0;
            }

            // The insets still go through the view's default handling and are returned unconsumed.
            ViewCompat.onApplyWindowInsets(v, insets);
            return insets;
        }
    }
