/*
 * Provides file helpers for moving files into place and removing old ones. copyFile creates the
 * target folder, records the source name and destination path in CloudSettings, and copies in 1 KB
 * chunks. Only on success does it remove the record and the source, so a finished copy acts as a
 * move. resolveUniqueFile chooses a destination, reusing an existing file while a record is stored
 * and otherwise adding a (n) counter. deleteExpiredFiles goes through four folders under the app's
 * files directory and deletes regular files modified more than two days ago.
 */
package app.upload.crypto;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

public class FileUtil {
    private static final Object fileCopyLock = new Object();
    private static final String TAG = "FileUtil";
    /**
     * Two days in milliseconds, 172,800,000, which fits in an int.
     */
    private static final int FILE_EXPIRE_TIME = 60 * 60 * 1000 * 24 * 2;

    /**
     * Returns newPath itself when no file is there, or when CloudSettings still holds a non-empty
     * value under oldPath; copyFile stores such records under the source file name. Otherwise it
     * puts a counter before the extension and counts up from 1 to the first free name.
     */
    public static File resolveUniqueFile(String oldPath, String newPath) throws IOException {
        File outputFile = new File(newPath);
        FileUtil.mkdirsSafe(outputFile.getParent());
        if (!outputFile.exists()) {
            return outputFile;
        }
        Object record = CloudSettings.getStoredValue(AppContext.get().getApplicationContext(), oldPath);
        if ((oldPath != null) && (!StringUtil.isEmpty((String) record))) {
            return outputFile;
        }
        // The extension starts at the last dot, but only if that dot comes after the last
        // separator. In /a.dir/file the dot belongs to the folder, so the extension is empty and
        // the result is /a.dir/file(1).
        int splitPos = newPath.lastIndexOf(".");
        if (splitPos == -1) {
            splitPos = newPath.length();
        }
        int splitSep = newPath.lastIndexOf(File.separator);
        splitPos = splitPos < (splitSep < 0 ? 0 : splitSep) ? newPath.length() : splitPos;
        String extName = splitPos != newPath.length() ? newPath.substring(splitPos, newPath.length()) : "";
        String basePath = newPath.substring(0, splitPos);

        // Example: /x/photo.jpg with /x/photo(1).jpg already present gives /x/photo(2).jpg.
        int count = 1;
        String fileName = basePath + "(" + count + ")" + extName;
        outputFile = new File(fileName);
        count++;
        while (outputFile.exists()) {
            fileName = basePath + "(" + count + ")" + extName;
            outputFile = new File(fileName);
            count++;
        }
        return outputFile;
    }


    /**
     * Returns the last segment between separators; split drops trailing empty strings, so a/b/
     * gives b.
     */
    public static String getFileName(String path) {
        String[] paths = path.split(File.separator);
        return paths[paths.length - 1];
    }

    public static boolean exists(String filename) {
        return !TextUtils.isEmpty(filename) && new File(filename).exists();
    }

    /**
     * Decides by the name's extension through the platform's file-name-to-MIME map; the file is
     * never read.
     */
    public static boolean isVideoFile(String path) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(path);
        return (!TextUtils.isEmpty(type)) && type.contains("video/");
    }

    /**
     * Returns false for empty paths and for any path containing ;, && or ||. Otherwise it creates
     * all missing folders and returns whether the folder exists afterwards, so a folder that
     * already exists gives true.
     */
    public static boolean mkdirsSafe(String path) {
        if (TextUtils.isEmpty(path) || ((path.indexOf(";") != -1) || (path.indexOf("&&") != -1) || (path.indexOf("||") != -1))) {
            return false;
        }
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
            if (!folder.exists()) {
                LogUtil2.error(TAG, "can not create folder:" + folder);
            }
        }
        return folder.exists();
    }

    /**
     * Returns false when either side is a directory, before anything is recorded or created.
     */
    public static boolean copyFile(File src, File dist) {
        if (src.isDirectory() || dist.isDirectory()) {
            return false;
        }
        boolean isCopySuccess = false;
        FileUtil.mkdirsSafe(dist.getParent());
        // The record is written before copying, so an interrupted copy leaves it behind; the key
        // is the source's name, not its path.
        CloudSettings.setValue(AppContext.get(), src.getName(), dist.getAbsolutePath());
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dist);
            byte[] buff = new byte[1024];
            int readLen;
            while ((readLen = inStream.read(buff)) != -1) {
                outStream.write(buff, 0, readLen);
            }
            outStream.flush();
            isCopySuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        // the source is only removed once its content has been copied
        if (isCopySuccess) {
            CloudSettings.clearKey(AppContext.get(), src.getName());
            src.delete();
        }
        return isCopySuccess;
    }

    /**
     * Deletes only regular files directly inside srcPath, leaving subfolders and their contents. A
     * missing or non-directory path gives a null listing, and nothing happens.
     */
    public static void deleteFilesIn(String srcPath) {
        File srcFile = new File(srcPath);
        File[] fileArray = srcFile.listFiles();
        if (fileArray != null) {
            for (File aFileArray : fileArray) {
                if (aFileArray.exists() && !aFileArray.isDirectory()) {
                    aFileArray.delete();
                }
            }
        }
    }

    public static void deleteExpiredFiles() {
        LogUtil2.info(TAG, "deleteAllCompleteFileExpire");
        File file = CloudApplication.appContext.getFilesDir();
        if (!file.exists()) {
            return;
        }
        String filePath = file.getAbsolutePath() + File.separator;
        deleteExpiredPath(filePath + "tmp_recovery", FILE_EXPIRE_TIME);
        deleteExpiredPath(filePath + "tmp_recovery_ocr", FILE_EXPIRE_TIME);
        deleteExpiredPath(filePath + "tmp_dict_update", FILE_EXPIRE_TIME);
        deleteExpiredPath(filePath + "sync_data", FILE_EXPIRE_TIME);
    }

    /**
     * A plain file is deleted if it is older than day milliseconds, and a folder is handed to
     * deleteExpiredInDir; every call here passes FILE_EXPIRE_TIME.
     */
    private static void deleteExpiredPath(String path, long day) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            long last = file.lastModified();
            LogUtil2.warning(TAG, file.getAbsolutePath()
                    + " last " + DateFormat.format("yyyy-MM-dd HH:mm:ss", last).toString());
            if (System.currentTimeMillis() - last > day) {
                LogUtil2.error(TAG, "delete " + file.getAbsolutePath());
                file.delete();
            }
        } else {
            deleteExpiredInDir(file, day);
        }
    }


    /**
     * Recurses depth-first; expired files are deleted and logged, but folders are never deleted,
     * even once empty. A file is expired when its age is strictly greater than day, with the
     * current time read again for each file.
     */
    private static void deleteExpiredInDir(File dir, long day) {
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        int len = files.length;
        for (int i = 0; i < len; i++) {
            File currentFile = files[i];
            if (currentFile != null) {
                long lastModified = currentFile.lastModified();
                if (currentFile.isFile() && System.currentTimeMillis() - lastModified > day) {
                    currentFile.delete();
                    LogUtil2.warning(TAG, currentFile.getAbsolutePath()
                            + " last "
                            + DateFormat.format("yyyy-MM-dd HH:mm:ss", lastModified).toString());
                    LogUtil2.error(TAG, "delete " + currentFile.getAbsolutePath());
                    continue;
                }
                if (currentFile.isDirectory()) {
                    deleteExpiredInDir(currentFile, day);
                }
            }
        }
    }
}
