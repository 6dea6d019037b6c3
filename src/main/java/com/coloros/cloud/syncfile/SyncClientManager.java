/*
 * Process-wide cache holding one SyncHttpClient per URL. getInstance uses double-checked locking
 * on the volatile field, and getClient locks on the class so that concurrent callers for one URL
 * share one client.
 */
package com.coloros.cloud.syncfile;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个url对应一个client
 */
public class SyncClientManager {
    public volatile static SyncClientManager s_instance = null;

    Map<String, SyncHttpClient> clients = new HashMap<>();

    public static SyncClientManager getInstance() {
        if (s_instance == null) {
            synchronized (SyncClientManager.class) {
                if (s_instance == null) {
                    s_instance = new SyncClientManager();
                }

            }
        }
        return s_instance;
    }

    public SyncHttpClient getClient(String url) {
        SyncHttpClient client = null;
        synchronized (SyncClientManager.class) {
            client = clients.get(url);
            if (client == null) {
                client = new SyncHttpClient(url);
                // A null or empty URL still gets a new client, but that client is not cached, so
                // each such call builds another.
                if (!TextUtils.isEmpty(url) && !clients.containsKey(url)) {
                    clients.put(url, client);
                }
            }
        }
        return client;
    }
}
