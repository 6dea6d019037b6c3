/*
 * Keeps the stack of directories a file browser has entered, with the most recent entry at the
 * head of the LinkedList, since push, poll and peek all work on the head. The constructor resolves
 * the storage roots through OppoEnvironment into static fields shared by every instance. It
 * derives a common top-level root from the internal path's first segment and seeds the stack with
 * that root when an SD card or OTG root exists, or with the internal root otherwise. pushTo
 * rebuilds the whole stack for a given path, and setTopPath trims it back to a chosen entry.
 * PathInfo carries each entry's path, name, list position and Y offset.
 */
package com.nearme.clouddisk.module.filemanager.common;

import text.LogHelper;
import common.util.file.name.ExtensionHelper;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class PathHelper {
    public static final int STORAGE_EXTERNAL = 1;
    public static final int STORAGE_INTERNAL = 0;
    public static final int STORAGE_OTG = 2;
    private static final String TAG = "PathHelper";
    /**
     * These static roots are overwritten by every constructor call, so the most recently built
     * instance decides them for all instances.
     */
    public static String sRootExternalPath;
    public static String sRootInternalPath;
    private static List<String> sRootOtgPath;
    public static String sRootPath;
    private LinkedList<PathInfo> mPathStack = new LinkedList<>();
    private WeakReference<Context> mContextRefrence;
    private String mRootPath;
    private PathInfo mRootPathInfo;

    public PathHelper(Context context) {
        this.mContextRefrence = new WeakReference<>(context);
        sRootExternalPath = OppoEnvironment.getExternalSdPath(this.mContextRefrence.get());
        sRootInternalPath = OppoEnvironment.getInternalSdPath(this.mContextRefrence.get());
        sRootOtgPath = OppoEnvironment.getOTGPath(this.mContextRefrence.get());
        if (sRootInternalPath != null) {
            LogHelper.logMessage(LogHelper.newMessage("ROOT_INTERNAL_PATH = "), sRootInternalPath, TAG);
            // Example: "/storage/emulated/0" becomes "storage/emulated/0", whose first segment
            // gives sRootPath "/storage". This needs at least two segments. A null internal path
            // leaves sRootPath as an earlier instance set it.
            String substring = sRootInternalPath.substring(1);
            sRootPath = LogHelper.newMessage("/").append(substring.substring(0, substring.indexOf("/"))).toString();
        }
        this.mRootPath = sRootPath;
        // With an SD card or OTG present, the stack starts at the shared parent so every volume
        // lies below it. Otherwise it starts at the internal root itself.
        if (!TextUtils.isEmpty(sRootExternalPath) || (sRootOtgPath != null && sRootOtgPath.size() != 0)) {
            this.mRootPathInfo = new PathInfo(this.mRootPath);
            this.mPathStack.push(this.mRootPathInfo);
            return;
        }
        this.mRootPathInfo = new PathInfo(sRootInternalPath);
        this.mRootPath = sRootInternalPath;
        this.mPathStack.push(this.mRootPathInfo);
    }

    private static void validatePath(String path) throws NullPointerException {
        if (path == null) {
            throw new NullPointerException("path is null!");
        }
    }

    public int getCount() {
        return this.mPathStack.size();
    }

    public String getExternalPath() {
        return sRootExternalPath;
    }

    public String getInternalPath() {
        return sRootInternalPath;
    }

    /**
     * Index 0 is the most recent entry; an out-of-range index gives null.
     */
    public PathInfo getPath(int i) {
        int size = this.mPathStack.size();
        if (i < 0 || i >= size) {
            return null;
        }
        return this.mPathStack.get(i);
    }

    public int getPathLeft() {
        return this.mPathStack.size();
    }

    public String getRootPath() {
        // Makes the same single-storage choice as isSingleSdcard, but from the cached statics
        // instead of asking OppoEnvironment again.
        return (TextUtils.isEmpty(sRootExternalPath) && (sRootOtgPath == null || sRootOtgPath.size() == 0)) ? sRootInternalPath : this.mRootPath;
    }

    public PathInfo getRootPathInfo() {
        return this.mRootPathInfo;
    }

    /**
     * The head is missing only after pop has emptied the stack; the root entry then stands in.
     */
    public PathInfo getTopPathInfo() {
        PathInfo peek = this.mPathStack.peek();
        return peek == null ? getRootPathInfo() : peek;
    }

    public boolean hasUp() {
        // True only when there is at least one entry above the bottom one.
        return this.mPathStack.size() + -1 > 0;
    }

    public boolean isAtExternalSD(String path) {
        validatePath(path);
        // The appended separator keeps the root itself and look-alike siblings out. Example: root
        // "/storage/sdcard1" does not match "/storage/sdcard10/a", and the root path alone gives
        // false.
        return sRootExternalPath != null && path.startsWith(new StringBuilder(String.valueOf(sRootExternalPath)).append(File.separator).toString());
    }

    public boolean isAtInternalSD(String path) {
        validatePath(path);
        return sRootInternalPath != null && path.startsWith(new StringBuilder(String.valueOf(sRootInternalPath)).append(File.separator).toString());
    }

    public boolean isRootExternalPath(String path) {
        validatePath(path);
        // The comparison ignores case, and a null root gives false.
        return path.equalsIgnoreCase(sRootExternalPath);
    }

    public boolean isRootInternalPath(String path) {
        validatePath(path);
        return path.equalsIgnoreCase(sRootInternalPath);
    }

    public boolean isRootPath(String path) {
        validatePath(path);
        // isSingleSdcard asks OppoEnvironment again and then picks the internal root or the shared
        // root. The chosen static must be non-null.
        return isSingleSdcard() ? sRootInternalPath.equalsIgnoreCase(path) : sRootPath.equalsIgnoreCase(path);
    }

    public boolean isSingleSdcard() {
        String externalSdPath = OppoEnvironment.getExternalSdPath(this.mContextRefrence.get());
        List<String> otgPath = OppoEnvironment.getOTGPath(this.mContextRefrence.get());
        return TextUtils.isEmpty(externalSdPath) && (otgPath == null || otgPath.size() <= 0);
    }

    public PathInfo pop() {
        // When the stack is empty, the root entry is returned and the stack stays unchanged.
        PathInfo poll = this.mPathStack.poll();
        return poll == null ? this.mRootPathInfo : poll;
    }

    /**
     * The new entry's position and Y are copied into the current top before pushing, so the entry
     * being left keeps them. Returns the new depth.
     */
    public int push(PathInfo pathInfo) {
        if (pathInfo != null) {
            PathInfo peek = this.mPathStack.peek();
            if (peek != null) {
                peek.setPosition(pathInfo.getPosition());
                peek.setY(pathInfo.getY());
            }
            this.mPathStack.push(pathInfo);
        }
        return this.mPathStack.size();
    }

    public void pushTo(String path) {
        // A path outside mRootPath is ignored, and the root itself yields a one-entry stack.
        if (!path.startsWith(this.mRootPath) || isRootPath(path)) {
            if (isRootPath(path)) {
                this.mPathStack.clear();
                this.mPathStack.addLast(new PathInfo(path));
                return;
            }
            return;
        }
        this.mPathStack.clear();
        this.mPathStack.addLast(new PathInfo(path));
        // A volume root gets exactly two entries: itself and mRootPath.
        if (isRootExternalPath(path) || isRootInternalPath(path)) {
            this.mPathStack.addLast(new PathInfo(this.mRootPath));
            return;
        }
        // Example with mRootPath "/storage": "/storage/emulated/0/DCIM/a" gives [.../DCIM/a,
        // .../DCIM, /storage/emulated/0, /storage], skipping "/storage/emulated".
        File parentFile = new File(path).getParentFile();
        if (parentFile == null) {
            return;
        }
        boolean reachedNull = false;
        while (!isRootPath(parentFile.getAbsolutePath())) {
            this.mPathStack.addLast(new PathInfo(parentFile.getAbsolutePath()));
            // After a volume root the walk jumps straight to mRootPath instead of stepping through
            // the directories between them.
            if (isRootExternalPath(parentFile.getAbsolutePath()) || isRootInternalPath(parentFile.getAbsolutePath())) {
                if (isRootPath(parentFile.getAbsolutePath())) {
                    break;
                }
                parentFile = new File(this.mRootPath);
            } else {
                parentFile = parentFile.getParentFile();
            }
            // A null parent means the walk ran past the filesystem top without meeting the root,
            // so no root entry is appended.
            if (parentFile == null) {
                reachedNull = true;
                break;
            }
        }
        if (!reachedNull && isRootPath(parentFile.getAbsolutePath())) {
            this.mPathStack.addLast(new PathInfo(parentFile.getAbsolutePath()));
        }
    }

    /**
     * Drops the first i entries so the entry that was at index i becomes the top, and returns it.
     * Example: with four entries, i=2 removes two and returns the former index 2. Passing -1 or an
     * index past the end gives null, and other negative values remove nothing.
     */
    public PathInfo setTopPath(int i) {
        int size = this.mPathStack.size();
        if (i == -1 || i >= size) {
            return null;
        }
        while (true) {
            int current = i;
            i = current - 1;
            if (current <= 0) {
                return this.mPathStack.getFirst();
            }
            this.mPathStack.remove(0);
        }
    }

    /**
     * Equality and hashCode use only the path, so two entries differing only in position or Y are
     * equal.
     */
    public static class PathInfo {
        private String mName;
        private String mPath;
        private int mPosition;
        private int mY = 0;

        public PathInfo(String path) {
            this.mPath = path;
            this.mName = ExtensionHelper.extractName(this.mPath);
        }

        public PathInfo(String path, int position, int y) {
            this(path);
            this.mPosition = position;
            this.mY = y;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || PathInfo.class != obj.getClass()) {
                return false;
            }
            PathInfo pathInfo = (PathInfo) obj;
            if (this.mPath == null) {
                if (pathInfo.mPath != null) {
                    return false;
                }
            } else if (!this.mPath.equals(pathInfo.mPath)) {
                return false;
            }
            return true;
        }

        public String getName() {
            return this.mName;
        }

        public String getPath() {
            return this.mPath;
        }

        public int getPosition() {
            return this.mPosition;
        }

        public int getY() {
            return this.mY;
        }

        @Override
        public int hashCode() {
            // Gives (hash+31)*31, which stays consistent with equals; a null path gives 961.
            return ((this.mPath == null ? 0 : this.mPath.hashCode()) + 31) * 31;
        }

        /**
         * Recomputes the name so it stays in step with the path.
         */
        public void setPath(String path) {
            this.mPath = path;
            this.mName = ExtensionHelper.extractName(this.mPath);
        }

        public void setPosition(int i) {
            this.mPosition = i;
        }

        public void setY(int i) {
            this.mY = i;
        }
    }
}
