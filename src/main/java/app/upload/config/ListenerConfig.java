package app.upload.config;

import com.coloros.cloud.CloudApplication;

import java.io.File;

/**
 * Limits and paths of the file transfers: files up to singleUploadLimit go up in one request,
 * larger ones block by block (BLOCK_SIZE each) through the resumable uploader, as large files from
 * chunkUploadLimit on. Downloads up to largeFileThreshold come in one request, larger ones in
 * ranges. dir holds the cached copies.
 */
public final class ListenerConfig {
    public static final int BLOCK_SIZE = 4 * 1024 * 1024;

    public final String dir;
    public final long singleUploadLimit;
    public final long chunkUploadLimit;
    public final long largeFileThreshold;

    private ListenerConfig(Builder builder) {
        this.dir = builder.dir;
        this.singleUploadLimit = builder.singleUploadLimit;
        this.chunkUploadLimit = builder.chunkUploadLimit;
        this.largeFileThreshold = builder.largeFileThreshold;
    }

    /**
     * Switches for tests and developers.
     */
    public static final class Flags {
        /**
         * Makes every upload take the resumable large-file path.
         */
        public static volatile boolean skipChecks = false;

        private Flags() {
        }
    }

    public static final class Builder {
        private String dir = new File(CloudApplication.appContext.getCacheDir(), "sync_files").getAbsolutePath()
                + File.separator;
        private long singleUploadLimit = BLOCK_SIZE;
        private long chunkUploadLimit = BLOCK_SIZE;
        private long largeFileThreshold = BLOCK_SIZE;

        public ListenerConfig build() {
            return new ListenerConfig(this);
        }
    }
}
