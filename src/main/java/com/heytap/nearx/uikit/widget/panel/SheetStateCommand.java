/*
 * Accessibility action that moves a NearBottomSheetBehavior to the fixed state given at
 * construction, ignoring the target view and arguments and always reporting the action as handled.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityViewCommand;

class SheetStateCommand implements androidx.core.view.accessibility.AccessibilityViewCommand {
        @NonNull
        final NearBottomSheetBehavior behavior;
        final int state;

        SheetStateCommand(@NonNull NearBottomSheetBehavior behavior, int state) {
            this.behavior = behavior;
            this.state = state;
        }

        @Override
        public boolean perform(@NonNull View view, @Nullable androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments arguments) {
            behavior.setState(state);
            return true;
        }
    }
