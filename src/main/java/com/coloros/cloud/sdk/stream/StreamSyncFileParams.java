/*
 * Describes one file in a stream sync transfer and carries it between processes as a Parcelable.
 * Nine fields cross the parcel: writeToParcel writes them and the Parcel constructor reads them
 * back in the same order. The apply id, the content uris, the HTTP code and the sync type stay in
 * the local object, so a copy made by CREATOR has them null or 0. Several accessors read or write
 * the same field under a second name, so a change made through one shows through all of them.
 */
package com.coloros.cloud.sdk.stream;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 代表每次流式同步文件的信息
 */
public class StreamSyncFileParams implements Parcelable {

    /**
     * 流式同步的模块名称
     */
    private String mModuleName;

    /**
     * 流式同步的文件的路径
     */
    private String mFilePath;


    /**
     * 流式同步的文件的缓存路径
     */
    private String mCachePath;


    /**
     * 流式同步的文件的size
     */
    private long mSize = 0;


    /**
     * 流式同步的文件的MD5
     */
    private String mFileMD5;


    /**
     * 流式同步的文件ID
     */
    private String mFileId;


    /**
     * 流式同步的文件的优先级
     */
    private int mPriority = -1;

    /**
     * 流式同步的同步结果
     */
    private int mResult = 0;

    /**
     * 流式同步的扩展字段
     */
    private String mExtraInfo;

    /*
     * The fields below are used inside this process only (the cloud disk's transfers). They are
     * not written to the parcel, so the parcel stays as the SDK's clients know it.
     */
    private String mApplyId;

    /**
     * Set only by the twelve-argument constructor or by setUri; getFileUri reads it.
     */
    private Uri mFileUri;

    /**
     * Only the twelve-argument constructor sets this; there is no setter.
     */
    private Uri mCacheUri;

    /**
     * Stays 0 until setHttpCode is called, since no constructor sets it.
     */
    private int mHttpCode;

    /**
     * Like mHttpCode, this is set only through setSyncType and is 0 otherwise.
     */
    private int mSyncType;

    public String getCachePath() {
        return mCachePath;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileMD5() {
        return mFileMD5;
    }


    public int getPriority() {
        return mPriority;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public void setCachePath(String cachePath) {
        mCachePath = cachePath;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getResult() {
        return mResult;
    }

    public void setResult(int reuslt) {
        mResult = reuslt;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setFileMD5(String fileMD5) {
        mFileMD5 = fileMD5;
    }

    /**
     * 0 says the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is the wire format: module, path, cache path, size, id, priority, result,
        // extra info, then MD5. The Parcel constructor must read in exactly this order. Here the
        // MD5 comes last, although it comes before extra info in the constructor's arguments.
        parcel.writeString(mModuleName);
        parcel.writeString(mFilePath);
        parcel.writeString(mCachePath);
        parcel.writeLong(mSize);
        parcel.writeString(mFileId);
        parcel.writeInt(mPriority);
        parcel.writeInt(mResult);
        parcel.writeString(mExtraInfo);
        parcel.writeString(mFileMD5);
    }

    /**
     * Reads the nine parcelled fields back in writeToParcel's order; a mismatch would shift every
     * later value into the wrong field.
     */
    protected StreamSyncFileParams(Parcel in) {
        mModuleName = in.readString();
        mFilePath = in.readString();
        mCachePath = in.readString();
        mSize = in.readLong();
        mFileId = in.readString();
        mPriority = in.readInt();
        mResult = in.readInt();
        mExtraInfo = in.readString();
        mFileMD5 = in.readString();
    }

    public StreamSyncFileParams(String moduleName, String filePath, String cachePath, long size, String fileId, int priority, int result,
                                String fileMD5,String extraInfo) {
        mModuleName = moduleName;
        mFilePath = filePath;
        mCachePath = cachePath;
        mSize = size;
        mFileId = fileId;
        mPriority = priority;
        mResult = result;
        mFileMD5 = fileMD5;
        mExtraInfo=extraInfo;
    }

    /**
     * The cloud disk's form: the nine values above plus the apply id and the content uris of the
     * file and of its cache copy.
     */
    public StreamSyncFileParams(String moduleName, String filePath, String cachePath, long size, String fileId, int priority, int result,
                                String fileMD5, String extraInfo, String applyId, Uri fileUri, Uri cacheUri) {
        // Delegates the nine shared fields first, then sets the three values that only this form
        // takes.
        this(moduleName, filePath, cachePath, size, fileId, priority, result, fileMD5, extraInfo);
        mApplyId = applyId;
        mFileUri = fileUri;
        mCacheUri = cacheUri;
    }

    /*
     * Names the cloud disk code reads the same fields by.
     */
    public String getModule() {
        return mModuleName;
    }

    /**
     * Writes the same field as setModuleName, so getModuleName, getCategory and getUserId all see
     * the change.
     */
    public void setModule(String module) {
        mModuleName = module;
    }

    /**
     * The module again: the cloud disk keys hosts, cache folders and records by it.
     */
    public String getCategory() {
        return mModuleName;
    }

    /**
     * Returns the module name, not a separate user value.
     */
    public String getUserId() {
        return mModuleName;
    }

    public String getMd5() {
        return mFileMD5;
    }

    public void setMd5(String md5) {
        mFileMD5 = md5;
    }

    public String getLocalPath() {
        return mFilePath;
    }

    public String getTempPath() {
        return mCachePath;
    }

    public long getFileSize() {
        return mSize;
    }

    public long getTotalBytes() {
        return mSize;
    }

    /**
     * Shares mSize with setSize, so getSize, getFileSize and getTotalBytes all return this value.
     */
    public void setTotalBytes(long totalBytes) {
        mSize = totalBytes;
    }

    /**
     * Same value as getResult, so a setResult call shows here too.
     */
    public int getResultCode() {
        return mResult;
    }

    public String getApplyId() {
        return mApplyId;
    }

    public Uri getFileUri() {
        return mFileUri;
    }

    /**
     * The content uri of the file itself.
     */
    public void setUri(Uri uri) {
        mFileUri = uri;
    }

    public Uri getCacheUri() {
        return mCacheUri;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    public int getSyncType() {
        return mSyncType;
    }

    public void setSyncType(int syncType) {
        mSyncType = syncType;
    }

    /**
     * The Parcelable framework finds this by the field name CREATOR. createFromParcel goes through
     * the Parcel constructor, so only the nine parcelled fields survive.
     */
    public static final Parcelable.Creator<StreamSyncFileParams> CREATOR = new Parcelable.Creator<StreamSyncFileParams>() {
        @Override
        public StreamSyncFileParams createFromParcel(Parcel in) {
            return new StreamSyncFileParams(in);
        }

        @Override
        public StreamSyncFileParams[] newArray(int size) {
            // Returns an array of the given length with every slot null.
            return new StreamSyncFileParams[size];
        }
    };
}
