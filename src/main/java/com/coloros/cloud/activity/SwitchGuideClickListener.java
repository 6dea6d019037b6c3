/*
 * Clickable text span for the switch guide. When clicked, it posts an account task with true,
 * using the context of the activity reached through its callback.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.widget.PressableClickableSpan;

final class SwitchGuideClickListener extends PressableClickableSpan {
    final CloudSwitchGuideActivity.GuideCallback callback;

    SwitchGuideClickListener(int normalColor, int pressedColor, CloudSwitchGuideActivity.GuideCallback callback) {
        super(normalColor, pressedColor);
        this.callback = callback;
    }

    public void onClick(View view) {
        // A null callback makes the click do nothing.
        if (this.callback != null) {
            // The cast assumes the callback is a CloudSwitchGuideCallback; any other
            // implementation throws ClassCastException.
            CloudUtils.postAccountTask(((CloudSwitchGuideCallback) this.callback).activity.mContext, true, null);
        }

    }
}
