/*
 * Plugs OkHttp into Glide's model loading. Each factory takes the one OkHttpClient held in a
 * lazily set static field, filled once from HttpClientHelper. Each loader it builds wraps every
 * model in an OkHttpFetcher that uses that client.
 */
package com.coloros.cloud.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.coloros.cloud.protocol.HttpClientHelper;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * A model loader that fetches GlideUrl models through OkHttp.
 */
public class OkHttpUrlLoader implements ModelLoader {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public boolean handles(@NonNull Object model) {
        // Accepts every model, and buildLoadData casts each one to GlideUrl, matching the
        // factory's GlideUrl model type.
        return true;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(
            @NonNull Object model, int width, int height, @NonNull Options options) {
        GlideUrl url = (GlideUrl) model;
        // The GlideUrl itself serves as the LoadData cache key.
        return new LoadData<>(url, new OkHttpFetcher(client, url));
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * volatile together with the double-checked lock below ensures HttpClientHelper is asked
         * once, even when factories are created on several threads.
         */
        private static volatile OkHttpClient internalClient;
        private final OkHttpClient client;
        private static OkHttpClient getInternalClient() {
            if (internalClient == null) {
                synchronized (OkHttpUrlLoaderFactory.class) {
                    if (internalClient == null) {
                        internalClient = HttpClientHelper.getInstance().getHttpClient();
                    }
                }
            }
            return internalClient;
        }

        public OkHttpUrlLoaderFactory() {
           // Every factory instance holds the same shared client.
           client = getInternalClient();
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

}
