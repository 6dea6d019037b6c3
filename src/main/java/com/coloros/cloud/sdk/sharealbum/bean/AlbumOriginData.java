package com.coloros.cloud.sdk.sharealbum.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 接口返回的相册详细信息实体类
 */
public class AlbumOriginData implements Serializable {

    /**
     * 版本变更序列化常量
     */
    private static final long serialVersionUID = 1L;

    /**
     * 相册封面(背景)
     */
    @SerializedName("backgroundPath")
    private String mBackgroundPath;

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    private long mCreateTime;

    /**
     * 相册客户端id
     */
    @SerializedName("groupClientId")
    private String mGroupClientId;

    /**
     * 相册id
     */
    @SerializedName("groupId")
    private long mGroupId;

    /**
     * 相册标题
     */
    @SerializedName("groupTitle")
    private String mGroupTitle;

    /**
     * 相册封面方向
     */
    @SerializedName("orientation")
    private int mOrientation;

    /**
     * 相册创建者的id
     */
    @SerializedName("ownerId")
    private String mOwnerId;

    /**
     * 相册拥有者的名字
     */
    @SerializedName("ownerName")
    private String mOwnerName;

    /**
     * 相册拥有者的头像地址
     */
    @SerializedName("ownerPath")
    private String mOwnerPath;

    /**
     * 更新时间
     */
    @SerializedName("updateTime")
    private long mUpdateTime;

    /**
     * 构造方法
     */
    public AlbumOriginData() {
    }

    /**
     * 获取相册封面(背景)
     *
     * @return 相册背景
     */
    public String getBackgroundPath() {
        // Gson fills this from the JSON key "backgroundPath" given in @SerializedName, so the
        // m-prefixed field may be renamed but the key must match the response. Missing string keys
        // stay null.
        return mBackgroundPath;
    }

    /**
     * 获取创建时间
     *
     * @return 创建时间
     */
    public long getCreateTime() {
        // Gson keeps primitive defaults for absent keys, so a missing "createTime" reads as 0, not
        // as an error.
        return mCreateTime;
    }

    /**
     * 获取相册客户端id
     *
     * @return 相册客户端id
     */
    public String getGroupClientId() {
        return mGroupClientId;
    }

    /**
     * 获取相册id
     *
     * @return 相册id
     */
    public long getGroupId() {
        // A missing "groupId" gives 0, which cannot be told apart from a real id of 0.
        return mGroupId;
    }

    /**
     * 获取相册标题
     *
     * @return 相册标题
     */
    public String getGroupTitle() {
        return mGroupTitle;
    }

    /**
     * 获取相册封面方向
     *
     * @return 相册封面方向
     */
    public int getOrientation() {
        // An absent "orientation" gives 0.
        return mOrientation;
    }

    /**
     * 获取相册创建者的id
     *
     * @return 相册创建者的id
     */
    public String getOwnerId() {
        return mOwnerId;
    }

    /**
     * 获取相册拥有者的名字
     *
     * @return 相册拥有者的名字
     */
    public String getOwnerName() {
        return mOwnerName;
    }

    /**
     * 获取相册拥有者的头像地址
     *
     * @return 相册拥有者的头像地址
     */
    public String getOwnerPath() {
        return mOwnerPath;
    }

    /**
     * 获取相册更新时间
     *
     * @return 相册更新时间
     */
    public long getUpdateTime() {
        // Like createTime, this is 0 when "updateTime" is absent.
        return mUpdateTime;
    }

    /**
     * 设置相册封面
     *
     * @param backgroundPath 相册封面
     */
    public void setBackgroundPath(String backgroundPath) {
        // Setters store values as given, with no null or range check. The class is Serializable
        // with a fixed serialVersionUID of 1L, so changing fields changes what older serialized
        // forms restore into.
        mBackgroundPath = backgroundPath;
    }

    /**
     * 设置创建时间
     *
     * @param createTime 相册创建时间
     */
    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    /**
     * 设置相册客户端id
     *
     * @param groupClientId 相册客户端id
     */
    public void setGroupClientId(String groupClientId) {
        mGroupClientId = groupClientId;
    }

    /**
     * 设置相册id
     *
     * @param groupId 相册id
     */
    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    /**
     * 设置相册标题
     *
     * @param groupTitle 相册标题
     */
    public void setGroupTitle(String groupTitle) {
        mGroupTitle = groupTitle;
    }

    /**
     * 设置相册封面方向
     *
     * @param orientation 相册封面方向
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * 设置相册创建者的id
     *
     * @param ownerId 相册创建者的id
     */
    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    /**
     * 设置相册拥有者的名字
     *
     * @param ownerName 相册拥有者的名字
     */
    public void setOwnerName(String ownerName) {
        mOwnerName = ownerName;
    }

    /**
     * 设置相册拥有者的头像
     *
     * @param ownerPath 相册拥有者的头像
     */
    public void setOwnerPath(String ownerPath) {
        mOwnerPath = ownerPath;
    }

    /**
     * 设置相册更新时间
     *
     * @param updateTime 相册更新时间
     */
    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

}
