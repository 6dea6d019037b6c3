/*
 * Response type for the create-family-share-group call, with String result data, plus a static
 * helper that builds the request body: a JSON object whose only property is the account token
 * under "token".
 */
package com.coloros.cloud.protocol.space;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.JsonObject;

/**
 * Create family share group response.
 */
public class CreateFamilyShareGroupResponse extends CommonGalleryResponse<String> {
    /**
     * Build request parameters.
     */
    public static JsonObject buildRequestParam() {
        String token = AccountUtils.getToken(CloudApplication.appContext);
        JsonObject requestParam = new JsonObject();

        requestParam.addProperty("token", token);

        return requestParam;
    }
}
