package com.heytap.statistics.strategy;

import android.content.Context;

import com.heytap.statistics.util.DeviceUtil;

/**
 * Host policy of the maker's own ROMs: C on a domestic ROM, A on an export ROM.
 */
class SyncTask extends HostPolicy {
    SyncTask(Context context) {
        policyC = DeviceUtil.isDomesticRom();
        policyA = !policyC && DeviceUtil.isGlobalRom();
    }
}
