/*
 * Posts an empty JSON object to the URL that DefaultURLFactory builds for these arguments, parses
 * the reply as a family-share-group creation response, and records whether it succeeded. On
 * success it asks the storage settings activity to reload space data on the running thread.
 * Whether or not creation succeeded, it then hands the result to FamilyGroupResultRunnable on the
 * main thread, which hides the loading dialog and opens the next URL.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.space.CreateFamilyShareGroupResponse;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.Response;

class AddFamilyGroupRunnable implements Runnable {
    final StorageSettingsActivityNew activity;

    @Override // java.lang.Runnable
    public void run() {
        // Stays false on a CloudException, a null parse result or an unsuccessful reply, and in
        // each of these cases the reload is skipped.
        boolean success = false;
        Response httpResponse = null;
        try {
            try {
                HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
                String url = DefaultURLFactory.getInstance().get(42, 65536, null);
                JsonElement jsonObject = new JsonObject();
                httpResponse = HttpClientHelper.getInstance().post(headers, url, jsonObject.toString());
                LogUtil2.debug("SpaceManager", "response:" + httpResponse);
                CommonGalleryResponse createFamilyShareGroupResponse = CloudUtils.parseResponse(httpResponse, CreateFamilyShareGroupResponse.class);
                if (createFamilyShareGroupResponse != null) {
                    if (createFamilyShareGroupResponse.isSuccessful()) {
                        success = createFamilyShareGroupResponse.isSuccessful();
                    }
                }
            } catch (CloudException e) {
                LogUtil2.error("SpaceManager", "addSpaceFamilyGroup e=" + e);
            }
        } finally {
            // Runs whether the request succeeded or threw, so the response is released even when
            // parsing fails; httpResponse is still null here if post threw.
            CloudUtils.closeQuietly(httpResponse);
        }
        LogUtil2.debug("SpaceManager", "addSpaceFamilyGroup :" + success);
        if (success) {
            this.activity.reloadSpaceData();
        }
        // Posted on failure too, so the activity's loading dialog is dismissed either way.
        ThreadUtils.runOnMainThread(new FamilyGroupResultRunnable(this, success));
    }

    AddFamilyGroupRunnable(StorageSettingsActivityNew storageSettingsActivityNew) {
        this.activity = storageSettingsActivityNew;
    }
}
