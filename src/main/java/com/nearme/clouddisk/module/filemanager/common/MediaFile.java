/*
 * Takes the text after the last dot, lower-cases it, looks it up in the platform's MimeTypeMap and
 * sorts the result by its MIME prefix. getFileType only ever returns the first code of a range,
 * while the is...FileType checks accept any code within a range.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Media kind of a file from its extension, in the codes of the platform's media table: audio
 * 1-20, video 21-30, image 31-40.
 */
public final class MediaFile {

    /**
     * Range bounds are inclusive in the checks below.
     */
    private static final int FIRST_AUDIO_FILE_TYPE = 1;
    private static final int LAST_AUDIO_FILE_TYPE = 20;
    private static final int FIRST_VIDEO_FILE_TYPE = 21;
    private static final int LAST_VIDEO_FILE_TYPE = 30;
    private static final int FIRST_IMAGE_FILE_TYPE = 31;
    private static final int LAST_IMAGE_FILE_TYPE = 40;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private MediaFile() {
    }

    /**
     * Null when the extension names no audio, video or image type.
     */
    public static MediaFileType getFileType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A null path, no dot, or a trailing dot such as "song." gives null.
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        // Locale.ROOT keeps the case folding independent of the device language, so "MP3" becomes
        // "mp3".
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            return null;
        }
        // For example, "mp3" maps to "audio/mpeg" and gets code 1.
        if (mimeType.startsWith("audio/")) {
            return new MediaFileType(FIRST_AUDIO_FILE_TYPE, mimeType);
        } else if (mimeType.startsWith("video/")) {
            return new MediaFileType(FIRST_VIDEO_FILE_TYPE, mimeType);
        } else if (mimeType.startsWith("image/")) {
            return new MediaFileType(FIRST_IMAGE_FILE_TYPE, mimeType);
        }
        return null;
    }

    public static boolean isAudioFileType(int fileType) {
        // Both ends count: 20 is audio, 21 is video.
        return fileType >= FIRST_AUDIO_FILE_TYPE && fileType <= LAST_AUDIO_FILE_TYPE;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
    }
}
