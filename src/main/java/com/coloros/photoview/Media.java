/*
 * Wraps one photo, video or audio item for a viewer and carries it between Android components as a
 * Parcelable. It is built either from a shared-album entity, which fixes an original path and a
 * fallback cache path, or from a Parcel written by writeToParcel. getFile, getUri and
 * findLocalFile then resolve the item to a real file or Uri by trying those stored locations in
 * turn. Identity rests only on path, so two items with the same path are equal whatever their
 * other fields hold.
 */
package com.coloros.photoview;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareDownloadManager;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import app.upload.crypto.FileUtil;

import java.io.File;
import java.util.Objects;

public class Media implements Parcelable {
    private String path = null;
    /**
     * -1 marks an unset time; size uses the same marker.
     */
    private long time = -1;
    /**
     * With this default, isImage and isAudio both return false until a real type is set.
     */
    private String mimeType = "unknown/unknown";
    private int type = 0;
    private String uri = null;
    private long size = -1;
    private String name;
    private String localPath;
    private String fileKey;
    private double latitude;
    private double longitude;

    public Media() {}

    /**
     * 获取名称
     *
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取时间
     *
     * @return 时间
     */
    public Long getTime() {
        // The primitive is boxed, so callers get -1L rather than null when no time was set.
        return time;
    }

    /**
     * 获取本地文件，首先判断path，如果该文件不存在，则判断localPath，都不存在，方法返回null
     *
     * @return 本地文件
     */
    public File getFile() {
        // localPath is tried only inside this branch, so a null path returns null even when
        // localPath names an existing file.
        if (path != null) {
            File localSrc = new File(path);
            if (localSrc.exists()) {
                return localSrc;
            }
            if (!TextUtils.isEmpty(localPath)) {
                localSrc = new File(localPath);
                if (localSrc.exists()) {
                    return localSrc;
                }
            }
        }
        return null;
    }

    /**
     * 获取纬度
     *
     * @return 纬度
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 获取经度
     *
     * @return 经度
     */
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Media) {
            Media m = (Media) o;
            // Matches hashCode, which also uses path alone; two items with null paths are
            // therefore equal.
            return Objects.equals(getPath(), m.getPath());
        }
        // For any non-Media argument this is Object identity, which cannot match here, so the
        // result is false.
        return super.equals(o);
    }

    /**
     * 获取类型
     *
     * @return 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取路径
     *
     * @return 路径
     */
    public String getPath() {
        return path;
    }

    public Uri getUri() {
        Uri ur = null;
        // A stored uri string wins and is parsed without checking that anything exists behind it.
        if (!TextUtils.isEmpty(uri)) {
            ur = Uri.parse(uri);
        } else {
            // Unlike getFile, a null or empty path still lets localPath be tried. Example: path
            // empty and localPath names an existing file gives a file Uri for localPath.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                ur = Uri.fromFile(new File(path));
            } else if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                ur = Uri.fromFile(new File(localPath));
            }
        }
        return ur;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    /**
     * 获取本地文件，如果未发现记录中的path对文件进行遍历搜索：
     * 如果存在返回File，不存在返回null
     *
     * @return 本地文件
     */
    public File findLocalFile() {
        if (path != null) {
            File localPath = new File(path);
            if (localPath.exists()) {
                return localPath;
            }
            // 如果path不存在，那么尝试查找包含fileKey字段的文件名进行匹配
            File targetDir = new File(ShareDownloadManager.SHARE_DIR);
            String targetName = null;
            if (targetDir.exists()) {
                File[] fileArray = targetDir.listFiles();
                if (fileArray == null || fileArray.length == 0) {
                    // 空目录的情况，同样返回空
                    LogUtil2.error("Media", "empty directory!");
                } else {
                    // The first listed name containing fileKey is taken; listFiles gives no set
                    // order, so if several names match, which one wins is not fixed.
                    for (File file : fileArray) {
                        String fileName = file.getName();
                        // With an empty fileKey nothing can match, so the scan ends with
                        // targetName null.
                        if (!TextUtils.isEmpty(fileKey)
                                && !TextUtils.isEmpty(fileName)
                                && fileName.contains(fileKey)) {
                            targetName = file.getAbsolutePath();
                            break;
                        }
                    }
                    if (targetName == null) {
                        LogUtil2.error("Media", "directory absent!");
                    }
                }
            } else {
                LogUtil2.error("Media", "directory absent!");
            }
            return targetName == null ? null : new File(targetName);
        } else {
            return null;
        }
    }

    /**
     * 判断mimeType是否为图片类型
     *
     * @return 是否为图片
     */
    public boolean isImage() {
        // A prefix test, so "image/gif" counts as an image as well as passing isGif.
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * 判断mimeType是否为视频类型
     *
     * @return 是否为视频
     */
    public boolean isVideo() {
        return CloudUtils3.isVideoMimeType(mimeType);
    }

    /**
     * 判断mimeType是否为GIF图片
     *
     * @return 是否为GIF
     */
    public boolean isGif() {
        return CloudUtils3.isGifFile(mimeType);
    }

    /**
     * 判断mimeType是否为音频类型
     *
     * @return 是否为音频
     */
    public boolean isAudio() {
        return mimeType != null && mimeType.startsWith("audio");
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These nine fields go into the parcel, in this order, and the Parcel constructor must
        // read them back in the same order. The coordinates are not written.
        dest.writeString(this.path);
        dest.writeLong(this.time);
        dest.writeString(this.mimeType);
        dest.writeInt(this.type);
        dest.writeString(this.uri);
        dest.writeLong(this.size);
        dest.writeString(this.name);
        dest.writeString(this.localPath);
        dest.writeString(this.fileKey);
    }

    @Deprecated
    public boolean setType(int type) {
        this.type = type;
        // Always returns true; the result carries no information.
        return true;
    }

    /**
     * 构造器
     *
     * @param entity SharedImageEntity 共享图片实体
     */
    public Media(SharedImageEntity entity) {
        String entityName = entity.getLocalPath();
        name = entityName;
        String cacheName = entityName;
        // When the entity's file is missing, the cache path is built from its file id and written
        // back into the entity, so the caller's entity is changed too.
        if (!FileUtil.exists(entityName)) {
            cacheName =
                    ShareGallerySyncManager.getInstance()
                            .buildCachePath(entity.getFileId(), entity.getLocalPath());
            entity.setLocalPath(cacheName);
            // The display name then comes from the entity's file name instead of its path.
            name = entity.getFileName();
        }
        // path keeps the entity's original local path even when that file is missing; localPath
        // then holds the cache path that getFile and getUri fall back to.
        this.path = entityName;
        this.localPath = cacheName;
        this.time = entity.getDateTaken();
        // The type is read from the original path, not from the cache path, so it follows the
        // original file's name.
        this.mimeType = CloudUtils3.getMimeType(this.path);
        this.fileKey = entity.getFileKey();
        this.latitude = entity.getLatitude();
        this.longitude = entity.getLongitude();
    }

    /**
     * Reads in exactly the order writeToParcel writes; the coordinates stay 0.
     */
    protected Media(Parcel in) {
        this.path = in.readString();
        this.time = in.readLong();
        this.mimeType = in.readString();
        this.type = in.readInt();
        this.uri = in.readString();
        this.size = in.readLong();
        this.name = in.readString();
        this.localPath = in.readString();
        this.fileKey = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when it unparcels a Media.
     */
    public static final Creator<Media> CREATOR = new MediaParcelCreator();

}
