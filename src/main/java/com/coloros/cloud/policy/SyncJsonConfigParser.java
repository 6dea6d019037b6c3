/*
 * Turns the sync_config section of a JSON document into cached sync settings and serves them by
 * module, sync type and request source. parseConfig first fills a table of default Bundles keyed
 * by sync type and request source. It then builds one SyncConfig per module entry, pairing the
 * module's own Bundle with the default of the same key, so the default section has to be read
 * before the modules. getSyncConfig answers from the module cache; on a miss it builds and caches
 * a config that carries only the default Bundle. Both tables are plain HashMaps, written by
 * parseConfig and by getSyncConfig misses.
 */
package com.coloros.cloud.policy;

import android.content.Context;
import android.os.Bundle;

import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SyncJsonConfigParser extends AbstractJsonConfigParser {
    private static final String TAG = "SyncJsonConfigParser";

    // default configs keyed by sync type and request source
    private final HashMap<String, Bundle> mDefaultCache = new HashMap<>();
    // per-module configs keyed by module, sync type and request source
    private final HashMap<String, SyncConfig> mConfigCache = new HashMap<>();

    public SyncJsonConfigParser(Context context) {
        super(context);
    }

    /**
     * Example: syncType 0 and requestSource 2 give "_sync_type_0_request_source_2"; a value parsed
     * as missing shows up as -1 in the key.
     */
    private static String defaultKey(int syncType, int requestSource) {
        return "_sync_type_" + syncType + "_request_source_" + requestSource;
    }

    /**
     * The same text prefixed by the module, e.g. "note_sync_type_0_request_source_2", so module
     * and default keys share their suffix.
     */
    private static String moduleKey(String module, int syncType, int requestSource) {
        return module + "_sync_type_" + syncType + "_request_source_" + requestSource;
    }

    @Override
    protected void parseConfig(JsonObject object) {
        // Requires a sync_config object: getAsJsonObject returns null when it is absent, and the
        // next line dereferences it. The default and modules arrays are each optional; a missing
        // or empty one is skipped.
        JsonObject syncConfig = object.getAsJsonObject("sync_config");
        JsonArray defaultGroups = syncConfig.getAsJsonArray("default");
        if (defaultGroups != null && defaultGroups.size() >= 1) {
            for (JsonElement groupElement : defaultGroups) {
                JsonObject group = groupElement.getAsJsonObject();
                JsonArray configs = group.getAsJsonArray("config");
                // A group whose config array is missing or empty adds nothing.
                if (configs != null && configs.size() >= 1) {
                    JsonPrimitive sourcePrimitive = group.getAsJsonPrimitive("requestSource");
                    // A group without requestSource is stored under -1, so its configs match only
                    // lookups made with request source -1.
                    int requestSource = sourcePrimitive != null ? sourcePrimitive.getAsInt() : -1;
                    for (JsonElement configElement : configs) {
                        JsonObject config = configElement.getAsJsonObject();
                        Bundle bundle = new Bundle();
                        JsonPrimitive syncTypePrimitive = config.getAsJsonPrimitive("syncType");
                        int syncType;
                        // A config without syncType is keyed and stored as -1.
                        if (syncTypePrimitive != null) {
                            syncType = syncTypePrimitive.getAsInt();
                        } else {
                            syncType = -1;
                        }
                        bundle.putInt("syncType", syncType);
                        JsonPrimitive syncTypeValue = config.getAsJsonPrimitive("syncType");
                        if (syncTypeValue != null) {
                            bundle.putInt("syncType", syncTypeValue.getAsInt());
                        }
                        // Only fields present in the JSON are put into the bundle, so an absent
                        // field leaves no key.
                        JsonPrimitive executeDelay = config.getAsJsonPrimitive("executeDelay");
                        if (executeDelay != null) {
                            bundle.putLong("executeDelay", executeDelay.getAsLong());
                        }
                        JsonPrimitive networkType = config.getAsJsonPrimitive("requiredNetworkType");
                        if (networkType != null) {
                            bundle.putInt("requiredNetworkType", networkType.getAsInt());
                        }
                        JsonPrimitive retryTimes = config.getAsJsonPrimitive("retryTimes");
                        if (retryTimes != null) {
                            bundle.putInt("retryTimes", retryTimes.getAsInt());
                        }
                        JsonPrimitive charging = config.getAsJsonPrimitive("requiredCharging");
                        if (charging != null) {
                            bundle.putBoolean("requiredCharging", charging.getAsBoolean());
                        }
                        readString(config, bundle, "repeatRule");
                        // A later config with the same sync type and request source overwrites the
                        // earlier bundle.
                        mDefaultCache.put(defaultKey(syncType, requestSource), bundle);
                    }
                }
            }
        }
        // Each element of modules is an object whose keys are module names and whose values are
        // arrays of groups shaped like the default groups, e.g.
        // {"note":[{"requestSource":2,"config":[{"syncType":0}]}]}.
        JsonArray modules = syncConfig.getAsJsonArray("modules");
        if (modules != null && modules.size() >= 1) {
            Iterator<JsonElement> iterator = modules.iterator();
            while (iterator.hasNext()) {
                for (Map.Entry<String, JsonElement> entry : iterator.next().getAsJsonObject().entrySet()) {
                    String module = entry.getKey();
                    for (JsonElement groupElement : entry.getValue().getAsJsonArray()) {
                        JsonObject group = groupElement.getAsJsonObject();
                        JsonArray configs = group.getAsJsonArray("config");
                        if (configs != null && configs.size() >= 1) {
                            JsonPrimitive sourcePrimitive = group.getAsJsonPrimitive("requestSource");
                            int requestSource;
                            if (sourcePrimitive != null) {
                                requestSource = sourcePrimitive.getAsInt();
                            } else {
                                requestSource = -1;
                            }
                            for (JsonElement configElement : configs) {
                                JsonObject config = configElement.getAsJsonObject();
                                Bundle bundle = new Bundle();
                                JsonPrimitive syncTypePrimitive = config.getAsJsonPrimitive("syncType");
                                int syncType;
                                if (syncTypePrimitive != null) {
                                    syncType = syncTypePrimitive.getAsInt();
                                } else {
                                    syncType = -1;
                                }
                                bundle.putInt("syncType", syncType);
                                JsonPrimitive syncTypeValue = config.getAsJsonPrimitive("syncType");
                                if (syncTypeValue != null) {
                                    bundle.putInt("syncType", syncTypeValue.getAsInt());
                                }
                                JsonPrimitive executeDelay = config.getAsJsonPrimitive("executeDelay");
                                if (executeDelay != null) {
                                    bundle.putLong("executeDelay", executeDelay.getAsLong());
                                }
                                JsonPrimitive networkType = config.getAsJsonPrimitive("requiredNetworkType");
                                if (networkType != null) {
                                    bundle.putInt("requiredNetworkType", networkType.getAsInt());
                                }
                                JsonPrimitive retryTimes = config.getAsJsonPrimitive("retryTimes");
                                if (retryTimes != null) {
                                    bundle.putInt("retryTimes", retryTimes.getAsInt());
                                }
                                JsonPrimitive charging = config.getAsJsonPrimitive("requiredCharging");
                                if (charging != null) {
                                    bundle.putBoolean("requiredCharging", charging.getAsBoolean());
                                }
                                readString(config, bundle, "repeatRule");
                                SyncConfig moduleConfig = new SyncConfig(module);
                                // Pairs this module config with the default of the same sync type
                                // and request source. When none was parsed, only the module's own
                                // bundle is kept and an error is logged.
                                Bundle defaultConfig = mDefaultCache.get(defaultKey(syncType, requestSource));
                                if (defaultConfig != null) {
                                    moduleConfig.setDefaultBundle(defaultConfig);
                                } else {
                                    LogUtil2.error(TAG, "defaultConfig = null!!!");
                                }
                                moduleConfig.setRequestBundle(bundle);
                                moduleConfig.setSyncType(syncType);
                                moduleConfig.setRequestSource(requestSource);
                                // Duplicate module, sync type and request source triples keep the
                                // last one parsed.
                                mConfigCache.put(moduleKey(module, syncType, requestSource), moduleConfig);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Never returns null. A miss builds a config holding only the matching default Bundle, or no
     * bundle if none exists, and caches it so later calls return that same object.
     */
    public SyncConfig getSyncConfig(String module, int syncType, int requestSource) {
        String key = moduleKey(module, syncType, requestSource);
        SyncConfig syncConfig = mConfigCache.get(key);
        if (syncConfig == null) {
            syncConfig = new SyncConfig(module);
            String defaultKey = defaultKey(syncType, requestSource);
            LogUtil2.info(TAG, "mDefaultCache.get " + defaultKey);
            Bundle bundle = mDefaultCache.get(defaultKey);
            if (bundle != null) {
                syncConfig.setDefaultBundle(bundle);
            } else {
                LogUtil2.error(TAG, "defaultConfig = null!!!");
            }
            syncConfig.setSyncType(syncType);
            syncConfig.setRequestSource(requestSource);
            mConfigCache.put(key, syncConfig);
        }
        return syncConfig;
    }
}
