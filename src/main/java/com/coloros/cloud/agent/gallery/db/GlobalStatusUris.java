package com.coloros.cloud.agent.gallery.db;

import android.net.Uri;

public final class GlobalStatusUris implements GlobalStatusContract {
    public static final Uri globalStatusUri;

    static {
        // The internal-volume URI is built and discarded; only the external one is stored.
        buildGlobalStatusUri("internal");
        globalStatusUri = buildGlobalStatusUri("external");
    }

    public static Uri buildGlobalStatusUri(String volume_name) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("content://");
        stringBuilder.append("ocloudgallery");
        stringBuilder.append("/");
        stringBuilder.append(volume_name);
        stringBuilder.append("/");
        stringBuilder.append("global_status");
        return Uri.parse(stringBuilder.toString());
    }
}
