/*
 * Clickable text span on the module switch guide screen. Once the network and fast-click checks
 * pass, it posts an account task with false.
 */
package com.coloros.cloud.activity;

import android.view.View;

import androidx.annotation.NonNull;

import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.widget.PressableClickableSpan;

class ModuleSwitchOffClick extends PressableClickableSpan {
    final CloudModuleSwitchGuideActivity activity;

    ModuleSwitchOffClick(CloudModuleSwitchGuideActivity activity, int normalColor, int pressedColor) {
        super(normalColor, pressedColor);
        this.activity = activity;
    }

    public void onClick(@NonNull View view) {
        // When CloudUtils.hasConnectedNetwork returns false, a no-network toast is shown and no task is posted.
        if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(this.activity)) {
            ToastUtils.showToastById(this.activity, R.string.cloud_has_no_network_toast);
        } else {
            // A click judged too soon after the previous one is dropped silently, with no toast.
            if (CloudUtils.isFastClick()) {
                return;
            }

            // Passing false is the only difference from the span that posts true.
            CloudUtils.postAccountTask(this.activity, false, null);
        }

    }
}
