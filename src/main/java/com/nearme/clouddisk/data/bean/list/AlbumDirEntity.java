/*
 * Models one gallery album folder: its display name, path, cover image path, the image files it
 * holds and a separate set of selected files. Files are added one at a time with addImageFile and
 * addSelectedFile, and the two collections are independent, so adding a selected file does not add
 * it to the children. The getters return the live list and set, so any change a caller makes is
 * seen by this object.
 */
package com.nearme.clouddisk.data.bean.list;

import android.net.Uri;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.nearme.clouddisk.module.gallery3d.GallerySpecifiedManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AlbumDirEntity {
    private final List<ImageFile> mChildFiles = new ArrayList<>();
    /**
     * A HashSet, so adding the same ImageFile twice keeps one entry, judged by ImageFile's equals
     * and hashCode.
     */
    private final HashSet<ImageFile> mSelectedFiles = new HashSet<>();

    private String mAlbumDirName;
    private String mDirImagePath;
    private String mAlbumDirPath;

    /**
     * The stored name comes from GallerySpecifiedManager.getNoteName given the path and the raw
     * name, so it can differ from name; the path is kept as given.
     */
    public AlbumDirEntity(String name, String path) {
        mAlbumDirName = GallerySpecifiedManager.getInstance().getNoteName(path, name);
        mAlbumDirPath = path;
    }

    public void addImageFile(ImageFile file) {
        mChildFiles.add(file);
    }

    public void addSelectedFile(ImageFile file) {
        mSelectedFiles.add(file);
    }

    /**
     * Uses the first file added as the folder's cover; returns null when no files have been added.
     */
    public Uri getFirstItemUri() {
        if (CloudUtils.isEmpty(mChildFiles)) {
            return null;
        }
        ImageFile file = mChildFiles.get(0);
        return file.getUri();
    }

    public String getAlbumDirName() {
        return mAlbumDirName;
    }

    public int getDirImgSize() {
        if (CloudUtils.isEmpty(mChildFiles)) {
            return 0;
        }
        return mChildFiles.size();
    }

    public void setAlbumDirName(String name) {
        mAlbumDirName = name;
    }

    public List<ImageFile> getChildFiles() {
        return mChildFiles;
    }

    public String getDirImagePath() {
        return mDirImagePath;
    }

    public void setDirImagePath(String path) {
        mDirImagePath = path;
    }

    public String getAlbumDirPath() {
        return mAlbumDirPath;
    }

    /**
     * Changes only the stored path; the display name worked out from the old path in the
     * constructor stays as it was.
     */
    public void setAlbumDirPath(String mAlbumDirPath) {
        this.mAlbumDirPath = mAlbumDirPath;
    }

    public HashSet<ImageFile> getSelectedFiles() {
        return mSelectedFiles;
    }
}
