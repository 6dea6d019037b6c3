package com.coloros.cloud.share.download;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of the album info (bucket and download address) fetched per album or
 * bucket key, so each key is fetched once until a busy server asks for a refetch. A null value
 * records a fetch that failed.
 */
class AlbumInfoCache {
    private static final AlbumInfoCache INSTANCE = new AlbumInfoCache();

    final Map<String, AlbumInfoFetcher.AlbumInfo> albums = Collections.synchronizedMap(new HashMap<>());

    static AlbumInfoCache getInstance() {
        return INSTANCE;
    }

    void put(String key, AlbumInfoFetcher.AlbumInfo info) {
        albums.put(key, info);
    }
}
