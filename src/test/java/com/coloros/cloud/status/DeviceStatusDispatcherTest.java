/*
 * Sends battery and power broadcasts through the Application, idles so the app's dispatcher
 * receives them, then asks CloudUtils.checkBatteryOkToDo whether a sync may run.
 */
package com.coloros.cloud.status;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import apphost.AppHost;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.BatteryStatusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The system's battery and charging broadcasts reach the sync policy's battery check through the app's dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusDispatcherTest {
    @Test
    public void batteryAndChargingBroadcastsDecideWhetherSyncMayRun() {
        Application app = RuntimeEnvironment.getApplication();
        // Discharging at level 3 is the low case.
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 3));
        // The check reads state that the receivers set, so it runs only after AppHost.idle has
        // delivered the broadcasts.
        AppHost.idle();
        assertFalse("an almost empty battery holds the sync back", CloudUtils.checkBatteryOkToDo());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Power connected plus a charging status at level 90 must turn on both the charging flag
        // and the battery check.
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 90));
        AppHost.idle();
        assertTrue(BatteryStatusUtil.isCharging());
        assertTrue("charging with a full battery lets it run", CloudUtils.checkBatteryOkToDo());
    }

    private static Intent battery(int status, int level) {
        // Each battery intent also carries a fixed temperature of 300.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
    }
}
