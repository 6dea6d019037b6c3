/*
 * Holds one gallery page decoded from JSON, with each field bound to a JSON key by SerializedName,
 * and gives its text form by passing itself to CloudUtils.toJson. The lists are stored and handed
 * back by reference, so changes made through a getter's result show in the bean.
 */
package com.coloros.photoview.bean;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.annotation.Keep;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class WebBigImageBean implements Serializable {
    @SerializedName("bucket")
    String mBucket;
    @SerializedName("curIndex")
    int mCurIndex;
    @SerializedName("groupId")
    String mGroupId;
    /**
     * Bound to the JSON key mobileDomain, not to a key named hosts.
     */
    @SerializedName("mobileDomain")
    List<String> mHosts;
    /**
     * Bound to the key items; nothing here keeps mTotalCount or mCurIndex in step with the size of
     * this list.
     */
    @SerializedName("items")
    List<WebImageBean> mImages;
    @SerializedName("totalCount")
    int mTotalCount;

    public String getBucket() {
        return this.mBucket;
    }

    public int getCurIndex() {
        return this.mCurIndex;
    }

    public String getGroupId() {
        return this.mGroupId;
    }

    public List<String> getHosts() {
        return this.mHosts;
    }

    public List<WebImageBean> getImages() {
        return this.mImages;
    }

    public int getTotalCount() {
        return this.mTotalCount;
    }

    public void setBucket(String bucket) {
        this.mBucket = bucket;
    }

    public void setCurIndex(int curIndex) {
        this.mCurIndex = curIndex;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public void setHosts(List<String> hosts) {
        this.mHosts = hosts;
    }

    public void setImages(List<WebImageBean> images) {
        this.mImages = images;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    @Override
    public String toString() {
        return CloudUtils.toJson(this);
    }
}
