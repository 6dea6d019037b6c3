/*
 * Fetches a GlideUrl over OkHttp as an InputStream for Glide. loadData builds and enqueues the
 * request, then returns at once. OkHttpCallback later fills stream and responseBody and reports to
 * Glide. cleanup() closes whatever was filled, and cancel() does nothing, so an enqueued call runs
 * to completion.
 */
package com.coloros.cloud.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * A DataFetcher implementation that using okhttp3 as the client stack
 */
public class OkHttpFetcher implements DataFetcher<InputStream> {

    /**
     * Package-private so OkHttpCallback can set these fields; both stay null until a response
     * arrives.
     */
    InputStream stream;
    ResponseBody responseBody;
    private final OkHttpClient client;
    private final GlideUrl url;

    public OkHttpFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url.toStringUrl());
        // Every GlideUrl header is copied with addHeader, which keeps repeated names instead of
        // replacing them.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        final OkHttpCallback okHttpCallback = new OkHttpCallback(this, callback);
        // enqueue runs the call on OkHttp's dispatcher thread, so the callback fires off the
        // calling thread.
        call.enqueue(okHttpCallback);
    }

    @Override
    public void cleanup() {
        // The stream is closed first, and its IOException is swallowed so the body is still closed
        // after it.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // no-op
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
        // no-op
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

}
