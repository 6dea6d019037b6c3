/*
 * Runs the manager's sync commands on the handler's looper thread, one message at a time, so they
 * never overlap there. msg.what selects the action, and msg.obj carries the module name for most
 * of them. Other inputs come from arg1, arg2 or the Bundle. Every message first records metric 2,
 * and a what value with no case, such as 13 to 16, does nothing.
 */
package com.coloros.cloud.file;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import perf.thread.core.MetricsRecorder;

import java.util.List;

class SyncEventHandler extends Handler {
    final CloudSyncFilesManager manager;

    SyncEventHandler(CloudSyncFilesManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        MetricsRecorder.getInstance().record(2);
        switch (msg.what) {
            case 0:
                // The second argument is the sync type: 0 for upload here and 1 for download
                // below. arg1 is passed through unchanged.
                this.manager.uploadModuleFiles((String) msg.obj, 0, msg.arg1);
                break;
            case 1:
                this.manager.downloadModuleFiles((String) msg.obj, 1, msg.arg1);
                break;
            case 2:
                this.manager.removeModuleFiles((String) msg.obj);
                break;
            case 3:
                // arg1 names the operation (0 upload, 1 download, 2 remove, 8 download-first); any
                // other arg1 makes no call.
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                Bundle data = msg.getData();
                String filePath = data.getString("file_path");
                String fileBucket = null;
                // data and file_bucket are read from the Bundle only when arg2 is 2; otherwise
                // both stay null. For example, arg2 0 with arg1 0 gives uploadResult(module, path,
                // null, null, 0).
                String dataValue = arg2 == 2 ? data.getString("data") : null;
                if (arg2 == 2) {
                    fileBucket = data.getString("file_bucket");
                }
                if (arg1 == 0) {
                    this.manager.uploadResult((String) msg.obj, filePath, dataValue, fileBucket, arg2);
                    break;
                } else if (arg1 == 1) {
                    this.manager.downloadResult((String) msg.obj, filePath, dataValue, arg2);
                    break;
                } else if (arg1 == 2) {
                    this.manager.removeResult((String) msg.obj, filePath, arg2);
                    break;
                } else if (arg1 == 8) {
                    this.manager.downloadFirstResult(filePath, dataValue, arg2);
                    break;
                }
                break;
            case 4:
                // Any positive arg1 means true; 0 or a negative value means false.
                this.manager.updateSpaceState((String) msg.obj, msg.arg1 > 0);
                break;
            case 5:
                // Here the module comes from the Bundle and obj is the file list.
                this.manager.cancelFiles(msg.getData().getString("module"), (List) msg.obj);
                break;
            case 6:
                this.manager.stopAll((Boolean) msg.obj);
                break;
            case 7:
                this.manager.resumeAll();
                break;
            case 8:
                Bundle data2 = msg.getData();
                // obj is the file's SyncFilesParams; net_type reads as 0 when the Bundle lacks it.
                this.manager.downloadFirst(data2.getString("module"), (SyncFilesParams) msg.obj, data2.getInt("net_type"));
                break;
            case 9:
                this.manager.startModule(msg.getData().getString("module"), 0);
                break;
            case 10:
                this.manager.freeSpace();
                break;
            case 11:
                this.manager.prepare();
                break;
            case 12:
                this.manager.resetFirstTimeAfterUnlock();
                break;
            case 17:
                // Clears the module's priorities and download-first entries, then cancels job
                // JOB_ID.
                this.manager.clearSyncFilePriority((String) msg.obj);
                this.manager.clearDownloadFirstFiles((String) msg.obj);
                this.manager.cancelJob(CloudSyncFilesManager.JOB_ID);
                break;
            case 18:
                this.manager.checkSpeed();
                break;
            case 19:
                this.manager.afterRecovery();
                break;
            case 20:
                this.manager.resumeMetaDataProcess("album");
                break;
            case 21:
                this.manager.startCluster("album");
                break;
        }
    }
}
