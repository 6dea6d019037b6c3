/*
 * Sync listener for the switch-state upload: it runs the multi-user check after a successful sync.
 */
package com.coloros.cloud.multiaccount;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.multiuser.cache.MultiAccountModelCache;
import com.coloros.cloud.switchstate.SwitchStateHelper;

class CloseAccountCallback implements SwitchStateHelper.SyncListener {

        final SwitchStateHelper helper;

        CloseAccountCallback(RequestDevicesTask task, SwitchStateHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onSyncSuccess() {
            // The listener is removed first, so one registration triggers the check only once.
            helper.setSyncListener((SwitchStateHelper.SyncListener) null);
            CloudUtils.closeQuietly(MultiAccountModelCache.getModel().checkMultiUser());
        }

}
