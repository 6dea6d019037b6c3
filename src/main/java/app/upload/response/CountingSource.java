package app.upload.response;

import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.LogUtil2;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * source with counting bytes read;
 */
class CountingSource extends ForwardingSource {

    /**
     * owner instance;
     */
    final CountingResponseBody owner;

    /**
     * bytesCount read from input
     */
    long bytesRead = 0L;

    /**
     * constructor;
     *
     * @param owner  owner of this instances;
     * @param source source of bytes reading;
     */
    CountingSource(CountingResponseBody owner, Source source) {
        super(source);
        this.owner = owner;
    }

    /**
     * read bytes from input source.
     *
     * @param sink      output buffer;
     * @param byteCount count bytes to be read;
     * @return count of read bytes
     * @throws IOException the IO error during reading;
     */
    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        // These are the same abort rules as on the upload side, using owner.counting for the share
        // check and owner.bufferSize as the task level. The abort reaches onFailure as -2.
        if ((owner.resultHandler != null && owner.resultHandler.isCancelled())
                || CloudSyncManager.getInstance().isClearing()
                || (owner.counting && CloudSyncManager.getInstance().isShareCancelled())
                || CloudSyncManager.getInstance().isTaskEnabled(owner.bufferSize)) {
            LogUtil2.debug("CountingResponseBody", "cancel download:" + byteCount);
            throw new UploadCancelChecker.UploadCancelledException();
        }
        long bytesRead = super.read(sink, byteCount);
        // At end of stream -1 is returned; it is not added to the total but is still passed back
        // to the caller.
        this.bytesRead += bytesRead != -1l ? bytesRead : 0l;
        long contentLength = owner.delegate.contentLength();
        if (owner.progressListener != null && this.bytesRead != 0L && contentLength != 0) {
            owner.progressListener.onProgress(this.bytesRead, contentLength);
        }
        return bytesRead;
    }
}
