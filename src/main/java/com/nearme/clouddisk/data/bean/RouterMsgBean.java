/*
 * Holds a storage route: manufacturer, bucket and the mobile and PC address lists. It is built
 * either from one entry of the route-list response or by parsing JSON with CloudUtils, and
 * toString writes JSON through the same utility, so a string produced by toString can be read back
 * with createRouterMsgBean. isIllegalBean tells callers whether any of the four parts is missing
 * before the route is used.
 */
package com.nearme.clouddisk.data.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.nearme.clouddisk.data.bean.response.GetAllRouteResp;

import java.util.List;

public class RouterMsgBean {
    private String mBucket;
    private List<String> mMobileAddress;
    private List<String> mPcAddress;
    private String mManufacturer;

    /**
     * Copies the four values straight from the response entry without checks; a null dataBean
     * throws NullPointerException.
     */
    public RouterMsgBean(GetAllRouteResp.DataBean dataBean) {
                this.mManufacturer = dataBean.getManufacturer();
            this.mBucket = dataBean.getBucket();
            this.mMobileAddress = dataBean.getMobileAddress();
            this.mPcAddress = dataBean.getPcAddress();
    }

    /**
     * Returns null for a null or empty string without calling the parser; otherwise the result is
     * whatever CloudUtils.fromJson produces, which callers should still pass through
     * isIllegalBean.
     */
    public static RouterMsgBean createRouterMsgBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return CloudUtils.fromJson(json,RouterMsgBean.class);
    }

    /**
     * 存在空路由地址 or Bucket信息
     *
     * @return
     */
    public boolean isIllegalBean() {
        // True when manufacturer or bucket is empty, or when either address list fails the CloudUtils.isEmpty
        // test; all four are needed.
        if (TextUtils.isEmpty(mManufacturer)
                || TextUtils.isEmpty(mBucket)
                || CloudUtils.isEmpty(mMobileAddress)
                || CloudUtils.isEmpty(mPcAddress)) {
            return true;
        }
        return false;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getBucket() {
        return mBucket;
    }

    public List<String> getMobileAddress() {
        return mMobileAddress;
    }

    public List<String> getPcAddress() {
        return mPcAddress;
    }

    @Override
    @NonNull
    public String toString() {
        return CloudUtils.toJson(this);
    }
}
