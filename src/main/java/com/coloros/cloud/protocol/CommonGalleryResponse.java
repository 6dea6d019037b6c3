/*
 * Generic envelope for gallery replies: a status code, an error message and a typed payload,
 * filled by Gson through three static parsers that take a JSON string, a plain response body or an
 * encrypted body. Each parser returns null on empty input or on any parse error, logging the
 * message, so callers must check for null before isSuccessful. Success means code 200, unlike
 * CommonResponse, where it means 0.
 */
package com.coloros.cloud.protocol;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class CommonGalleryResponse<T> {
    private static final int CODE_OK = 200;
    private static final String TAG = "CommonGalleryResponse";

    /**
     * 网络请求成功返回错误码，并不一定是网络请求成功。比如返回401，
     * 服务器端的初衷是正常返回，但是有异常
     */
    private int code = -1;
    private String errmsg = "";
    private T data;

    public T getData() {
        return data;
    }

    /**
     * rest请求响应码
     */
    public int getErrCode() {
        return code;
    }

    public String getErrMsg() {
        return errmsg;
    }

    public boolean isSuccessful() {
        return code == CODE_OK;
    }

    public static CommonGalleryResponse fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LogUtil2.debug(TAG, "fromJson() json = " + json);
        try {
            // Gson builds whatever the Type names; a type that is not this class fails the cast
            // inside the try, so that case also ends as null.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil2.error(TAG, "fromJson--e:" + e.getMessage());
        }
        return null;
    }

    public static CommonGalleryResponse fromEncryptJson(ResponseBody response, Type type) {
        if (response == null) {
            return null;
        }
        try {
            // The raw bytes are decrypted, then unwrapped by ProtocolResponse.parse; the inner
            // response content, cast to String, holds the JSON that Gson reads.
            CloudResponse cloudResponse = ProtocolResponse.parse(AesCipherUtils.decryptBody(response.bytes()));
            if (cloudResponse != null) {
                String content = (String) cloudResponse.getResponseContent();
                if (!TextUtils.isEmpty(content)) {
                    LogUtil2.debug(TAG, "fromJson() json = " + content);
                    return new Gson().fromJson(content, type);
                }
            }
        } catch (IOException e) {
            LogUtil2.error(TAG, "fromJson--e:" + e.getMessage());
        } catch (Exception e) {
            LogUtil2.error(TAG, "fromJson--e:" + e.getMessage());
        }
        return null;
    }


    public static CommonGalleryResponse fromJson(ResponseBody response, Type type) {
        if (response == null) {
            return null;
        }
        try {
            // Reading the body consumes it, so a given body can be parsed only once.
            String json = response.string();
            LogUtil2.debug(TAG, "fromJson() json = " + json);
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil2.error(TAG, "fromJson--e:" + e.getMessage());
        }
        return null;
    }

    public void setErrCode(int errCode) {
        this.code = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errmsg = errMsg;
    }

    @Override
    public String toString() {
        return CloudUtils.toJson(this);
    }
}
