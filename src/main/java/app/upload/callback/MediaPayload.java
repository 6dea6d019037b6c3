/*
 * Immutable upload settings: content type, chunked-transfer flag and progress callback.
 */
package app.upload.callback;

import java.io.Serializable;

public final class MediaPayload implements Serializable {

    final String contentType;
    public final ProgressCallback progressCallback;
    final boolean chunked;


    public MediaPayload(String type, boolean chunkedTransfer, ProgressCallback progressCallback) {
        // A null or empty type falls back to application/octet-stream, and a null callback becomes
        // a no-op one, so neither is ever null.
        this.contentType = type == null || type.equals("") ? "application/octet-stream" : type;
        this.chunked = chunkedTransfer;

        this.progressCallback = progressCallback != null ? progressCallback : new NoOpProgressCallback(this);
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isChunked() {
        return chunked;
    }
}
