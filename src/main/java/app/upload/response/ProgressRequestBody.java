package app.upload.response;

import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.LogUtil2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * request body with progress support
 */
public final class ProgressRequestBody extends RequestBody {

    /**
     * delegate body which store the origial body;
     */
    private final RequestBody delegate;
    /**
     * progress listener instance;
     */
    private final ProgressListener listener;
    /**
     * cancel checker to check if it is cancelled manually;
     */
    private final UploadCancelChecker mCancelChecker;
    /**
     * when set, a cancel reported by the sync manager also stops the upload
     */
    private boolean cancelOnMobile;
    /**
     * level passed to the sync manager's task check
     */
    private int limitLevel;

    /**
     * Constrcutor method;
     *
     * @param delegate       delegate body which is written through the counting sink;
     * @param listener       progress listener
     * @param cancelChecker  cancel checker to check if it is cancelled;
     * @param cancelOnMobile flag to also check the sync manager's cancel state;
     * @param limitLevel     limitlevel;
     */
    public ProgressRequestBody(RequestBody delegate, ProgressListener listener, UploadCancelChecker cancelChecker, boolean cancelOnMobile, int limitLevel) {
        // The listener and cancelChecker may be null; both are checked before use.
        this.delegate = delegate;
        this.listener = listener;
        this.mCancelChecker = cancelChecker;
        this.cancelOnMobile = cancelOnMobile;
        this.limitLevel = limitLevel;
    }

    @Override
    public long contentLength() throws IOException {
        return this.delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Every writeTo wraps a new counting sink, so a repeated write starts counting again from
        // zero.
        ProgressRequestBody.CountingSink countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        this.delegate.writeTo(bufferedSink);
        // The flush pushes the buffered tail through the counting sink, so the last progress
        // report and cancel check happen before returning.
        bufferedSink.flush();
    }

    /**
     * internal build-in sink which write upload content into the output;
     */
    protected final class CountingSink extends ForwardingSink {

        /**
         * count the bytes writing to the  output;
         */
        private long bytesWritten = 0L;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        /**
         * realize the write method for writing bytes ;
         *
         * @param source     source for writing
         * @param byteCount count of bytes for writing
         * @throws IOException
         */
        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // Checked before every chunk. A manual cancel, a sync clear, a share cancel (only when
            // cancelOnMobile is set) or isTaskEnabled(limitLevel) returning true each abort the
            // upload, and the callback maps the abort to -2.
            if ((mCancelChecker != null && mCancelChecker.isCancelled()) || CloudSyncManager.getInstance().isClearing()
                    || (cancelOnMobile && CloudSyncManager.getInstance().isShareCancelled())
                    || CloudSyncManager.getInstance().isTaskEnabled(limitLevel)) {
                LogUtil2.debug("CountingRequestBody", "cancel upload");
                throw new UploadCancelChecker.UploadCancelledException();
            }

            super.write(source, byteCount);
            this.bytesWritten += (long) byteCount;
            long contentLength = ProgressRequestBody.this.contentLength();
            // Progress is skipped while the count or the length is zero; an unknown length of -1
            // is still reported.
            if (ProgressRequestBody.this.listener != null && this.bytesWritten != 0l && contentLength != 0l) {
                ProgressRequestBody.this.listener.onProgress(this.bytesWritten, contentLength);
            }
        }
    }
}
