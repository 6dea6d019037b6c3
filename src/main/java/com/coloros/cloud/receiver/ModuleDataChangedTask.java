/*
 * Resets sync state for one module. It clears the module's anchors when the anchor manager is
 * available, then writes 0L for that module through PrefUtils.putSyncLastTime.
 */
package com.coloros.cloud.receiver;

import android.content.Context;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.util.PrefUtils;

class ModuleDataChangedTask implements Runnable {
    final String module;
    final Context context;

    ModuleDataChangedTask(ColorCloudReceiver colorCloudReceiver, String module, Context context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public void run() {
        AnchorDbHelper anchorDbHelper = AppComponentImpl.getInstance().getAnchorManager();
        // The manager may be null; the sync-time write below still happens in that case.
        if (anchorDbHelper != null) {
            anchorDbHelper.clearAnchors(module);
        }
        PrefUtils.putSyncLastTime(context, module, 1, 0L);
    }
}
