package com.coloros.cloud.share.album.agent;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;

/**
 * The share batch an image came in, kept as JSON in the "share_info" column: the album, when and
 * in which position it was shared, the text of the batch and how many images and videos it held.
 */
public class ShareInfo {
    private String clientGroupId;
    private long shareTime;
    private int shareIndex;
    private String shareContent;
    private int imageCount;
    private int videoCount;
    private long size;

    /** An unreadable or empty value gives an empty info. */
    public static ShareInfo parse(String json) {
        ShareInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                info = CloudUtils.fromJson(json, ShareInfo.class);
            } catch (Exception e) {
                info = null;
            }
        }
        return info != null ? info : new ShareInfo();
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(String clientGroupId) {
        this.clientGroupId = clientGroupId;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public int getShareIndex() {
        return shareIndex;
    }

    public void setShareIndex(int shareIndex) {
        this.shareIndex = shareIndex;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
