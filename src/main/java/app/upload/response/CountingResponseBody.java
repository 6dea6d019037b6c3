/*
 * Wraps an OkHttp response body, passing length and media type straight to the delegate. It hands
 * out the delegate's source wrapped in a CountingSource that receives this body, so every read
 * goes through that wrapper.
 */
package app.upload.response;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import text.LogHelper;

public class CountingResponseBody extends ResponseBody{

    /**
     * These package-private settings are not read in this class; the CountingSource built with
     * this body can reach them.
     */
    boolean counting;
    final ResponseBody delegate;
    final ProgressListener progressListener;
    int bufferSize;
    private BufferedSource bufferedSource;
    final UploadCancelChecker resultHandler;

    public CountingResponseBody(ResponseBody response,ProgressListener progressListener,UploadCancelChecker resultHandler,boolean counting,int bufferSize) {
        this.delegate = response;
        this.progressListener = progressListener;
        this.resultHandler=resultHandler;
        this.counting=counting;
        this.bufferSize = bufferSize;
    }

    @Override
    public long contentLength()  {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public BufferedSource source(){
        // Built once and cached. If wrapping throws, the error is logged, null is returned and the
        // next call tries again.
        if (bufferedSource == null)
        {
            try {
                bufferedSource = Okio.buffer(new CountingSource(this, this.delegate.source()));
            } catch (Exception e) {
                LogHelper.e(" source error = ", e,"CountingResponseBody");
            }
        }
        return bufferedSource;
    }

}
