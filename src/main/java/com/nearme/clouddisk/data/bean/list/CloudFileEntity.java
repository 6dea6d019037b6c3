/*
 * Represents one cloud disk file or folder as sent by the server, with Gson mapping the JSON keys
 * onto fields, and is passed between Android components as a Parcelable. Folders made on the
 * client come from createBaseDirEntity. getThumbUrl builds a thumbnail URL on first use from the
 * user's router message and signature, caches it in thumbUrl, and adds the requested size.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.nearme.clouddisk.data.bean.list;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils3;
import com.google.gson.annotations.SerializedName;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.manager.common.UserMsgManager;

public class CloudFileEntity implements Parcelable, Cloneable {

    /**
     * Server thumbnail type codes; getServerThumbFileType maps the local file type onto them.
     */
    private static final int FILE_TYPE_SERVER_IMAGE = 1;
    private static final int FILE_TYPE_SERVER_VIDEO = 3;
    /**
     * Adds w and h with '&', so the base URL must already carry a query string for the result to
     * read as parameters.
     */
    private static final String THUMB_URL_BASE =  "%s&w=%s&h=%s";

    /**
     * 客户端用来操作数据库
     */
    private int _id;

    /**
     * 服务器操作使用的文件id
     */
    @SerializedName("globalId")
    private String id;

    /**
     * 文件所在目录的id
     */
    @SerializedName("parentId")
    private String pageId;

    /**
     * 文件名称
     */
    @SerializedName("name")
    private String title;
    /**
     * 文件大小
     */

    @SerializedName("size")
    private long size;
    /**
     * 文件类型
     */

    @SerializedName("fileType")
    private int fileType = 1;

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    private long createTime;

    /**
     * 最近更新时间
     */
    @SerializedName("updateTime")
    private long updateTime;

    /**
     * 删除时间
     */
    @SerializedName("deleteTime")
    private long deleteTime;

    /**
     * 文件MD5
     */
    @SerializedName("fileMD5")
    private String md5;

    /**
     * 图片类型的url
     */
    private String thumbUrl;

    /**
     * Server file id used to build the thumbnail URL, separate from id, which holds the globalId.
     */
    @SerializedName("fileId")
    private String fileId;

    @SerializedName("bucket")
    private String bucket;

    /**
     * Filled from the JSON key itemIsDir and carried through parcels, but isDir() decides from
     * fileType, not from this field.
     */
    @SerializedName("itemIsDir")
    private boolean isDir;

    @SerializedName("remainDays")
    private String remainDays;

    /**
     * Builds a folder entry with size 0 and DIRECTORY_TYPE so isDir() is true; fileId, md5, bucket
     * and thumbUrl stay null.
     */
    public static CloudFileEntity createBaseDirEntity(String fileName, String pageId, String id,long creatTime,long updateTime) {
        CloudFileEntity entity = new CloudFileEntity();
        entity.setTitle(fileName);
        entity.setSize(0);
        entity.setPageId(pageId);
        entity.setId(id);
        entity.setCreateTime(creatTime);
        entity.setUpdateTime(updateTime);
        entity.setFileType(FileType.DIRECTORY_TYPE);
        return entity;
    }

    /**
     * No-arg constructor, used by createBaseDirEntity and by Gson; fileType starts at 1 unless
     * set.
     */
    public CloudFileEntity() {

    }

    /**
     * Sets only id, title and type; every other field keeps its default.
     */
    public CloudFileEntity(String id, String fileName, int type) {
        this.id = id;
        this.title = fileName;
        this.fileType = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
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

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * A non-empty value set here is used as is, skipping the lookup getThumbUrl would otherwise
     * do.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Builds the base URL once from the stored router message, signature, fileId, title and server
     * type, and caches it, so later calls reuse it even if the router or signature changes. If it
     * is still null or empty it is returned as is, without a size. Otherwise the size is added to
     * both sides: base "u?x=1" with reqWidth 200 gives "u?x=1&w=200&h=200".
     */
    public String getThumbUrl(int reqWidth) {
        if (TextUtils.isEmpty(thumbUrl)) {
            thumbUrl = ThumbPictureManager.getThumbUrl(UserMsgManager.getInstance().getLocalRouterMsg(), UserMsgManager.getInstance().getLocalSignature(), fileId, title, getServerThumbFileType());
        }
        if (TextUtils.isEmpty(thumbUrl)) {
            return thumbUrl;
        }
        return String.format(THUMB_URL_BASE, thumbUrl, reqWidth, reqWidth);
    }

    /**
     * Video maps to 3; every other type, images included, maps to 1.
     */
    public int getServerThumbFileType() {
        switch (fileType) {
            case FileType.VIDEO_TYPE:
                return FILE_TYPE_SERVER_VIDEO;
            case FileType.IMAGE_TYPE:
                return FILE_TYPE_SERVER_IMAGE;
            default:
                return FILE_TYPE_SERVER_IMAGE;
        }
    }

    public boolean isDir() {
        return fileType == FileType.DIRECTORY_TYPE;
    }

    /**
     * True only for images whose MIME type, worked out by CloudUtils3 from the title, counts as
     * GIF.
     */
    public boolean isGif() {
        return isImg() && CloudUtils3.isGifFile(CloudUtils3.getMimeType(getTitle()));
    }

    public boolean isImg() {
        return FileType.IMAGE_TYPE == fileType;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel reads are positional, so the write order here must match the Parcel constructor field
     * for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.id);
        dest.writeString(this.pageId);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        dest.writeInt(this.fileType);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.deleteTime);
        dest.writeString(this.md5);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.fileId);
        dest.writeString(this.bucket);
        // The boolean travels as one byte, 1 for true, and reads back as true for any non-zero
        // byte.
        dest.writeByte((byte) (this.isDir ? 1 : 0));
        dest.writeString(this.remainDays);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must be added at the same
     * position in both.
     */
    protected CloudFileEntity(Parcel in) {
        this._id = in.readInt();
        this.id = in.readString();
        this.pageId = in.readString();
        this.title = in.readString();
        this.size = in.readLong();
        this.fileType = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.deleteTime = in.readLong();
        this.md5 = in.readString();
        this.thumbUrl = in.readString();
        this.fileId = in.readString();
        this.bucket = in.readString();
        this.isDir = in.readByte() != 0;
        this.remainDays = in.readString();
    }

    /**
     * Required by Parcelable to rebuild entities; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CloudFileEntity> CREATOR = new Parcelable.Creator<CloudFileEntity>() {
        @Override
        public CloudFileEntity createFromParcel(Parcel source) {
            return new CloudFileEntity(source);
        }

        @Override
        public CloudFileEntity[] newArray(int size) {
            return new CloudFileEntity[size];
        }
    };

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getRemainDays() {
        return remainDays;
    }

    public void setRemainDays(String remainDays) {
        this.remainDays = remainDays;
    }

    /**
     * Shallow copy through Object.clone; every field is a primitive or an immutable String, so the
     * copy shares no mutable state. It does not throw, because the class implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
