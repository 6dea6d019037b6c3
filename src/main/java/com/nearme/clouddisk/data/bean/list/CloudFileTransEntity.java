/*
 * Carries one file-transfer record as a mutable bean. Gson maps it from JSON through the
 * @SerializedName keys, and Android passes it between components as a Parcelable. The Parcel
 * constructor and writeToParcel must stay in lockstep: both walk the same 26 fields in the same
 * order, and only the cached thumbUrl is left out. getThumbUrl builds a server thumbnail address
 * once from the user's router message and signature plus fileId, title and getServerThumbFileType,
 * then appends a size query on each call. isImg and isGif classify the record from fileType and
 * from the MIME type derived from the title.
 */
package com.nearme.clouddisk.data.bean.list;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils3;
import com.google.gson.annotations.SerializedName;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.manager.common.UserMsgManager;

public class CloudFileTransEntity implements Parcelable, Cloneable {
    /**
     * Server-side type codes sent to the thumbnail service; getServerThumbFileType picks between
     * them, and the image code 1 is also the starting value of fileType.
     */
    private static final int FILE_TYPE_SERVER_IMAGE = 1;
    private static final int FILE_TYPE_SERVER_VIDEO = 3;
    /**
     * Appends width and height as extra query parameters to a built thumbnail URL, e.g. a base
     * ending in x=1 with size 120 becomes ...x=1&w=120&h=120.
     */
    private static final String THUMB_URL_BASE = "%s&w=%s&h=%s";
    /**
     * Android looks up this public static field by name when rebuilding the object from a Parcel;
     * it delegates to the protected Parcel constructor.
     */
    public static final Creator<CloudFileTransEntity> CREATOR = new Creator<CloudFileTransEntity>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public CloudFileTransEntity createFromParcel(Parcel in) {
            return new CloudFileTransEntity(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public CloudFileTransEntity[] newArray(int size) {
            return new CloudFileTransEntity[size];
        }
    };
    private int _id;
    @SerializedName("applyId")
    private String applyId;
    @SerializedName("bucket")
    private String bucket;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("failReason")
    private int failReason;
    @SerializedName("failReasonStr")
    private String failReasonStr;
    @SerializedName("fileId")
    private String fileId;
    @SerializedName("fileMD5")
    private String md5;
    /**
     * Starts at 1 until a constructor, Gson or setFileType replaces it; isImg and
     * getServerThumbFileType compare it with FileType constants.
     */
    @SerializedName("fileType")
    private int fileType = FILE_TYPE_SERVER_IMAGE;
    /**
     * JSON key globalId maps onto id, reached through getGlobalId and setGlobalId; fileMD5, name,
     * parentId, thumbNail and ladtUpdateTime likewise map onto fields with different names.
     */
    @SerializedName("globalId")
    private String id;
    @SerializedName("ladtUpdateTime")
    private long lastUpdateTime;
    @SerializedName("localPath")
    private String localPath;
    @SerializedName("name")
    private String title;
    @SerializedName("netSpeed")
    private String netSpeed;
    @SerializedName("chooseType")
    private int chooseType;
    @SerializedName("isChoose")
    private int isChoose;
    @SerializedName("lastPercentage")
    private String lastPercentage;
    @SerializedName("parentId")
    private String pageId;
    /**
     * Progress is kept as text and starts at "0" rather than null.
     */
    @SerializedName("percentage")
    private String percentage = "0";
    @SerializedName("size")
    private long size;
    @SerializedName("thumbNail")
    private String imageUrl;
    /**
     * Cached thumbnail base URL, filled lazily by getThumbUrl or set directly; it is not parceled,
     * so an object rebuilt from a Parcel recomputes it on first use.
     */
    private String thumbUrl;
    @SerializedName("transferStatus")
    private int transferStatus;
    @SerializedName("transferType")
    private int transferType;
    @SerializedName("updateTime")
    private long updateTime;
    /**
     * Defaults to Uri.EMPTY rather than null, but the 12-argument constructor and setUri store
     * whatever they are given.
     */
    @SerializedName("uri")
    private Uri uri = Uri.EMPTY;
    @SerializedName("unique")
    private String uniqueId;

    public CloudFileTransEntity() {
    }

    /**
     * Fills the identity, type and transfer fields; createTime, updateTime, progress text and the
     * rest keep their defaults, such as percentage "0".
     */
    public CloudFileTransEntity(String id, String pageId, String title, long size, int fileType, String md5, String bucket, String fileId, int transferType, int transferStatus, String localPath, Uri uri) {
        this.id = id;
        this.pageId = pageId;
        this.title = title;
        this.size = size;
        this.fileType = fileType;
        this.md5 = md5;
        this.bucket = bucket;
        this.fileId = fileId;
        this.transferType = transferType;
        this.transferStatus = transferStatus;
        this.localPath = localPath;
        this.uri = uri;
    }

    /**
     * Minimal record with only id and title set; fileType stays 1, percentage stays "0" and uri
     * stays Uri.EMPTY.
     */
    public CloudFileTransEntity(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering, adding or dropping
     * a read without the matching write shifts every later value onto the wrong field.
     */
    protected CloudFileTransEntity(Parcel parcel) {
        this._id = parcel.readInt();
        this.id = parcel.readString();
        this.pageId = parcel.readString();
        this.title = parcel.readString();
        this.size = parcel.readLong();
        this.fileType = parcel.readInt();
        this.createTime = parcel.readLong();
        this.updateTime = parcel.readLong();
        this.md5 = parcel.readString();
        this.imageUrl = parcel.readString();
        this.bucket = parcel.readString();
        this.fileId = parcel.readString();
        this.transferType = parcel.readInt();
        this.transferStatus = parcel.readInt();
        this.failReason = parcel.readInt();
        this.localPath = parcel.readString();
        // This class's class loader is passed so the nested Uri can be rebuilt from the parcel.
        this.uri = (Uri) parcel.readParcelable(CloudFileTransEntity.class.getClassLoader());
        this.netSpeed = parcel.readString();
        this.percentage = parcel.readString();
        this.chooseType = parcel.readInt();
        this.isChoose = parcel.readInt();
        this.lastPercentage = parcel.readString();
        this.lastUpdateTime = parcel.readLong();
        this.applyId = parcel.readString();
        this.uniqueId = parcel.readString();
        this.failReasonStr = parcel.readString();
    }

    /**
     * Object.clone copies the fields one for one, so the copy shares the same String and Uri
     * references and also inherits the cached thumbUrl.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getApplyId() {
        return this.applyId;
    }

    public String getBucket() {
        return this.bucket;
    }

    public int getChooseType() {
        return this.chooseType;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getFailReason() {
        return this.failReason;
    }

    public String getFailReasonStr() {
        return this.failReasonStr;
    }

    public String getFileId() {
        return this.fileId;
    }

    public int getFileType() {
        return this.fileType;
    }

    public String getGlobalId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public int getIsChoose() {
        return this.isChoose;
    }

    public String getLastPercentage() {
        return this.lastPercentage;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getNetSpeed() {
        return this.netSpeed;
    }

    public String getPageId() {
        return this.pageId;
    }

    public String getPercentage() {
        return this.percentage;
    }

    /**
     * Returns 3 only when fileType equals FileType.VIDEO_TYPE and differs from
     * FileType.IMAGE_TYPE; any other value, including unknown types, falls back to 1.
     */
    public int getServerThumbFileType() {
        int fileType = this.fileType;
        return (fileType == FileType.IMAGE_TYPE || fileType != FileType.VIDEO_TYPE) ? FILE_TYPE_SERVER_IMAGE : FILE_TYPE_SERVER_VIDEO;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Builds the base URL once and caches it in thumbUrl, then appends the requested size as both
     * width and height; with widthHeight 200 the result ends in &w=200&h=200. The cache ignores
     * widthHeight, so calls with different sizes share one base, and later changes to fileId or
     * title do not refresh it unless thumbUrl is cleared through setThumbUrl.
     */
    public String getThumbUrl(int widthHeight) {
        if (TextUtils.isEmpty(this.thumbUrl)) {
            this.thumbUrl = ThumbPictureManager.getThumbUrl(UserMsgManager.getInstance().getLocalRouterMsg(), UserMsgManager.getInstance().getLocalSignature(), this.fileId, this.title, getServerThumbFileType());
        }
        // When the manager yields a null or empty base, that value is returned as is instead of a
        // URL carrying only size parameters.
        if (TextUtils.isEmpty(this.thumbUrl)) {
            return this.thumbUrl;
        }
        return String.format(THUMB_URL_BASE, this.thumbUrl, Integer.valueOf(widthHeight), Integer.valueOf(widthHeight));
    }

    public String getTitle() {
        return this.title;
    }

    public int getTransferStatus() {
        return this.transferStatus;
    }

    public int getTransferType() {
        return this.transferType;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public Uri getUri() {
        return this.uri;
    }

    public int get_id() {
        return this._id;
    }

    /**
     * A record counts as a GIF only when fileType marks it as an image and the MIME type derived
     * from the title is a GIF type.
     */
    public boolean isGif() {
        return isImg() && CloudUtils3.isGifFile(CloudUtils3.getMimeType(this.title));
    }

    public boolean isImg() {
        return FileType.IMAGE_TYPE == this.fileType;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFailReason(int failReason) {
        this.failReason = failReason;
    }

    public void setFailReasonStr(String failReasonStr) {
        this.failReasonStr = failReasonStr;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setGlobalId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsChoose(int isChoose) {
        this.isChoose = isChoose;
    }

    public void setLastPercentage(String lastPercentage) {
        this.lastPercentage = lastPercentage;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNetSpeed(String netSpeed) {
        this.netSpeed = netSpeed;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Overrides the cached base used by getThumbUrl; passing null or an empty string makes the
     * next getThumbUrl call build it again.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Lists every parceled field with its label; thumbUrl is not included.
     */
    @Override
    public String toString() {
        return new StringBuffer("CloudFileTransEntity{").append("_id=").append(this._id).append(", id='").append(this.id).append('\'').append(", pageId='").append(this.pageId).append('\'').append(", title='").append(this.title).append('\'').append(", size=").append(this.size).append(", fileType=").append(this.fileType).append(", createTime=").append(this.createTime).append(", updateTime=").append(this.updateTime).append(", md5='").append(this.md5).append('\'').append(", imageUrl='").append(this.imageUrl).append('\'').append(", bucket='").append(this.bucket).append('\'').append(", fileId='").append(this.fileId).append('\'').append(", transferType=").append(this.transferType).append(", transferStatus=").append(this.transferStatus).append(", failReason=").append(this.failReason).append(", localPath='").append(this.localPath).append('\'').append(", uri='").append(this.uri).append('\'').append(", netSpeed='").append(this.netSpeed).append('\'').append(", percentage='").append(this.percentage).append('\'').append(", chooseType=").append(this.chooseType).append(", isChoose=").append(this.isChoose).append(", lastPercentage=").append(this.lastPercentage).append('\'').append(", lastUpDataTeme=").append(this.lastUpdateTime).append('\'').append(", applyId=").append(this.applyId).append('\'').append(", uniqueId=").append(this.uniqueId).append('\'').append(", failReasonStr=").append(this.failReasonStr).append('\'').append('}').toString();
    }

    /**
     * Writes the 26 fields in the order the Parcel constructor reads them; thumbUrl is not
     * written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this._id);
        parcel.writeString(this.id);
        parcel.writeString(this.pageId);
        parcel.writeString(this.title);
        parcel.writeLong(this.size);
        parcel.writeInt(this.fileType);
        parcel.writeLong(this.createTime);
        parcel.writeLong(this.updateTime);
        parcel.writeString(this.md5);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.bucket);
        parcel.writeString(this.fileId);
        parcel.writeInt(this.transferType);
        parcel.writeInt(this.transferStatus);
        parcel.writeInt(this.failReason);
        parcel.writeString(this.localPath);
        // The Uri goes in as a nested Parcelable with the same flags, matching readParcelable on
        // the reading side.
        parcel.writeParcelable(this.uri, flags);
        parcel.writeString(this.netSpeed);
        parcel.writeString(this.percentage);
        parcel.writeInt(this.chooseType);
        parcel.writeInt(this.isChoose);
        parcel.writeString(this.lastPercentage);
        parcel.writeLong(this.lastUpdateTime);
        parcel.writeString(this.applyId);
        parcel.writeString(this.uniqueId);
        parcel.writeString(this.failReasonStr);
    }
}
