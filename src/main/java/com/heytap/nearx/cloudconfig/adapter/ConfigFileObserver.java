/*
 * Reacts to a config file change reported as a configId and a File. When the owner
 * ConfigFileService's file map does not already hold an equal File for that id, it records the new
 * one, notifies each pending Observable registered under the same id with the file, and logs the
 * change. The owner must be a ConfigFileService, since each access casts it. Kind values 0 and 1
 * behave the same.
 */
package com.heytap.nearx.cloudconfig.adapter;

import com.heytap.nearx.cloudconfig.rx.Observable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConfigFileObserver extends Lambda<Unit> implements Function2<String, File, Unit> {
    public final int kind;
    public final Object owner;

    public ConfigFileObserver(int kind, Object owner) {
        super(2);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(String configId, File file) {
        if (kind != 0 && kind != 1) {
            // Any kind other than 0 or 1 throws a NullPointerException before the arguments are
            // checked.
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(configId, "configId");
        Intrinsics.checkParameterIsNotNull(file, "file");
        // A repeated report of an equal File for the same id does nothing, so observers hear only
        // of changes.
        if (!Intrinsics.areEqual((File) ConfigFileService.getFiles((ConfigFileService) owner).get(configId), file)) {
            ConfigFileService.getFiles((ConfigFileService) owner).put(configId, file);
            Map pendingFiles = ConfigFileService.getPendingFiles((ConfigFileService) owner);
            // The matching pending entries are copied into a new map before any observer is
            // notified.
            Map linkedHashMap = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) pendingFiles.entrySet()) {
                if (Intrinsics.areEqual((String) entry.getKey(), configId)) {
                    linkedHashMap.put(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry value : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                ((Observable) value.getValue()).notifyObservers(file);
            }
            ConfigFileService.printLog((ConfigFileService) owner,
                    "on File configChanged: " + configId + " -> " + file + " ..",
                    null,
                    1);
        }
        return Unit.INSTANCE;
    }
}
