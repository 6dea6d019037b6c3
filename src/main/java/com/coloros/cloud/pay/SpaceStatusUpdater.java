/*
 * Background task that refreshes the user's space status after a payment. It fetches the space
 * info, retries once after three seconds if the first attempt throws CloudException, and reports
 * an invalid token to the account helper. When the reported free space is above 50, it updates the
 * album sync state to false.
 */
package com.coloros.cloud.pay;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.space.MySpace;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;

import okhttp3.Response;

class SpaceStatusUpdater implements Runnable {
  /**
   * The manager argument is not stored or used.
   */
  SpaceStatusUpdater(PayManager manager) {
  }

  public void run() {
    MySpace space = null;
    AppComponentImpl component = AppComponentImpl.getInstance();
    HashMap<String, String> requestHeaders = HttpClientHelper.buildHttpRequestHeadersNoEncypt(component);
    String url = DefaultURLFactory.getInstance().get(12, 65536, "album");
    Response httpResponse = null;
    // With an empty URL no request is made, space stays null, and run does nothing more.
    if (!TextUtils.isEmpty(url)) {
      try {
        httpResponse = HttpClientHelper.getInstance().get(requestHeaders, url, null);
        space = CloudUtils.parseResponse(httpResponse, MySpace.class);
      } catch (CloudException e) {
        LogUtil2.error("SpaceManager", "getMySpace e = " + e);
        // 失败后等待3秒重试一次
        try {
          // Blocks only this background thread before the single retry; there is no further retry
          // after it.
          Thread.sleep(3000);
          httpResponse = HttpClientHelper.getInstance().get(requestHeaders, url, null);
          space = CloudUtils.parseResponse(httpResponse, MySpace.class);
        } catch (CloudException e2) {
          LogUtil2.error("SpaceManager", "getMySpace retry e2 = " + e2);
          space = null;
        } catch (InterruptedException e3) {
          // An interrupted sleep counts as a failed fetch, and the retry is skipped.
          e3.printStackTrace();
          space = null;
        }
      }
      // Checked on every reply that parsed, whether or not its data is present.
      if (space != null && space.isTokenInvalid()) {
        component.getAccountHelper().handleTokenInvalid();
      }
      CloudUtils.closeQuietly(httpResponse);
    }
    if (!(space == null || space.getData() == null)) {
      LogUtil2.debug("PayManager", "updateSpaceStatus free space: " + space.getData().getFreeSpace());
      // Strictly greater than 50: a value of 51 updates the sync state, and 50 does not.
      if (space.getData().getFreeSpace() > 50) {
        component.getFileSyncManager().updateSyncState("album", false);
      }
    }
  }
}
