/*
 * Records a manual switch change for a logged-in account and queues it for upload. Holding a lock
 * on the SwitchStateHelper, it raises the stored version, marks the record dirty and saves it.
 * Then, if a network is connected, it posts a delayed message 1000 on the helper's handler, the
 * code HandlerCallback maps to reading local state and uploading.
 */
package com.coloros.cloud.switchstate;

import android.content.Context;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class ManualModifyTask implements Runnable {
  final SwitchStateHelper owner;
  final SwitchStateParams settings;

  ManualModifyTask(SwitchStateHelper instance, SwitchStateParams switchStateParams) {
    this.owner = instance;
    this.settings = switchStateParams;
  }

  @Override
  public void run() {
    Context context = owner.context;
    if (!AccountUtils.isLogin(context)) {
      return;
    }
    // Locking on the helper keeps this read, increment and write of the version from interleaving
    // with other code locked on the same helper.
    synchronized (owner) {
      if (CloudUtils.isFirstLoginAndUnsync(context)) {
        CloudUtils.setFirstLoginAndUnsync(context, false);
      }

      SwitchStateParams localParam = owner.paramsDb.queryState();
      long version;
      if (localParam == null) {
        // 本地没有记录时,写入当前开关状态作为第一个版本
        localParam = owner.buildLocalSwitchState();
        version = 1L;
        localParam.setVersion(Long.valueOf(version));
        localParam.setDirty(1);
        owner.paramsDb.insertState(localParam);
        owner.syncVersion = version;
      } else {
        // A stored version of 4 becomes 5; a stored record with no version restarts at 1.
        if (localParam.getVersion() == null) {
          version = 1L;
        } else {
          version = localParam.getVersion() + 1;
        }
        settings.setVersion(version);
        settings.setDirty(1);
        owner.paramsDb.updateState(localParam.getId(), settings);
        owner.syncVersion = version;
      }

      // When CloudUtils.hasConnectedNetwork returns false, the change stays stored as dirty but no upload is scheduled.
      if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(context)) {
        LogUtil2.warning("SwitchStateExceptionHandingHelper", "manualModifySwitchState is no network");
        return;
      }

      owner.uploadRetryCount = 0;
      // Removing the pending message first means several changes within 10 seconds produce one
      // upload, 10 seconds after the last change.
      owner.handler.removeMessages(1000);
      owner.handler.sendEmptyMessageDelayed(1000, 10 * 1000);
    }
  }
}
