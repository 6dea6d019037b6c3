/*
 * Generic envelope for replies whose JSON carries errCode, errMsg and a data payload, mapped by
 * Gson onto the fields here; three static parsers build it from a JSON string, a plain body or an
 * encrypted HTTP response. Each parser returns null on empty input, empty decrypted content or any
 * exception, logging the error. Raw JSON is logged only when LogUtil2.forceLog is on. Success
 * means errCode 0, and the -1 default stays when the reply has no errCode.
 */
package com.coloros.cloud.protocol;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommonResponse<T> {
    /**
     * Zero, not 200, is success here, matching CloudResultCodeHelper.CODE_OK.
     */
    private static final int CODE_OK = 0;
    private static final String TAG = "CommonResponse";

    /**
     * 网络请求成功返回错误码，并不一定是网络请求成功。比如返回401，
     * 服务器端的初衷是正常返回，但是有异常
     */
    @SerializedName("errCode")
    private int mErrCode = -1;
    @SerializedName("errMsg")
    private String mErrMsg = "";
    private T data;

    public T getData() {
        return data;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public boolean isSuccessful() {
        return mErrCode == CODE_OK;
    }

    public static CommonResponse fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (LogUtil2.forceLog) {
            LogUtil2.info(TAG, "fromJson() json = " + json);
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil2.error(TAG, "fromJson--e:" + e.getMessage());
        }
        return null;
    }

    public static CommonResponse fromEncryptJson(Response httpResponse, Type type) {
        // A missing body returns before the try, so in that case the finally block that closes
        // httpResponse is skipped.
        ResponseBody response = httpResponse.body();
        if (response == null) {
            return null;
        }
        try {
            CloudResponse cloudResponse = ProtocolResponse.parse(AesCipherUtils.decryptBody(response.bytes()));
            if (cloudResponse == null) {
                return null;
            }
            String content = (String) cloudResponse.getResponseContent();
            if (LogUtil2.forceLog) {
                LogUtil2.info(TAG, "fromEncryptJson() content = " + content);
            }
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            return new Gson().fromJson(content, type);
        } catch (Exception e) {
            LogUtil2.error(TAG, "fromJson--e:" + e.getMessage());
        } finally {
            // Closing the whole response runs on every path through the try, including the early
            // null returns and parse failures.
            CloudUtils.closeQuietly(httpResponse);
        }
        return null;
    }

    public static CommonResponse fromJson(ResponseBody response, Type type) {
        if (response == null) {
            return null;
        }
        try {
            String json = response.string();
            if (LogUtil2.forceLog) {
                LogUtil2.info(TAG, "fromJson() json = " + json);
            }
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil2.error(TAG, "fromJson--e:" + e.getMessage());
        } finally {
            // The body is closed here whether parsing succeeded or failed.
            response.close();
        }
        return null;
    }

    public void setErrCode(int errCode) {
        this.mErrCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.mErrMsg = errMsg;
    }

    @Override
    public String toString() {
        return CloudUtils.toJson(this);
    }
}
