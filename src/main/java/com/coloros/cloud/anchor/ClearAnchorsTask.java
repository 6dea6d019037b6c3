/*
 * Background deletion for AnchorDbHelper.clearAnchors. It marks the module's recovery as not done
 * and then deletes its anchor rows for every sync type. The flag is reset before the delete, so a
 * failed delete still leaves recovery marked undone; the exception is only logged. Without a
 * database neither step runs.
 */
package com.coloros.cloud.anchor;

import text.LogHelper;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

class ClearAnchorsTask implements Runnable {
    final AnchorDbHelper dbHelper;
    final String module;

    ClearAnchorsTask(AnchorDbHelper anchorDbHelper, String module) {
        this.dbHelper = anchorDbHelper;
        this.module = module;
    }

    public void run() {
        LogUtil2.warning(AnchorDbHelper.TAG2, LogHelper.newBuilder("clearAnchors: ").append(this.module).toString());
        if (this.dbHelper.getDatabase() != null) {
            try {
                PrefUtils.setRecoveryDone(this.dbHelper.context, this.module, false);
                this.dbHelper.getDatabase().delete("anchor", "module=?", new String[]{this.module});
            } catch (Exception e) {
                LogHelper.logThrowable(e, LogHelper.newBuilder("clearAnchors failed. error = "), AnchorDbHelper.TAG2);
            }
        }
    }
}
