/*
 * Runnable started by SyncManager.startDownload that downloads the object stored under
 * SyncManager.remoteKey into a numbered PNG in the app's external download folder.
 * DownloadCallback handles completion.
 */
package com.coloros.cloud.developer.sync;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.syncfile.CloudSyncManager;

import java.io.File;
import java.util.HashMap;

class DownloadTask implements Runnable {
   final SyncManager owner;

   DownloadTask(SyncManager owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      File externalFilesDir = this.owner.context.getExternalFilesDir(null);
      File downloadDir = new File(externalFilesDir, "download");
      if(!downloadDir.exists()) {
         downloadDir.mkdir();
      }

      HashMap targets = new HashMap();
      String targetName;
      // The counter is read and incremented under the class lock so concurrent tasks get distinct
      // names. For example, counter 0 gives aaa0.png and leaves 1 for the next task.
      synchronized (SyncManager.class) {
         targetName = (new StringBuilder()).append(downloadDir).append("/aaa").append(SyncManager.downloadCounter).append(".png").toString();
         ++SyncManager.downloadCounter;
      }
      targets.put(SyncManager.remoteKey, targetName);
      String token = AccountUtils.getToken(this.owner.context);
      DownloadCallback callback = new DownloadCallback(this);
      CloudSyncManager.getInstance().downloadFiles(targets, token, callback, null, "record");
   }
}
