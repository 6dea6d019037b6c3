/*
 * Gson-mapped response that reads the anchor time, error code and message, a comma-joined list of
 * failed ids and a new-item count. The raw response text is stored separately through
 * setResponseContent. isSuccess depends only on the error code, and getFailIds splits the stored
 * string on each call.
 */
package com.coloros.cloud.protocol;

import com.coloros.cloud.response.CloudResponse;
import com.google.gson.annotations.SerializedName;

public class ResponseBean implements CloudResponse {
    @SerializedName("last")
    private long mAnchorTime;
    @SerializedName("errCode")
    private int mErrCode;
    @SerializedName("errMsg")
    private String mErrMsg;
    @SerializedName("failIds")
    private String mFailIds;
    @SerializedName("newItem")
    private int mNewItem;

    private String mContent;

    public void setAnchorTime(long anchorTime) {
        mAnchorTime = anchorTime;
    }

    @Override
    public long getAnchorTime() {
        return mAnchorTime;
    }

    public void setErrCode(int errCode) {
        mErrCode = errCode;
    }

    @Override
    public int getErrCode() {
        return mErrCode;
    }

    public void setErrMsg(String errMsg) {
        mErrMsg = errMsg;
    }

    @Override
    public String getErrMsg() {
        return mErrMsg;
    }

    public void setFailIds(String failIds) {
        mFailIds = failIds;
    }

    @Override
    public String[] getFailIds() {
        // String.split drops trailing empty parts: "a,b," gives ["a","b"], "" gives [""] (one
        // empty element), and null stays null.
        return mFailIds == null ? null : mFailIds.split(",");
    }

    public void setNewItem(int newItem) {
        mNewItem = newItem;
    }

    @Override
    public boolean isSuccess() {
        // A primitive int left absent by Gson stays 0, so a response with no errCode key counts as
        // success.
        return mErrCode == 0;
    }

    @Override
    public long getServerTime() {
        // Always 0; this bean keeps no server time.
        return 0;
    }

    public void setResponseContent(String content) {
        mContent = content;
    }

    @Override
    public String getResponseContent() {
        return mContent;
    }
}
