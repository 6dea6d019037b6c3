/*
 * Task that loads both the space details and the family-space info, storing each successful result
 * on the activity. It then posts FamilyGroupResultTask to refresh the screen with a single error
 * code. The family request POSTs an empty JSON object to URL entry 39 with unencrypted headers.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.protocol.space.SpaceFamilyResponse;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

class SpaceFamilyFetchTask implements Runnable {
    final StorageSettingsActivityNew activity;

    SpaceFamilyFetchTask(StorageSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CommonGalleryResponse response = CloudUtils.getSpaceDetailInfo();
        // errorCode starts at -1. A failed space response overwrites it, and a failed family
        // response overwrites it again, so the family error wins when both fail.
        int errorCode = -1;
        if (response != null) {
            if (!response.isSuccessful()) {
                errorCode = response.getErrCode();
            } else {
                activity.spaceDetailResult = (SpaceDetailResponse.SpaceDetailResult) response.getData();
            }
        }
        CommonGalleryResponse commonGalleryResponse = null;
        // A CloudException is logged and leaves the family result null, so the screen still
        // refreshes with the space result alone.
        try {
            HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String url = DefaultURLFactory.getInstance().get(39, 65536, null);
            JsonElement body = new JsonObject();
            okhttp3.Response httpResponse = HttpClientHelper.getInstance().post(headers, url, body.toString());
            LogUtil2.debug("SpaceManager", "response:" + httpResponse);
            commonGalleryResponse = CloudUtils.parseResponse(httpResponse, SpaceFamilyResponse.class);
            CloudUtils.closeQuietly(httpResponse);
        } catch (CloudException e) {
            LogHelper.logError("getSpaceFamilyInfo e=", e, "SpaceManager");
        }
        LogHelper.logDebug("getSpaceFamilyInfo:", commonGalleryResponse, "SpaceManager");
        // The alive check comes after both network calls. If the activity is gone, nothing is
        // posted and the family result is not stored, though a space result may already have been
        // set.
        if (!activity.isActivityAlive()) {
            return;
        }
        if (commonGalleryResponse != null) {
            if (commonGalleryResponse.isSuccessful()) {
                activity.spaceFamilyResult = (SpaceFamilyResponse.SpaceFamilyResult) commonGalleryResponse.getData();
            } else {
                errorCode = commonGalleryResponse.getErrCode();
            }
        }
        activity.uiHandler.post(new FamilyGroupResultTask(this, null, errorCode, false));
    }
}
