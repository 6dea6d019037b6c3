/*
 * Entry point for sync: each start call runs a new DownloadTask or UploadTask on its own thread,
 * and both tasks use this instance's context.
 */
package com.coloros.cloud.developer.sync;

import android.content.Context;

public class SyncManager {
   Context context;
   private static final String TAG;
   /**
    * Static, so it is shared by all instances. UploadCallback writes the key that DownloadTask
    * later downloads.
    */
   static String remoteKey;
   static int downloadCounter;

   public SyncManager(Context context) {
      this.context = context;
   }

   public void startDownload() {
      Thread thread = new Thread(new DownloadTask(this));
      thread.start();
   }

   public void startUpload() {
      Thread thread = new Thread(new UploadTask(this));
      thread.start();
   }

   static String getTag() {
      return TAG;
   }

   static {
      TAG = "j";
   }
}
