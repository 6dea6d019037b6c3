/*
 * Defines the status fields that every cloud-disk response shares, and the helpers that read them.
 * The code and errmsg keys fill code and errMsg. isSuccessful compares code with CODE_OK, while
 * isRealSuccess is a separate flag that only setRealSuccess changes. The two create helpers
 * overwrite a response's message with a localized string, and showErrMsgToastIfNeed turns code and
 * message into a toast. BaseRequest gives every request type a toString that serializes the
 * concrete object through CloudUtils.toJson.
 */
package com.nearme.clouddisk.data.bean.response;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.R;
import com.coloros.cloud.util.ToastUtils;
import com.google.gson.annotations.SerializedName;
import com.nearme.clouddisk.util.ResourceUtil;

public class BaseResp {
    /**
     * 错误码
     */
    public static final int CODE_OK = 200;
    public static final int CODE_PARAMS_ERROR = -1;
    public static final int CODE_CLIENT_FAIL = 1000;//针对请求失败时的自定义处理
    public static final int CODE_CLIENT_DATA_DIRTY = 1001;//代表云盘数据异常
    public static final int CODE_NO_EXISTS_TARGET_DIR = 5000;//目标目录已不存在
    public static final int CODE_ILLEGAL_DIR = 5001;//目录不可操作
    public static final int CODE_INPUT_ILLEGAL_NAME = 5002;//命名非法
    public static final int CODE_EXISTS_SAME_DIR = 5003;//名称重复
    public static final int CODE_SPACE_NOT_ENOUGH = 5004;//空间不足
    public static final int CODE_ILLEGAL_USER = 5005;//用户没有申请权限
    public static final int CODE_DUPLICATION_FILE_NAME = 5008;//文件或文件夹命名重复


    @SerializedName("code")
    private int code;

    @SerializedName("errmsg")
    private String errMsg;

    /**
     * Starts false and is not tied to code, so a response with code 200 is still not real-success
     * until setRealSuccess(true) is called.
     */
    private boolean isRealSuccess = false;

    /**
     * Every request class inherits this, so its text is whatever CloudUtils.toJson yields for the
     * concrete subclass.
     */
    public static class BaseRequest {

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }

    }

    /**
     * Only errMsg is replaced and code is left untouched, so the returned object, the same
     * instance passed in, still reports whatever isSuccessful gave before.
     */
    public static <T extends BaseResp> T createEmptyErrorResp(@NonNull T response) {
        String errorTip = ResourceUtil.getString(R.string.dialog_empty_storage_error);
        response.setErrMsg(errorTip);
        return response;
    }

    public static <T extends BaseResp> T createServerErrorResp(@NonNull T response) {
        String errorTip = ResourceUtil.getString(R.string.dialog_server_error);
        response.setErrMsg(errorTip);
        return response;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isRealSuccess() {
        return isRealSuccess;
    }

    public boolean isSuccessful() {
        return this.code == CODE_OK;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setRealSuccess(boolean realSuccess) {
        this.isRealSuccess = realSuccess;
    }

    /**
     * CODE_CLIENT_FAIL takes priority: code 1000 with errMsg "timeout" shows the fixed
     * download-error tip, not "timeout". Any other code shows errMsg, and a null or empty errMsg
     * shows nothing.
     */
    public void showErrMsgToastIfNeed(Context context) {
        if (CODE_CLIENT_FAIL == getCode()) {
            ToastUtils.showToast(context, ResourceUtil.getString(R.string.file_download_error_tips));
        } else if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showToast(context, errMsg);
        }
    }

}
