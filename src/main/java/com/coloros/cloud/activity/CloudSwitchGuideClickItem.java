/*
 * Clickable text span drawn in normal and pressed colors. A click posts an account task with the
 * context of the activity held by its callback.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.widget.PressableClickableSpan;

final class CloudSwitchGuideClickItem extends PressableClickableSpan {
    final CloudSwitchGuideActivity.GuideCallback listener;

    CloudSwitchGuideClickItem(int colorNormal, int colorPressed, CloudSwitchGuideActivity.GuideCallback listener) {
        super(colorNormal, colorPressed);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            // The cast requires the listener to be a CloudSwitchGuideCallback; any other
            // implementation would throw ClassCastException here.
            CloudUtils.postAccountTask(((CloudSwitchGuideCallback) listener).activity.mContext, false, null);
        }
    }
}
