/*
 * Stand-in for the pay SDK (com.nearme.platform.opensdk.pay), an outside library that is not
 * available here: the result the pay app broadcasts (action "nearme.pay.response", extra
 * "response" = {"code": n, "msg": "..."}). Code 1001 is a completed payment.
 */
package com.nearme.platform.opensdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResponse {
    public static final int CODE_SUCCESS = 1001;
    /** The stand-in's answer: the payment was not made. */
    public static final int CODE_UNPAID = 1004;

    public int mErrorCode;
    public String mMsg;

    /**
     * Returns null for a missing or malformed response.
     */
    public static PayResponse parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            PayResponse response = new PayResponse();
            response.mErrorCode = object.getInt("code");
            response.mMsg = object.optString("msg");
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    String toJson() {
        try {
            return new JSONObject().put("code", mErrorCode).put("msg", mMsg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
