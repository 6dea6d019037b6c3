/*
 * Runnable that carries UploadManager's stale-data check and its forceUpload flag off the main
 * thread.
 */
package com.heytap.statistics.strategy;

import android.content.Context;

final class UploadTask implements Runnable {
  final Context context;
  final boolean forceUpload;

  UploadTask(Context context, boolean upload) {
    this.context = context;
    this.forceUpload = upload;
  }

  @Override
  public void run() {
    UploadManager.uploadRecordsIfDue(this.context, this.forceUpload);
  }
}
