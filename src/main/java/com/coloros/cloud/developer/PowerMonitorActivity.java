/*
 * Test screen for battery and temperature throttling. onCreate binds the text views and shows the
 * current power switch and sForceTempTip values. The other public methods take a View, the
 * signature Android's onClick layout attribute expects. Each one either writes static fields on
 * CloudBatteryManager, BatteryStatusUtil or CloudSyncFilesManager, or reads them back into a text
 * view. Because those are statics, a change affects the whole process, not just this screen.
 */
package com.coloros.cloud.developer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.upload.crypto.CloudBatteryManager;
import text.LogHelper;
import com.coloros.cloud.R;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.util.BatteryStatusUtil;

public class PowerMonitorActivity extends AppCompatActivity {
    private TextView usageText;
    private TextView batteryText;
    private TextView thresholdText;
    private TextView queryText;
    private TextView switchStatusText;

    /**
     * Singleton; used only by checkPowerUse.
     */
    private CloudBatteryManager powerMonitor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_monitor);
        powerMonitor = CloudBatteryManager.getInstance();
        switchStatusText = (TextView) findViewById(R.id.power_switch_status);
        switchStatusText.setText("功耗监控开关: " + (CloudBatteryManager.enabled ? "ON" : "OFF"));
        usageText = (TextView) findViewById(R.id.app_power_use);
        batteryText = (TextView) findViewById(R.id.current_battery_status);
        thresholdText = (TextView) findViewById(R.id.temperature_threshold_status);
        queryText = (TextView) findViewById((R.id.show_every_query));
        queryText.setText("点击改变并信息展示everyquery=" + CloudSyncFilesManager.sForceTempTip);
    }

    /**
     * All three temperature presets keep high exactly 2 above low: 30/28, 24/22 and 40/38.
     */
    public void changeTemperatureThreshold(View view) {
        BatteryStatusUtil.highTemperatureThreshold = 30;
        BatteryStatusUtil.lowTemperatureThreshold = 28;
    }

    public void changeTemperatureThreshold2(View view) {
        BatteryStatusUtil.highTemperatureThreshold = 24;
        BatteryStatusUtil.lowTemperatureThreshold = 22;
    }

    /**
     * Writes 40 and 38; like the other presets, nothing is redrawn until showTemperatureThreshold
     * runs.
     */
    public void resetTemperatureThreshold(View view) {
        BatteryStatusUtil.highTemperatureThreshold = 40;
        BatteryStatusUtil.lowTemperatureThreshold = 38;
    }

    /**
     * Unlike the threshold setters, this one refreshes its label at once.
     */
    public void changePowerSwitch(View view) {
        CloudBatteryManager.enabled = !CloudBatteryManager.enabled;
        switchStatusText.setText("功耗监控开关: " + (CloudBatteryManager.enabled ? "ON" : "OFF"));
    }

    /**
     * setRatios presets are (0.02, 0.01), (0.01, 0.005) and, from resetThreshold, (0.05, 0.03); in
     * each the first value is the larger.
     */
    public void changeThreshold(View view) {
        CloudBatteryManager.setRatios(0.02, 0.01);
    }

    public void changeThresholdLess(View view) {
        CloudBatteryManager.setRatios(0.01, 0.005);
    }

    public void resetThreshold(View view) {
        CloudBatteryManager.setRatios(0.05, 0.03);
    }

    /**
     * Only calls CloudBatteryManager.init().
     */
    public void disableOneDayLimit(View view) {
        CloudBatteryManager.init();
    }

    /**
     * One line per value, each followed by " mAh"; the first three come from instance getters
     * given this Context, the last two from static fields.
     */
    public void checkPowerUse(View view) {
        String powerUsage = "耗电统计: " + powerMonitor.getAppPowerUse(this) + " mAh \n"
                + "电池容量: " + powerMonitor.getBatteryCapacity(this) + " mAh \n"
                + "限制阈值: " + powerMonitor.getPowerThreshold(this) + " mAh \n"
                + "云服务用量: " + CloudBatteryManager.appPowerUse + " mAh \n"
                + "云服务屏幕用量: " + CloudBatteryManager.powerReserve + " mAh \n";
        usageText.setText(powerUsage);
    }

    public void getCurrentBattery(View view) {
        // The level is both logged and shown.
        int level = BatteryStatusUtil.getBatteryStatus();
        LogHelper.logWithValue("current level: ", level, "PowerMonitorActivity");
        batteryText.setText("当前电量百分比： " + level);
    }

    public void showTemperatureThreshold(View view) {
        thresholdText.setText("温度阀值信息展示 high:" + BatteryStatusUtil.highTemperatureThreshold
                + ",low:" + BatteryStatusUtil.lowTemperatureThreshold);
    }

    /**
     * Flips the flag and redraws the label in the same format onCreate uses.
     */
    public void showEveryQuery(View view) {
        CloudSyncFilesManager.sForceTempTip = !CloudSyncFilesManager.sForceTempTip;
        queryText.setText("点击改变并信息展示everyquery=" + CloudSyncFilesManager.sForceTempTip);
    }

}
