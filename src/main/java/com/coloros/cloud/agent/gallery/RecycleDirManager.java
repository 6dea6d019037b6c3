/*
 * Hands out recycle directories under a parent path and supplies file-copy helpers. Each directory
 * is capped at 500 entries. acquireDir uses one counted slot per call; when no slots are left,
 * selectRecycleDir scans recycle_N subdirectories from the cached index until it finds one with
 * room. copyFile checks its arguments and can pick a numbered name when the destination exists. It
 * then calls doCopyFile, which writes a .temp file through channels, checks its length and renames
 * it into place. The instance lock guards the directory-selection state.
 */
package com.coloros.cloud.agent.gallery;

import com.coloros.cloud.util.LogUtil2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RecycleDirManager {
    private static final String TAG = "i";
    /**
     * Absolute path of the chosen directory; null until the first acquireDir call.
     */
    private String mCurrentDir;
    /**
     * Free slots counted when mCurrentDir was chosen, minus those handed out since; zero or below
     * triggers a new selection.
     */
    private int mLeftCnt = 0;
    /**
     * Index N of the recycle_N directory where the next scan starts.
     */
    private int mCachedCnt = 0;
    private final String mParent;

    public RecycleDirManager(String parent) {
        mParent = parent;
    }

    /**
     * Returns true when dir already is a directory or mkdirs succeeds. A plain file at that path
     * is deleted first; if that delete fails, mkdirs returns false.
     */
    public static boolean ensureMakeDirectory(File dir) {
        boolean isDir = true;
        if (!dir.exists()) {
            isDir = dir.mkdirs();
        } else if (dir.isFile()) {
            LogUtil2.verbose(TAG, "ensureMakeDirectory, directory is a file, "
                    + "we need delete it and recreate the directory:" + dir);
            if (!dir.delete()) {
                LogUtil2.debug(TAG, "ensureMakeDirectory, file delete failed.");
            }
            isDir = dir.mkdirs();
        }
        return isDir;
    }

    // Each recycle directory holds at most 500 files; moves on to the next one when full.
    private synchronized void selectRecycleDir() {
        // Example: mCachedCnt is 0 and recycle_0 holds 500 entries, so availNum is 0, the index
        // becomes 1 and recycle_1 is tried. The recursion stops at the first directory with fewer
        // than 500 entries, and a newly created empty one qualifies.
        final String path = mParent + "/recycle_" + mCachedCnt;
        File trashDir = new File(path);
        ensureMakeDirectory(trashDir);
        // list() returns null when the path is not a readable directory, for example after mkdirs
        // failed; that case counts as empty.
        String[] fileList = trashDir.list();
        int fileNumber;
        if (fileList != null) {
            fileNumber = fileList.length;
        } else {
            fileNumber = 0;
        }
        final int availNum = 500 - fileNumber;

        if (availNum <= 0) {
            mCachedCnt ++;
            selectRecycleDir();
        } else {
            mLeftCnt = availNum;
            mCurrentDir = trashDir.getAbsolutePath();
        }
    }

    /**
     * Example: on the first call mLeftCnt is 0, so recycle_0 is chosen; if it holds 100 entries,
     * mLeftCnt becomes 400 and is decremented to 399. mCachedCnt is raised after the selection, so
     * the next selection starts scanning at the directory after the current one. acquireDir
     * ignores the returned count.
     */
    private synchronized int checkRecycledCachedDir() {
        if (mLeftCnt <= 0) {
            selectRecycleDir();
            mCachedCnt ++;
            LogUtil2.debug(TAG, "checkRecycledCachedDir, mCurrentDir: " + mCurrentDir
                    + ", mCachedCnt: " + mCachedCnt + ", mParent: " + mParent + ", mLeftCnt: "
                    + mLeftCnt);
        }
        mLeftCnt --;
        return mLeftCnt;
    }

    /**
     * Writes to dstFile plus ".temp" and renames that file onto dstFile only after its length
     * matches the source. On a length mismatch or a failed rename, the temp file is removed and an
     * IOException is thrown.
     */
    private static File doCopyFile(File srcFile, File dstFile)
            throws IOException {
        File parentFile = dstFile.getParentFile();
        if (parentFile != null) {
            if (!RecycleDirManager.ensureMakeDirectory(parentFile)) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        if (dstFile.exists() && dstFile.isDirectory()) {
            throw new IOException("Destination '" + dstFile + "' exists but is a directory");
        }

        File tempFile = new File(dstFile.getAbsolutePath() + ".temp");

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(tempFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                // Moves at most 16 KiB (16384 bytes) per call. A zero-byte transfer ends the loop
                // early, and the length check below then reports the shortfall.
                count = size - pos > 1024 * 16 ? 1024 * 16 : size - pos;
                long transferred = output.transferFrom(input, pos, count);
                if (transferred == 0) {
                    break;
                }
                pos += transferred;
            }
            // force(true) writes content and metadata to storage before the size comparison and
            // the rename.
            output.force(true);
        } finally {
            // closeAll ignores each close failure, so all four channels and streams are closed.
            closeAll(output, fos, input, fis);
        }
        final long srcLen = srcFile.length();
        final long dstLen = tempFile.length();
        if (srcLen != dstLen) {
            if (tempFile.exists() && !tempFile.delete()) {
                LogUtil2.debug(TAG, "doCopyFile, delete file 1 failed.");
            }
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + tempFile + "' Expected length: " + srcLen +
                    " Actual: " + dstLen);
        }
        if (!tempFile.renameTo(dstFile)) {
            if (tempFile.exists() && !tempFile.delete()) {
                LogUtil2.debug(TAG, "doCopyFile, delete file 2 failed.");
            }
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + tempFile + ", rename failed.");
        }
        return dstFile;
    }

    /**
     * With isRename false, dstFile is used as given. With isRename true, a missing source is
     * rejected, and so is an existing destination of the same length. An existing destination of a
     * different length gets the first free numbered name, such as photo(1).jpg, then photo(2).jpg.
     */
    public static File copyFile(File srcFile, File dstFile, boolean isRename)
            throws IOException {
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        File desDest = dstFile;
        if (isRename) {
            // check Preconditions
            if (dstFile == null) {
                throw new NullPointerException("Destination must not be null");
            }
            if (!srcFile.exists()) {
                throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
            }
            if (dstFile.exists()) {
                if (dstFile.length() == srcFile.length()) {
                    throw new IOException("Destination '" + dstFile + "' already exists");
                }
                String parentName = dstFile.getParent();
                String fileName = dstFile.getName();
                // Splits at the last dot: "a.b.jpg" gives base "a.b" and suffix ".jpg"; a name
                // with no dot keeps an empty suffix.
                int dotIndex = fileName.lastIndexOf(".");
                String defalutName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
                String postName = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
                // Has no upper bound; it stops only when a numbered name is unused.
                for (int i = 1; ; i++) {
                    String newName = defalutName + "(" + i + ")";
                    File reFile = new File(parentName + File.separator + newName + postName);
                    if (!reFile.exists()) {
                        desDest = new File(parentName + File.separator + newName + postName);
                        break;
                    }
                }
            }
        }
        // Compares canonical paths of the source and the requested dstFile, ignoring case;
        // getCanonicalPath may itself throw IOException.
        if (srcFile.getCanonicalPath().equalsIgnoreCase(dstFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + dstFile + "' are the same");
        }
        return doCopyFile(srcFile, desDest);
    }

    /**
     * Accepts a null array and null entries. An IOException from one close is skipped, so later
     * items are still closed.
     */
    public static void closeAll(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (int idx = 0; idx < closeables.length; idx++) {
            if (closeables[idx] != null) {
                try {
                    closeables[idx].close();
                } catch (IOException e) {
                    continue;
                }
            }
        }
    }

    /**
     * Each call uses one counted slot. It returns the same directory until those slots run out;
     * the count comes from the file total at selection time, not from files added since.
     */
    public synchronized String acquireDir() {
        checkRecycledCachedDir();
        return mCurrentDir;
    }
}
