/*
 * Lays out a hidden notes directory tree on external storage and deletes per-note directories. A
 * static initializer computes the root, Temp and default paths once and creates the folders only
 * when storage is mounted. getRootPath repeats that setup if the root path is still empty, then
 * appends the note id under default. deleteDirectory walks a tree depth first, removing files
 * before the directory holding them.
 */
package com.coloros.cloud.agent.remote;

import android.os.Environment;
import android.text.TextUtils;

import com.coloros.cloud.util.LogUtil2;

import java.io.File;

public class NoteFileUtil {
    private static String sdcardPath;
    private static String notesDir;
    private static String tempDir;
    private static String defaultDir;

    static {
        initDirs();
    }

    private static void initDirs() {
        sdcardPath = Environment.getExternalStorageDirectory().getPath();
        if ((sdcardPath == null) || (sdcardPath.equals(""))) {
        }
        LogUtil2.debug("FileUtil", "[FileUtil]initDir sSdcard= " + sdcardPath);
        // With a storage path of /sd and a '/' separator, this gives /sd/.Notes/, then
        // /sd/.Notes/Temp/ and /sd/.Notes/default/.
        notesDir = sdcardPath + File.separator + ".Notes" + File.separator;
        tempDir = notesDir + "Temp/";
        defaultDir = notesDir + "default/";
        String sdcardState = Environment.getExternalStorageState();
        // The paths are set even when storage is not mounted, so later calls can point at folders
        // that were never created.
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            File notesDirFile = new File(notesDir);
            if (!notesDirFile.exists()) {
                notesDirFile.mkdirs();
            }
            File tempDirFile = new File(tempDir);
            if (!tempDirFile.exists()) {
                tempDirFile.mkdirs();
            }
            File defaultDirFile = new File(defaultDir);
            if (!defaultDirFile.exists()) {
                defaultDirFile.mkdirs();
            }
        }
    }

    static String getRootPath(String noteId) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(notesDir)) {
            initDirs();
        }
        // For note id abc this returns the notes dir plus default/abc, with no trailing separator.
        return builder.append(notesDir + "default" + File.separator).append(noteId)
                .toString();
    }

    static void deleteDirectory(String noteDirPath) {
        LogUtil2.debug("FileUtil", "[FileUtil]deleteDirectory:" + noteDirPath);
        File dirFile = new File(noteDirPath);
        if (dirFile.exists()) {
            deleteDirectory(dirFile);
        }
        LogUtil2.debug("FileUtil", "[FileUtil]deleteDirectory over, file exist:" + dirFile.exists());
    }

    private static void deleteDirectory(File dir) {
        LogUtil2.debug("FileUtil", "[FileUtil]deleteDirectory: " + dir.getName());
        // listFiles returns null when the path is not a readable directory, so the loop is skipped
        // and only the final delete runs.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
        // A directory can only be removed once empty, which is why its children go first; the
        // boolean results are ignored.
        dir.delete();
    }
}
