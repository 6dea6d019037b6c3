/*
 * Builds the JSON body of the token-validation request from the signed-in account's token, the
 * caller's source and operation, and optional extra fields; the reply is parsed through
 * CommonResponse.
 */
package com.coloros.cloud.protocol.authority;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Token validation: the server checks the account token for the operation op asked by source.
 */
public class AuthorityValidateResponse extends CommonResponse {

    public static JsonObject buildRequestParam(String source, String op, Map<String, String> extra) {
        String token = AccountUtils.getToken(CloudApplication.appContext);

        JsonObject requestParam = new JsonObject();

        requestParam.addProperty("token", token);
        requestParam.addProperty("source", source);
        requestParam.addProperty("op", op);
        // Extras are added after the three fixed fields, so an extra named token, source or op
        // replaces that value; a null map adds nothing.
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                requestParam.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return requestParam;
    }
}
