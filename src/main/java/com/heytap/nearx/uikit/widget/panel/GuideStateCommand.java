/*
 * Accessibility action that moves a NearGuideBehavior to the state fixed at construction. perform
 * ignores its view and arguments, calls setState and always reports the action as handled.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityViewCommand;

class GuideStateCommand implements AccessibilityViewCommand {
    final NearGuideBehavior behavior;
    final int state;

    GuideStateCommand(NearGuideBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(@NonNull View view, @Nullable CommandArguments commandArguments) {
        this.behavior.setState(this.state);
        return true;
    }
}
