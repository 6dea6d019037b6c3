/*
 * Receives the OkHttp result for one OkHttpFetcher request and reports it to Glide's DataCallback.
 * On success it stores the body and a length-checked stream on the fetcher, which closes both in
 * cleanup().
 */
package com.coloros.cloud.glide;

import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;

import text.LogHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class OkHttpCallback implements Callback {

    final OkHttpFetcher fetcher;
    final DataFetcher.DataCallback callback;


    OkHttpCallback(OkHttpFetcher fetcher, DataFetcher.DataCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        LogHelper.logException("OkHttp failed to obtain result", exception, "OkHttpFetcher");
        callback.onLoadFailed(exception);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is stored before the success check, so cleanup() also closes it for error
        // responses.
        fetcher.responseBody = response.body();

        if (response.isSuccessful()) {
            long contentLength = fetcher.responseBody.contentLength();
            fetcher.stream = ContentLengthInputStream.obtain(fetcher.responseBody.source().inputStream(), contentLength);
            callback.onDataReady(fetcher.stream);
        } else {
            // Any code outside 200–299, such as 404, reaches Glide as an HttpException with that
            // message and code.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

}
