/*
 * Extends File so that listings, parents, and absolute or canonical forms come back as FileWrapper
 * objects. Each FileWrapper gets its type from FileUtils.getFileType when it is constructed. Extra
 * fields carry a list view type and number, plus a root-storage flag, for callers that display
 * files.
 */
package com.nearme.clouddisk.module.filemanager.common;

import common.util.file.name.ExtensionHelper;

import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 文件包装类
 */
public class FileWrapper extends File {

    private static final String TAG = "FileWrapper";
    /**
     * view type of a related file.
     */
    public static final byte TYPE_RELATED_FILE = 102;

    /**
     * view type of a header of the files list.
     */
    public static final byte TYPE_FILE_LIST_HEADER = 101;

    /**
     * Computed once in the constructor; it does not follow later changes on disk.
     */
    private int mType;
    private boolean mRootStoragePath;
    /**
     * Set only by the three-argument constructor; the other constructors leave it and mViewTypeNum
     * at 0.
     */
    private byte mViewType;
    private int mViewTypeNum;

    @Override
    public FileWrapper[] listFiles() {
        // Returns null, as File does, when the path cannot be listed. Each name becomes a wrapper,
        // so each one costs a type lookup.
        String[] items = list();
        if (items == null) {
            return null;
        }
        FileWrapper[] results = new FileWrapper[items.length];
        for (int i = 0, length = results.length; i < length; i++) {
            results[i] = new FileWrapper(this, items[i]);
        }
        return results;
    }

    @Override
    public FileWrapper[] listFiles(FileFilter fileFilter) {
        String[] items = list();
        if (items == null) {
            return null;
        }
        ArrayList<FileWrapper> results = new ArrayList<>();
        for (int i = 0; i < items.length; ++i) {
            // Built as a FileWrapper before filtering so the filter sees the subclass and the cast
            // below holds.
            File file = new FileWrapper(this, items[i]);
            if (fileFilter == null || fileFilter.accept(file)) {
                results.add((FileWrapper) file);
            }
        }
        return results.toArray(new FileWrapper[results.size()]);
    }

    @Override
    public FileWrapper[] listFiles(FilenameFilter filenameFilter) {
        String[] items = list();
        if (items == null) {
            return null;
        }
        ArrayList<FileWrapper> results = new ArrayList<>();
        for (int i = 0; i < items.length; ++i) {
            String filename = items[i];
            // The filter sees only the name, so wrappers and their type lookups are made only for
            // accepted names.
            if (filenameFilter == null || filenameFilter.accept(this, filename)) {
                results.add(new FileWrapper(this, filename));
            }
        }
        return results.toArray(new FileWrapper[results.size()]);
    }

    @Override
    public FileWrapper getAbsoluteFile() {
        return new FileWrapper(this.getAbsolutePath());
    }

    @Override
    public FileWrapper getCanonicalFile() throws IOException {
        return new FileWrapper(getCanonicalPath());
    }

    private void innerGetType() {
        mType = FileUtils.getFileType(this);
    }

    public FileWrapper(String dirPath) {
        super(dirPath);
        mRootStoragePath = false;
        innerGetType();
    }

    public FileWrapper(String dirPath, byte viewType, int viewTypeNum) {
        super(dirPath);
        mRootStoragePath = false;
        mViewType = viewType;
        mViewTypeNum = viewTypeNum;
        innerGetType();
    }

    public FileWrapper(File dir, String fileName) {
        super(dir, fileName);
        mRootStoragePath = false;
        innerGetType();
    }

    public FileWrapper(String dirPath, String fileName) {
        super(dirPath, fileName);
        mRootStoragePath = false;
        innerGetType();
    }

    /**
     * Goes through the absolute path, so a relative File becomes absolute.
     */
    public FileWrapper(File dir) {
        this(dir.getAbsolutePath());
    }

    @Override
    public FileWrapper getParentFile() {
        String parentPath = getParent();
        // Rebuilt from the parent's path string, so the view type and root flag are not carried
        // over.
        return parentPath == null ? null : new FileWrapper(parentPath);
    }

    /**
     * When hiddenable is true, names starting with a dot are skipped; when false, all names are
     * kept. Returns null when the directory cannot be listed.
     */
    public ArrayList<FileWrapper> listArrayFiles(boolean hiddenable) {
        String[] names = list();
        if (names == null) {
            LogUtil2.verbose(TAG, "file system can not fetch data");
            return null;
        }
        int count = names.length;
        ArrayList<FileWrapper> results = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (!hiddenable || !names[i].startsWith(".")) {
                results.add(new FileWrapper(this, names[i]));
            }
        }
        return results;
    }

    public int getType() {
        return mType;
    }


    public String getBaseNameWithExt() {
        return ExtensionHelper.getFileName(getAbsolutePath());
    }

    public byte getViewType() {
        return mViewType;
    }

    public int getViewTypeNum() {
        return mViewTypeNum;
    }

    public boolean getRootStorageFlag() {
        return mRootStoragePath;
    }

    public void setRootStorageFlag(boolean root) {
        this.mRootStoragePath = root;
    }

}
