package com.coloros.cloud.activity;

import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;

/**
 * Requests recovery info module by module and starts the manual recovery when all succeed.
 */
class RecoveryInfoTask implements Runnable {
    final RecoveryConfirmListener owner;

    RecoveryInfoTask(RecoveryConfirmListener recoveryConfirmListener) {
        owner = recoveryConfirmListener;
    }

    /**
     * Requests run one module at a time. The first failure stops the loop and posts
     * ModuleRemoveTask for that module to activityHandler. Recovery starts only if every module
     * succeeded.
     */
    @Override
    public void run() {
        owner.activity.deviceSn = owner.entity.getDeviceSn();
        owner.activity.deviceModel = owner.entity.getDeviceModel();
        SelfProtectUtils.getInstance(owner.activity.activityContext).startProtect("type_manual_recovrey");
        String[] syncModules = SyncConfigManager.getSyncModules();
        boolean requestResult = false;
        int length = syncModules.length;
        int i = 0;
        while (i < length) {
            String module = syncModules[i];
            requestResult = owner.activity.requestRecoveryDeviceInfo(owner.entity.getDeviceSn(), module);
            // Cancel is checked only after each request returns, so a request can still run after
            // cancelling. Its result is then treated as failure.
            if (owner.activity.recoveryStopped.get()) {
                LogUtil2.debug("BackupDetailActivity", "requestRecoveryDeviceInfo() result = " + requestResult + ", mIsManualRecoveryCanceled = true.");
                requestResult = false;
            }
            if (requestResult) {
                if ("setting".equals(module)) {
                    PrefUtils.setSettingManualRecoveryNeedImei(owner.activity.activityContext, owner.entity.getDeviceSn());
                }
                i++;
            } else {
                owner.activity.activityHandler.post(new ModuleRemoveTask(this, module));
                break;
            }
        }
        // An empty module list leaves requestResult false, so nothing is started.
        if (requestResult) {
            owner.activity.manualRunning.set(true);
            // Checked again once manualRunning is set, so a stop tap in between is not lost.
            if (!owner.activity.recoveryStopped.get()) {
                owner.activity.startManualRecovery(0, syncModules);
                return;
            }
            owner.activity.manualRunning.set(false);
            owner.activity.activityHandler.post(new ModuleRemoveTask(this, syncModules[length - 1]));
        }
    }
}
