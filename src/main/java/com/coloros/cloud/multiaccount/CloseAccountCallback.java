package com.coloros.cloud.multiaccount;

import com.android.ex.chips.util.a_2;
import com.coloros.cloud.multiuser.cache.MultiAccountModelCache;
import com.coloros.cloud.switchstate.SwitchStateHelper;

class CloseAccountCallback implements SwitchStateHelper.SyncListener {

        final SwitchStateHelper helper;

        CloseAccountCallback(RequestDevicesTask task, SwitchStateHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onSyncSuccess() {
            helper.setSyncListener((SwitchStateHelper.SyncListener) null);
            a_2.a(MultiAccountModelCache.getModel().getDeviceList());
        }

}
