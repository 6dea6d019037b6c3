/*
 * Reports whether the device is too hot, using the last temperature seen by
 * TemperatureBroadcastReceiver.
 */
package com.heytap.statistics.helper;

import com.heytap.statistics.util.Logger;

public class PropertyHelper {

    private static final String TAG = "PropertyHelper";

    PropertyHelper(PropertyToken token) {
    }

    private static class PropertyHelperHolder {
        static PropertyHelper instance = new PropertyHelper(null);
    }

    public static PropertyHelper getInstance() {
        return PropertyHelperHolder.instance;
    }

    public boolean isDanger() {
        // The threshold is inclusive, so 37 counts as danger. Before any broadcast, the default 24
        // gives false.
        boolean isPropertyDanger = TemperatureBroadcastReceiver.getTemperature() >= 37;
        Logger.debug(TAG, "isPropertyDanger  is " + isPropertyDanger);
        return isPropertyDanger;
    }

}
