/*
 * Holds a server reply's status code and error message, which start as -1 and an empty string
 * until set; success means the code equals 200, and toString renders the object as JSON.
 */
package com.coloros.cloud.protocol;

import com.android.ex.chips.util.CloudUtils;

/**
 * 基础请求、相应
 */
public class BaseResponse  {

    private static final int CODE_OK = 200;

    /**
     * 网络请求成功返回错误码，并不一定是网络请求成功，比如返回401，
     * 服务器端的初衷是正常返回，但是有异常
     */
    private int code = -1;
    private String errmsg = "";

    public int getCode() {
        return code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public boolean isSuccessful() {
        return (code == CODE_OK);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @Override
    public String toString() {
        return CloudUtils.toJson(this);
    }
}
