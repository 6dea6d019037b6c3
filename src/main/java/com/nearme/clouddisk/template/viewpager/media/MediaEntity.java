/*
 * Holds one media item for a pager. It is built from a local gallery ImageFile, a cloud file
 * entity or a transfer entity, and it can travel as a Parcelable. Each source fills a different
 * subset of fields; any field it does not set keeps its default. The type checks read only the
 * MIME type, which the cloud constructors derive from the title.
 */
package com.nearme.clouddisk.template.viewpager.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.util.CloudUtils3;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;

public class MediaEntity implements Parcelable {

    private static final String TAG = "MediaEntity";

    private String mId;

    private String mTitle;

    private String mUrl = null;

    private String mLocalPath = null;

    private Uri mUri = null;

    private String mDownloadUrl = null;

    /**
     * Non-null default so the type checks work on an entity whose MIME type was never set; it
     * matches neither image, video nor GIF by the prefix rule.
     */
    private String mMimeType = "unknown/unknown";

    /**
     * -1 marks a date or size that was never set, as on an entity made with the no-argument
     * constructor.
     */
    private long mDateModified = -1;

    private long mSize = -1;

    private String mMd5;

    private double mLatitude;

    private double mLongitude;

    private boolean mIsSelected;

    public MediaEntity() {

    }

    public long getDateModified() {
        return mDateModified;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getSize() {
        return mSize;
    }

    public String getTitle() {
        return mTitle;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isBmp() {
        return CloudUtils3.isBmpFile(mMimeType);
    }

    public boolean isGif() {
        return CloudUtils3.isGifFile(mMimeType);
    }

    /**
     * This is a null-safe prefix check: for example "image/jpeg" gives true, while null or
     * "unknown/unknown" gives false.
     */
    public boolean isImage() {
        return mMimeType != null && mMimeType.startsWith("image");
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isVideo() {
        return CloudUtils3.isVideoMimeType(mMimeType);
    }

    public void setDateModified(long dateModified) {
        mDateModified = dateModified;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly, including size coming after the
     * coordinates; reordering either side shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeString(mLocalPath);
        dest.writeParcelable(mUri, flags);
        dest.writeString(mDownloadUrl);
        dest.writeString(mMimeType);
        dest.writeLong(mDateModified);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeLong(mSize);
        dest.writeString(mMd5);
        // A boolean is written as one byte, 1 or 0, and read back as "not zero".
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
    }

    public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel in) {
            return new MediaEntity(in);
        }

        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };

    /**
     * A local file uses its original data path as both the local path and the URL, and keeps its
     * URI and coordinates. Download URL and selection keep their defaults.
     */
    public MediaEntity(ImageFile imageFile) {
        mId = String.valueOf(imageFile.mId);

        mTitle = imageFile.mTitle;

        mLocalPath = imageFile.mOriginalData;

        mUrl = imageFile.mOriginalData;

        mUri = imageFile.getUri();

        mMimeType = imageFile.mMimeType;

        mDateModified = imageFile.mDateModify;

        mLatitude = imageFile.mLatitude;
        mLongitude = imageFile.mLongitude;

        mSize = imageFile.mSize;

        mMd5 = imageFile.mMd5;

    }

    /**
     * The URL is the thumbnail link at the large picture size, and the MIME type is guessed from
     * the title. Local path, URI and download URL stay null, and the coordinates stay 0.0.
     */
    public MediaEntity(CloudFileEntity fileEntity) {
        mId = fileEntity.getId();

        mTitle = fileEntity.getTitle();

        mUrl = fileEntity.getThumbUrl(ThumbPictureManager.DEAFAULT_LARGE_PICTURE_SIZE);

        mMimeType = CloudUtils3.getMimeType(mTitle);

        mDateModified = fileEntity.getUpdateTime();

        mSize = fileEntity.getSize();

        mMd5 = fileEntity.getMd5();
    }

    /**
     * Same as the cloud-file constructor, except that the id is the global id and the URL is the
     * one the caller passes in.
     */
    public MediaEntity(CloudFileTransEntity transEntity, String oldUrl) {
        mId = transEntity.getGlobalId();

        mTitle = transEntity.getTitle();

        mUrl = oldUrl;

        mMimeType = CloudUtils3.getMimeType(mTitle);

        mDateModified = transEntity.getUpdateTime();

        mSize = transEntity.getSize();

        mMd5 = transEntity.getMd5();

    }

    protected MediaEntity(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mUrl = in.readString();
        mLocalPath = in.readString();
        // The class loader is passed so the Uri can be rebuilt from the parcel.
        mUri = in.readParcelable(MediaEntity.class.getClassLoader());
        mDownloadUrl = in.readString();
        mMimeType = in.readString();
        mDateModified = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mSize = in.readLong();
        mMd5 = in.readString();
        mIsSelected = in.readByte() != 0;
    }

}
