/*
 * Holds one shared image or video in memory, as moved between the shared_image table, the server
 * packets and the viewer, and carries it across an intent as a Parcel. The Parcel constructor and
 * writeToParcel handle every field in one fixed order: hosts as a string list and the seven
 * booleans as ints, so the two must change together. Four accessor pairs are aliases over another
 * field: OwnerId over shareUserId, LocalPath over thumbLocalPath, OriginalData over fullPath and
 * Timestamp over shareTime. Writing through either name of a pair changes what both return. The
 * other accessors are plain, with no checks.
 */
package com.coloros.cloud.share.album.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One image or video of a shared album: the row of the local shared-image table (key, group,
 * share id, file id and route for the server copy, thumbnail and cache paths) and the fields the
 * photo viewer shows. Parcelable so the viewer can take it in an intent.
 */
public class SharedImageEntity implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild an image from a Parcel; construction
     * is left to SharedImageEntityCreator.
     */
    public static final Parcelable.Creator<SharedImageEntity> CREATOR = new SharedImageEntityCreator();

    private long id;
    /**
     * Sent to the server as itemId and read back from it.
     */
    private String key;
    private String clientGroupId;
    private String clientId;
    /**
     * SharedImageConverter reads and writes this value under the packet key globalId. Server
     * delete answers match it against the shared_id column, and an entity whose shareId is null is
     * never deleted.
     */
    private String shareId;
    /**
     * A field separate from shareId; the converter's globalId key maps to shareId, not to this
     * field.
     */
    private String globalId;
    private String entryId;
    private long albumId;
    /**
     * The converter sends it as a number and reads a missing one back as 0.
     */
    private long groupId;
    /**
     * Also reached through getOwnerId and setOwnerId.
     */
    private String shareUserId;
    private String sourceId;
    private String md5;
    /**
     * Also reached through getOriginalData and setOriginalData.
     */
    private String fullPath;
    private String filePath;
    private String cachePath;
    private String originalPath;
    private String path;
    private String fileName;
    private String fileKey;
    private String namePrefix;
    /**
     * size and fileSize are independent; the converter sends and reads only size.
     */
    private long size;
    private long fileSize;
    /**
     * This is JSON text, and the converter derives orientation, width and height from it on a full
     * read. Setting it here does not update those three fields.
     */
    private String fileInfo;
    private String shareInfo;
    private String shareContent;
    private String fileId;
    private String routeSn;
    private String bucket;
    /**
     * May be null. writeStringList and createStringArrayList carry a null list through the Parcel
     * as null rather than as an empty list.
     */
    private List<String> hosts;
    /**
     * Also reached through getLocalPath and setLocalPath.
     */
    private String thumbLocalPath;
    private String thumbPath;
    private String thumbnailPath;
    private String thumbnailUrl;
    private String originalUrl;
    private String metadata;
    /**
     * The converter fills mediaType and shareIndex through an int cast of the server's number.
     */
    private int mediaType;
    private int fileType;
    private int mode;
    private int shareIndex;
    /**
     * Also reached through getTimestamp and setTimestamp.
     */
    private long shareTime;
    private long createTime;
    private long dateTaken;
    /**
     * orientation and rotation are independent. Only orientation is filled by the converter, from
     * fileInfo.
     */
    private int orientation;
    private int rotation;
    private int width;
    private int height;
    private int status;
    private int imageCount;
    private int videoCount;
    private int shareCount;
    private int shareVideoCount;
    /**
     * Latitude and longitude are carried through the Parcel, but the converter does not copy them
     * from fileInfo.
     */
    private double latitude;
    private double longitude;
    private boolean belong;
    /**
     * saveFromServer sets deleted and dirty to false before the rows are updated.
     */
    private boolean deleted;
    private boolean dirty;
    private boolean ownImage;
    private boolean owner;
    private boolean uploader;
    private boolean local;

    public SharedImageEntity() {
    }

    /**
     * Package-private. A Parcel carries no field names, so these reads must follow writeToParcel's
     * order exactly; one read out of place shifts every later value.
     */
    SharedImageEntity(Parcel in) {
        id = in.readLong();
        key = in.readString();
        clientGroupId = in.readString();
        clientId = in.readString();
        shareId = in.readString();
        globalId = in.readString();
        entryId = in.readString();
        albumId = in.readLong();
        groupId = in.readLong();
        shareUserId = in.readString();
        sourceId = in.readString();
        md5 = in.readString();
        fullPath = in.readString();
        filePath = in.readString();
        cachePath = in.readString();
        originalPath = in.readString();
        path = in.readString();
        fileName = in.readString();
        fileKey = in.readString();
        namePrefix = in.readString();
        size = in.readLong();
        fileSize = in.readLong();
        fileInfo = in.readString();
        shareInfo = in.readString();
        shareContent = in.readString();
        fileId = in.readString();
        routeSn = in.readString();
        bucket = in.readString();
        // This read pairs with writeStringList and gives back null when a null list was written.
        hosts = in.createStringArrayList();
        thumbLocalPath = in.readString();
        thumbPath = in.readString();
        thumbnailPath = in.readString();
        thumbnailUrl = in.readString();
        originalUrl = in.readString();
        metadata = in.readString();
        mediaType = in.readInt();
        fileType = in.readInt();
        mode = in.readInt();
        shareIndex = in.readInt();
        shareTime = in.readLong();
        createTime = in.readLong();
        dateTaken = in.readLong();
        orientation = in.readInt();
        rotation = in.readInt();
        width = in.readInt();
        height = in.readInt();
        status = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        shareCount = in.readInt();
        shareVideoCount = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Any non-zero int reads as true, which matches the 1 or 0 written for each flag.
        belong = in.readInt() != 0;
        deleted = in.readInt() != 0;
        dirty = in.readInt() != 0;
        ownImage = in.readInt() != 0;
        owner = in.readInt() != 0;
        uploader = in.readInt() != 0;
        local = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here has a read at the same position in the Parcel constructor; a field
        // added in one place must be added in the other.
        dest.writeLong(id);
        dest.writeString(key);
        dest.writeString(clientGroupId);
        dest.writeString(clientId);
        dest.writeString(shareId);
        dest.writeString(globalId);
        dest.writeString(entryId);
        dest.writeLong(albumId);
        dest.writeLong(groupId);
        dest.writeString(shareUserId);
        dest.writeString(sourceId);
        dest.writeString(md5);
        dest.writeString(fullPath);
        dest.writeString(filePath);
        dest.writeString(cachePath);
        dest.writeString(originalPath);
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(fileKey);
        dest.writeString(namePrefix);
        dest.writeLong(size);
        dest.writeLong(fileSize);
        dest.writeString(fileInfo);
        dest.writeString(shareInfo);
        dest.writeString(shareContent);
        dest.writeString(fileId);
        dest.writeString(routeSn);
        dest.writeString(bucket);
        // Written between bucket and thumbLocalPath; the constructor reads it at that same
        // position.
        dest.writeStringList(hosts);
        dest.writeString(thumbLocalPath);
        dest.writeString(thumbPath);
        dest.writeString(thumbnailPath);
        dest.writeString(thumbnailUrl);
        dest.writeString(originalUrl);
        dest.writeString(metadata);
        dest.writeInt(mediaType);
        dest.writeInt(fileType);
        dest.writeInt(mode);
        dest.writeInt(shareIndex);
        dest.writeLong(shareTime);
        dest.writeLong(createTime);
        dest.writeLong(dateTaken);
        dest.writeInt(orientation);
        dest.writeInt(rotation);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(status);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeInt(shareCount);
        dest.writeInt(shareVideoCount);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Each of the seven flags takes a whole int, 1 for true and 0 for false.
        dest.writeInt(belong ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(dirty ? 1 : 0);
        dest.writeInt(ownImage ? 1 : 0);
        dest.writeInt(owner ? 1 : 0);
        dest.writeInt(uploader ? 1 : 0);
        dest.writeInt(local ? 1 : 0);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(String clientGroupId) {
        this.clientGroupId = clientGroupId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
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

    public String getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    /** The member who posted the image, in whose bucket its files are: the row's share_user_id. */
    public String getOwnerId() {
        return shareUserId;
    }

    /**
     * Writes shareUserId, so setShareUserId and setOwnerId overwrite each other.
     */
    public void setOwnerId(String ownerId) {
        this.shareUserId = ownerId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The image's copy on the phone (its downloaded thumbnail): the row's thumb_local_path. */
    public String getLocalPath() {
        return thumbLocalPath;
    }

    /**
     * Writes thumbLocalPath, the same field that setThumbLocalPath writes.
     */
    public void setLocalPath(String localPath) {
        this.thumbLocalPath = localPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        // The converter sends this value and reads it back, with 0 when the key is missing.
        this.size = size;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(String fileInfo) {
        // Only the text changes; orientation, width and height keep their old values until set
        // separately.
        this.fileInfo = fileInfo;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getRouteSn() {
        return routeSn;
    }

    public void setRouteSn(String routeSn) {
        this.routeSn = routeSn;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        // The list is stored as passed, with no copy made here.
        this.hosts = hosts;
    }

    public String getThumbLocalPath() {
        return thumbLocalPath;
    }

    /**
     * Writes the same field as setLocalPath, so the last call wins.
     */
    public void setThumbLocalPath(String thumbLocalPath) {
        this.thumbLocalPath = thumbLocalPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /** The photo's path on the phone: the row's full_path. */
    public String getOriginalData() {
        return fullPath;
    }

    /**
     * Writes fullPath, the same field that setFullPath writes.
     */
    public void setOriginalData(String originalData) {
        this.fullPath = originalData;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getShareIndex() {
        return shareIndex;
    }

    public void setShareIndex(int shareIndex) {
        this.shareIndex = shareIndex;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /** When the image was shared (its share batch): the row's share_time. */
    public long getTimestamp() {
        return shareTime;
    }

    /**
     * Writes shareTime, so setShareTime and setTimestamp overwrite each other.
     */
    public void setTimestamp(long timestamp) {
        this.shareTime = timestamp;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // The value is stored as given; reducing it to 0..359 is left to OrientationHelper.
        this.orientation = orientation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        // rotation has no link to orientation; setting one leaves the other unchanged.
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getShareVideoCount() {
        return shareVideoCount;
    }

    public void setShareVideoCount(int shareVideoCount) {
        this.shareVideoCount = shareVideoCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isBelong() {
        return belong;
    }

    public void setBelong(boolean belong) {
        this.belong = belong;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        // Set to false by saveFromServer before updateImages writes the row.
        this.deleted = deleted;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        // Cleared by saveFromServer once the server has answered for the image.
        this.dirty = dirty;
    }

    public boolean isOwnImage() {
        return ownImage;
    }

    public void setOwnImage(boolean ownImage) {
        this.ownImage = ownImage;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isUploader() {
        return uploader;
    }

    public void setUploader(boolean uploader) {
        this.uploader = uploader;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        // local starts as false until set or read from a Parcel.
        this.local = local;
    }

}
