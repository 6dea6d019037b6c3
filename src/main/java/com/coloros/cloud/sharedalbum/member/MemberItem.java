/*
 * Plain data object for one shared-album member row: title, subtitle, raw status, role, user id,
 * type and icon resource, each null or 0 until its setter is called.
 */
package com.coloros.cloud.sharedalbum.member;

import android.content.Context;

/**
 * item
 */
public class MemberItem {

    private String title;
    private String subtitle;
    private String status;
    private String role;
    private String userId;
    private int type;
    private int iconRes;

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStatus() {
        return status;
    }

    public String getRole() {
        return role;
    }

    /**
     * 0 means no icon was chosen; MemberAdapter then shows the launcher icon instead.
     */
    public int getIconRes() {
        return iconRes;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The member's account id, the one the group requests name. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Delegates to StatusText, which yields an empty string for an unknown status and throws if
     * status is still null.
     */
    String getStatusText(Context context) {
        return StatusText.getStatusText(context, status);
    }

}
