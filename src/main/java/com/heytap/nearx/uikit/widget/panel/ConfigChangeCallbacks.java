/*
 * Reacts to device configuration changes for a NearPanelDialog, doing work only when orientation
 * flips between portrait and anything else. On a flip it records the new orientation, marks the
 * width as pending update, hides the keyboard, undoes any keyboard-driven layout adjustment,
 * recomputes width and maximum panel height, and applies that height to a fixed-height sheet.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.heytap.nearx.uikit.utils.DisplayUtils;

class ConfigChangeCallbacks implements ComponentCallbacks {
        @NonNull
        final NearPanelDialog sheet;

        ConfigChangeCallbacks(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            boolean currentIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Configuration changes that keep the same portrait/non-portrait state, such as a
            // density or locale change, are ignored.
            if (sheet.isPortrait == currentIsPortrait) {
                return;
            }
            sheet.isPortrait = currentIsPortrait;
            sheet.pendingWidthUpdate = true;

            sheet.hideKeyboard();
            if (sheet.windowHelper != null) {
                // The layout is restored before width and height are recomputed, so those run
                // against the unadjusted panel.
                sheet.windowHelper.restoreLayout(sheet.panelLayout);
            }

            sheet.updateWidth(sheet.isPortrait);
            sheet.maxHeight = DisplayUtils.getMaxPanelHeight(sheet.getContext(), newConfig);

            // Only a fixed-height sheet is resized to the new maximum; other sheets keep their
            // layout height.
            if (sheet.heightFixed && sheet.bottomSheetView != null) {
                ViewGroup.LayoutParams lp = sheet.bottomSheetView.getLayoutParams();
                lp.height = sheet.maxHeight;
                sheet.bottomSheetView.setLayoutParams(lp);
            }
        }

        @Override
        public void onLowMemory() {
        }
    }
