package com.coloros.cloud.agent.gallery.db;

import android.net.Uri;

public final class FilterDirsUris implements FilterDirsContract {
    public static final Uri filterDirsUri;

    static {
        // The internal-volume URI is built and discarded; only the external one is stored.
        buildFilterDirsUri("internal");
        filterDirsUri = buildFilterDirsUri("external");
    }

    public static Uri buildFilterDirsUri(String volume_name) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("content://");
        stringBuilder.append("ocloudgallery");
        stringBuilder.append("/");
        stringBuilder.append(volume_name);
        stringBuilder.append("/filter_dirs");
        return Uri.parse(stringBuilder.toString());
    }
}
