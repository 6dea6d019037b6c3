/*
 * Receives the completion callback of a file download and logs the file id, destination and
 * response. It then hands the response to DownloadCompleteRunnable on the main thread, which tells
 * the owning BaseMediaFragment whether the request succeeded.
 */
package com.coloros.photoview;

import app.upload.callback.KeyCompletionHandler;
import app.upload.response.ResponseInfo;

import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.util.LogUtil2;

import text.LogHelper;

class DownloadCompleteListener implements KeyCompletionHandler {
  final BaseMediaFragment fragment;

  DownloadCompleteListener(BaseMediaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onComplete(String fileId, String destPath, ResponseInfo info) {
    LogUtil2.info("BaseMediaFragment",
        LogHelper.buildMessage("downloadFile complete, fileId = ", fileId, ", destPath = ", destPath, ", info = ").append(info)
            .toString());
    // Posting to the main thread keeps the fragment update there, whichever thread invoked this
    // callback.
    ThreadUtils.runOnMainThread(new DownloadCompleteRunnable(this, info));
  }
}
