/*
 * Returns one of four storage directories for a LocalConfigStore, picked by kind. Kind 0 gives the
 * config directory nested under the conditions id, kinds 1 and 3 give the files and temp
 * subdirectories of the temp directory, and kind 2 gives the shared_prefs directory under the
 * app's data directory. Kinds 0, 1 and 3 create the directory if it is missing; kind 2 only builds
 * the path.
 */
package com.heytap.nearx.cloudconfig.request;

import android.os.Build;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StorageDirectoryProvider extends Lambda<File> implements Function0<File> {
    public final Object context;
    public final int kind;

    public StorageDirectoryProvider(int kind, Object context) {
        super(0);
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final File invoke() {
        File tempDir;
        switch (kind) {
            case 0:
                tempDir = new File(LocalConfigStore.configDirOf((LocalConfigStore) context) + File.separator + LocalConfigStore.conditionsIdOf((LocalConfigStore) context));
                if (!tempDir.exists()) {
                    // mkdir creates only the last level, so the folder appears only if its parent
                    // already exists; kind 3 uses mkdirs, which also creates missing parents.
                    tempDir.mkdir();
                }
                return tempDir;
            case 1:
                tempDir = new File(LocalConfigStore.tempDirOf((LocalConfigStore) context) + File.separator + "files");

                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }
                return tempDir;
            case 2:
                int sdkInt = Build.VERSION.SDK_INT;
                return new File(LocalConfigStore.contextOf((LocalConfigStore) context).getDataDir(), "shared_prefs");
            case 3:
                tempDir = new File(LocalConfigStore.tempDirOf((LocalConfigStore) context) + File.separator + "temp");
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                return tempDir;
            default:
                // Any other kind throws a NullPointerException.
                throw null;
        }
    }
}
