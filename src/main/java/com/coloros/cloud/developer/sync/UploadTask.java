/*
 * Runnable started by SyncManager.startUpload that uploads every entry of the app's external
 * upload folder in one batch. Each entry's MD5 is paired with its absolute path in an UploadToken,
 * and UploadCallback handles completion.
 */
package com.coloros.cloud.developer.sync;

import app.upload.callback.UploadToken;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.CloudUtils;

import java.io.File;
import java.util.ArrayList;

class UploadTask implements Runnable {
   final SyncManager owner;

   UploadTask(SyncManager owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      File externalFilesDir = this.owner.context.getExternalFilesDir(null);
      File uploadDir = new File(externalFilesDir, "upload");
      if(!uploadDir.exists()) {
         uploadDir.mkdir();
      }

      // listFiles is not recursive and returns subfolders too. A missing or empty listing ends the
      // task without any upload call.
      File[] files = uploadDir.listFiles();
      if(files != null && files.length > 0) {
         String token = AccountUtils.getToken(this.owner.context);
         ArrayList items = new ArrayList();
         File[] fileArray = files;
         int count = files.length;

         for(int i = 0; i < count; ++i) {
            File file = fileArray[i];
            String absolutePath = file.getAbsolutePath();
            String md5 = CloudUtils.md5OfFile(file);
            items.add(new UploadToken(md5, absolutePath, null, null));
         }

         UploadCallback callback = new UploadCallback(this, items);
         // The record column name passed here matches the column UploadCallback clears.
         CloudSyncManager.getInstance().uploadFiles(70, items, token, callback, null, "record");
      }

   }
}
