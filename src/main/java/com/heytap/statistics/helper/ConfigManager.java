/*
 * Holds one process-wide integer configuration value. Changing it clears three stored update
 * timestamps and turns debug logging on for any non-zero value. It also notifies listeners
 * synchronously on the caller's thread.
 */
package com.heytap.statistics.helper;

import android.content.Context;

import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.util.Logger;

import java.util.HashSet;
import java.util.Set;

public class ConfigManager {
    private final Set<ConfigListener> listeners = new HashSet<>();
    private int configValue = 0;

    /**
     * The token parameter limits construction to this package; the holder passes null.
     */
    ConfigManager(InitToken token) {
    }

    /**
     * The holder class creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static class ConfigManagerHolder {
        private static final ConfigManager instance = new ConfigManager(null);
    }

    public static ConfigManager getInstance() {
        return ConfigManagerHolder.instance;
    }


    public void setConfigValue(int configValue) {
        // Setting the same value again does nothing, so timestamps and listeners are touched only
        // on a real change.
        if (this.configValue != configValue) {
            this.configValue = configValue;
            Context context = AppContextProvider.getContext();
            if (context != null) {
                // reset the stored config update times
                PreferenceStore.putLong(context, "config_update_time12", 0L);
                PreferenceStore.putLong(context, "config_update_time13", 0L);
                PreferenceStore.putLong(context, "config_update_time14", 0L);
            }
            // Setting zero does not turn debug logging off.
            if (configValue != 0) {
                Logger.setDebugEnabled(true);
            }
            for (ConfigListener configListener : listeners) {
                configListener.onConfigChanged(configValue);
            }
        }
    }

    public int getConfigValue() {
        return configValue;
    }

    public interface ConfigListener {
        void onConfigChanged(int configValue);
    }

}
