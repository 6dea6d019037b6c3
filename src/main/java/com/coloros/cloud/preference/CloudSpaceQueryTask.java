/*
 * Background job that asks the server whether the user's current order auto-renews, then passes
 * the answer to ActivityTitleUpdateTask on the UI thread to fill a package's expiry label. It
 * holds the due date text and target TextView for that follow-up task, and uses the category only
 * to reach the hosting Activity.
 */
package com.coloros.cloud.preference;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.space.UserCurOrderAutoStatusResponse;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.Response;

class CloudSpaceQueryTask implements Runnable {
    final CloudSpacePreferenceCategory category;

    final String dueDateText;

    final TextView dueDateView;

    CloudSpaceQueryTask(CloudSpacePreferenceCategory category, String dueDateText, TextView dueDateView) {
        this.category = category;
        this.dueDateText = dueDateText;
        this.dueDateView = dueDateView;
    }

    private boolean queryCurOrderAutoStatus() {
        // Defaults to true, so a CloudException, a null or unsuccessful response, or missing data
        // all report auto-renew.
        boolean result = true;
        Response response = null;
        try {
            HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String url = DefaultURLFactory.getInstance().get(45, 65536, null);
            JsonObject jsonObject = new JsonObject();
            // Posts an empty JSON object with the headers built by
            // buildHttpRequestHeadersNoEncypt.
            response = HttpClientHelper.getInstance().post(headers, url, jsonObject.toString());
            LogUtil2.debug("SpaceManager", "response:" + response);
            UserCurOrderAutoStatusResponse userCurOrderAutoStatusResponse =
                          (UserCurOrderAutoStatusResponse) com.android.ex.chips.util.CloudUtils.parseResponse(response, UserCurOrderAutoStatusResponse.class);
            if (userCurOrderAutoStatusResponse != null && userCurOrderAutoStatusResponse.isSuccessful()) {
                if (userCurOrderAutoStatusResponse.getData() != null) {
                    result = ((UserCurOrderAutoStatusResponse.SpaceDetailResult) userCurOrderAutoStatusResponse.getData()).isAuto();
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("SpaceManager", "queryCurOrderAutoStatus e=" + e);
        } finally {
            // The response is closed whether parsing succeeds or throws.
            com.android.ex.chips.util.CloudUtils.closeQuietly(response);
        }

        LogUtil2.debug("SpaceManager", "queryCurOrderAutoStatus :" + result);
        return result;
    }

    @Override
    public void run() {
        boolean isAutoRenew = queryCurOrderAutoStatus();

        Activity mActivity = null;
        Context context = category.getContext();
        // Only an Activity context can post to its UI thread; with any other context the result is
        // dropped and the label keeps its inflated text.
        if (null != context &&  context instanceof Activity) {
            mActivity = (Activity)context;
            mActivity.runOnUiThread(new ActivityTitleUpdateTask(this, mActivity, isAutoRenew));
        }
    }
}
