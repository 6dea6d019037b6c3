/*
 * Main-thread step of a finished download: passes info.isOk() to the listener's fragment, so a
 * failed response arrives as false.
 */
package com.coloros.photoview;

import app.upload.response.ResponseInfo;

class DownloadCompleteRunnable implements Runnable {
  final DownloadCompleteListener listener;
  final ResponseInfo info;

  DownloadCompleteRunnable(DownloadCompleteListener listener, ResponseInfo info) {
    this.listener = listener;
    this.info = info;
  }

  @Override
  public void run() {
    listener.fragment.onNetworkStateChanged(info.isOk());
  }
}
