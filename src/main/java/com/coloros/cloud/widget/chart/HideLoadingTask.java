/*
 * Final main-thread step of SpaceLoadTask. It hides the activity's loading dialog while the
 * activity is still alive. In non-release builds it also toasts whether the family-group retreat
 * succeeded.
 */
package com.coloros.cloud.widget.chart;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CloudUtils2;

class HideLoadingTask
        implements Runnable {

    final boolean retreated;
    final SpaceLoadTask owner;

    HideLoadingTask(SpaceLoadTask owner, boolean retreated) {
        this.owner = owner;
        this.retreated = retreated;
    }

    @Override
    public void run() {
        // Once the activity is finishing or destroyed, both the dialog call and the toast are
        // skipped.
        if (!owner.activity.isDestroyed()
                && !owner.activity.isFinishing()) {
            owner.activity.hideLoadingDialog();
            if (!DefaultURLFactory.RELEASE_BUILD) {
                CloudUtils2.showShortToast(owner.view.mContext,
                        "retreatFamilyGroup = " + retreated);
            }
        }
    }
}
