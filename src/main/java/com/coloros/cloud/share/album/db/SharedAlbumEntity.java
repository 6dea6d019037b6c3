/*
 * Holds one shared album's fields in memory and carries them across an intent as a Parcel. The
 * Parcel constructor and writeToParcel read and write every field in one fixed order: strings,
 * longs and the int as they are, and the three booleans as ints 1 or 0. A field added to one of
 * them must be added to the other at the same place. The remaining members are plain getters and
 * setters with no checks or defaults beyond Java's zero, false and null.
 */
package com.coloros.cloud.share.album.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared album: the row of the local shared-album table (group ids, title, owner, cover).
 * Parcelable so the album screens can pass it in an intent.
 */
public class SharedAlbumEntity implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild an album from a Parcel; construction
     * is left to SharedAlbumEntityCreator.
     */
    public static final Parcelable.Creator<SharedAlbumEntity> CREATOR = new SharedAlbumEntityCreator();

    private long id;
    private String localId;
    private long albumId;
    private long groupId;
    private String clientGroupId;
    /**
     * This is a separate field from clientGroupId, so setting one leaves the other unchanged.
     */
    private String groupClientId;
    /**
     * groupName, groupTitle and title are three independent fields, and none is derived from
     * another.
     */
    private String groupName;
    private String groupTitle;
    private String title;
    private String moduleName;
    private String ownerId;
    private String ownerName;
    private String ownerAvatar;
    private String coverId;
    private String coverFileId;
    private String coverUserId;
    /**
     * coverPath, coverOriginalPath and coverFileLocalPath are independent, so updating one cover
     * path does not touch the others.
     */
    private String coverPath;
    private String coverOriginalPath;
    private String coverFileLocalPath;
    private String coverImageData;
    private int orientation;
    private long createTime;
    private long updateTime;
    private long version;
    /**
     * owner is a flag of its own, kept apart from ownerId; nothing here keeps the two in step.
     */
    private boolean owner;
    private boolean belong;
    private boolean available;

    public SharedAlbumEntity() {
    }

    /**
     * Package-private. A Parcel carries no field names, so these reads must follow writeToParcel's
     * order exactly; a single step out of place shifts every later value.
     */
    SharedAlbumEntity(Parcel in) {
        id = in.readLong();
        localId = in.readString();
        albumId = in.readLong();
        groupId = in.readLong();
        clientGroupId = in.readString();
        groupClientId = in.readString();
        groupName = in.readString();
        groupTitle = in.readString();
        title = in.readString();
        moduleName = in.readString();
        ownerId = in.readString();
        ownerName = in.readString();
        ownerAvatar = in.readString();
        coverId = in.readString();
        coverFileId = in.readString();
        coverUserId = in.readString();
        coverPath = in.readString();
        coverOriginalPath = in.readString();
        coverFileLocalPath = in.readString();
        coverImageData = in.readString();
        orientation = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        version = in.readLong();
        // Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes.
        owner = in.readInt() != 0;
        belong = in.readInt() != 0;
        available = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract the Parcel constructor reads back: id first as a long, then
        // localId as a string, and so on.
        dest.writeLong(id);
        dest.writeString(localId);
        dest.writeLong(albumId);
        dest.writeLong(groupId);
        dest.writeString(clientGroupId);
        dest.writeString(groupClientId);
        dest.writeString(groupName);
        dest.writeString(groupTitle);
        dest.writeString(title);
        dest.writeString(moduleName);
        dest.writeString(ownerId);
        dest.writeString(ownerName);
        dest.writeString(ownerAvatar);
        dest.writeString(coverId);
        dest.writeString(coverFileId);
        dest.writeString(coverUserId);
        dest.writeString(coverPath);
        dest.writeString(coverOriginalPath);
        dest.writeString(coverFileLocalPath);
        dest.writeString(coverImageData);
        // orientation is written as stored, with no reduction to 0..359.
        dest.writeInt(orientation);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(version);
        // Each flag takes a whole int, 1 for true and 0 for false.
        dest.writeInt(owner ? 1 : 0);
        dest.writeInt(belong ? 1 : 0);
        dest.writeInt(available ? 1 : 0);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(String clientGroupId) {
        this.clientGroupId = clientGroupId;
    }

    public String getGroupClientId() {
        return groupClientId;
    }

    public void setGroupClientId(String groupClientId) {
        this.groupClientId = groupClientId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public String getCoverFileId() {
        return coverFileId;
    }

    public void setCoverFileId(String coverFileId) {
        this.coverFileId = coverFileId;
    }

    public String getCoverUserId() {
        return coverUserId;
    }

    public void setCoverUserId(String coverUserId) {
        this.coverUserId = coverUserId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverOriginalPath() {
        return coverOriginalPath;
    }

    public void setCoverOriginalPath(String coverOriginalPath) {
        this.coverOriginalPath = coverOriginalPath;
    }

    public String getCoverFileLocalPath() {
        return coverFileLocalPath;
    }

    public void setCoverFileLocalPath(String coverFileLocalPath) {
        this.coverFileLocalPath = coverFileLocalPath;
    }

    public String getCoverImageData() {
        return coverImageData;
    }

    public void setCoverImageData(String coverImageData) {
        this.coverImageData = coverImageData;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The value is stored as given, with no range check; compare OrientationHelper.setOrientation,
     * which reduces its argument to 0..359.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getVersion() {
        return version;
    }

    /**
     * version is set only through this setter or the Parcel constructor, with no increment logic
     * here.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isBelong() {
        return belong;
    }

    /**
     * belong, owner and available can each be set independently of the others.
     */
    public void setBelong(boolean belong) {
        this.belong = belong;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * available starts as false until set or read from a Parcel.
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

}
