/*
 * Handler on CloudSyncFilesManager's worker looper. It reads each Message's what code and calls
 * back into its owner or SyncManager on that thread, so handled messages run one at a time. Upload
 * (27) and download (21) carry a Bundle with "module" and "file_params". Cancel (5) packs its
 * flags into arg1 and arg2, and pause (6) uses arg1 plus a module object. Codes 22 to 26 carry a
 * Runnable, and codes not listed fall to default and are dropped.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.upload.crypto.FileUtil;

import java.util.ArrayList;
import java.util.List;

class FilesHandler extends Handler {
    final CloudSyncFilesManager owner;

    FilesHandler(CloudSyncFilesManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                FileParamsBatch batch = (FileParamsBatch) msg.obj;
                break;
            case 5:
                // Any positive arg1 means clear the cache. arg2 must equal 1 to remove files,
                // which matches postClearCacheFiles (1) against postCancelFiles (0).
                boolean clearCache = msg.arg1 > 0;
                boolean isRemoveFiles = msg.arg2 == 1;
                List<StreamSyncFileParams> fileParamsList = (List<StreamSyncFileParams>) msg.obj;
                this.owner.cancelFiles(fileParamsList, clearCache, isRemoveFiles);
                break;
            case 6:
                msg.what = 6;
                // Only arg1 1 pauses immediately. onAccountLogout sends 1 with a null obj, so
                // module is null on that path.
                boolean immediately = msg.arg1 == 1;
                String module = (String) msg.obj;
                SyncManager.getInstance().pauseAll(module, immediately);
                break;
            case 7:
                String module1 = (String) msg.obj;
                break;
            case 9:
                Bundle data = msg.getData();
                String module3 = data.getString("module");
                break;
            case 10:
                String cacheDir = (String) msg.obj;
                break;
            case 17:
                String cloudDiskPath = (String) msg.obj;
                // Message 17 empties the cache directory that CachePathHelper derives from the
                // given path.
                FileUtil.deleteFilesIn(CachePathHelper.getCacheDir(cloudDiskPath));
                break;
            case 21:
                Bundle downloadData = (Bundle) msg.obj;
                String downloadModule = downloadData.getString("module");
                ArrayList<StreamSyncFileParams> downloadParams = downloadData.getParcelableArrayList("file_params");
                this.owner.doDownloadFiles(downloadModule, downloadParams);
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // Codes 22 to 26 share one path: the Runnable in obj runs here, on the handler
                // thread.
                Runnable r = (Runnable) msg.obj;
                r.run();
                break;
            case 27:
                Bundle uploadData = (Bundle) msg.obj;
                String uploadModule = uploadData.getString("module");
                ArrayList<StreamSyncFileParams> fileParamList = uploadData.getParcelableArrayList("file_params");
                // getParcelableArrayList returns null when the key is missing, so such an upload
                // is dropped.
                if (fileParamList != null) {
                    this.owner.doUploadFiles(uploadModule, fileParamList);
                }
                break;
            case 28:
                String closedModule = (String) msg.obj;
                this.owner.onModuleClosed(closedModule);
                break;
            case 29:
                String filePath = (String) msg.obj;
                // The string is passed to pullFile as the module.
                this.owner.pullFile(filePath);
                break;
            case 30:
                ArrayList<StreamSyncFileParams> fileParamArrayList = (ArrayList<StreamSyncFileParams>) msg.obj;
                this.owner.deleteFiles(fileParamArrayList);
                break;
            default:
                break;
        }
    }
}
