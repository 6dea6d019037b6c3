/*
 * Fans device power and network changes out to registered DeviceStatusListeners from one
 * process-wide instance. Its constructor registers a receiver for connectivity, power connect and
 * disconnect, and battery-changed broadcasts. The receiver writes charging, level and temperature
 * into BatteryStatusUtil. When the level moves into another band of ten it schedules
 * SyncAlarmTask, and it calls onChargingStateChanged when something changed. A connectivity
 * broadcast goes through NetworkTypeTask, which runs in the background, and then
 * NetworkChangedTask, which runs on the main thread, to reach onNetworkChanged.
 * checkUserUnlockStatus runs UserUnlockTask, which calls initAfterUnlock only when the user is
 * unlocked.
 */
package com.coloros.cloud.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.agent.gallery.GallerySlimLimitHelper;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.status2.GlobalStatusHelper;
import com.coloros.cloud.util.BatteryStatusUtil;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.oppo.ocloud.album.cluster.ClusterLimitHelper;
import app.upload.crypto.CloudBatteryManager;
import text.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceStatusDispatcher {
    // 单例模式中获取唯一的DeviceStatusDispatcher实例
    private static volatile DeviceStatusDispatcher instance;
    final Context context;
    /**
     * This is a plain ArrayList. Both notification loops iterate over a copy, so a listener may
     * register or unregister during its own callback without breaking the loop.
     */
    ArrayList<DeviceStatusListener> listeners;
    private final DeviceStatusReceiver receiver;

    /**
     * The receiver holds the dispatcher only weakly. If the dispatcher has been collected,
     * BatteryStatusUtil is still updated but no listener is notified and no network task starts.
     */
    static class DeviceStatusReceiver extends BroadcastReceiver {
        private final WeakReference<DeviceStatusDispatcher> dispatcherRef;

        public DeviceStatusReceiver(DeviceStatusDispatcher deviceStatusDispatcher) {
            dispatcherRef = new WeakReference<>(deviceStatusDispatcher);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.debug("DeviceStatusDispatcher", "DeviceStatusDispatcher.Receiver action=" + action);

            // The value 0 means no network task. Only the connectivity branch sets it to 1.
            int networkType = 0;

            // The default of true means the power connected and disconnected branches always
            // notify listeners. The battery branch replaces it with whether anything changed, and
            // the remaining branches clear it.
            boolean chargingChange = true;

            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                BatteryStatusUtil.setCharging(true);
                BatteryStatusUtil.setSyncPaused(true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                BatteryStatusUtil.setCharging(false);
                BatteryStatusUtil.setSyncPaused(false);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                boolean charging;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Full counts as charging, so a phone at 100% on the charger reports
                // charging=true.
                charging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);

                // A missing level defaults to 100. The temperature extra is in tenths of a degree,
                // so 325 becomes 32.5.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int temperatureInt = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                float temperature = temperatureInt / 10.0f;

                boolean syncAlarmAction = false;
                // Changes under 0.1 degree are ignored. On a real change the previous reading is
                // kept as the last temperature before the new one is stored, so shouldResumeSync
                // sees the new value while the old one stays available.
                if (Math.abs(BatteryStatusUtil.getBatteryTemperature() - temperature) >= 0.1) {
                    BatteryStatusUtil.setLastTemperature(BatteryStatusUtil.getBatteryTemperature());
                    syncAlarmAction = (BatteryStatusUtil.shouldResumeSync(temperature)) || syncAlarmAction;
                    BatteryStatusUtil.setBatteryTemperature(temperature);
                }
                if (BatteryStatusUtil.getBatteryLevel() != level) {
                    // A SyncAlarmTask is scheduled only when the level crosses a band of ten.
                    // Going from 39 to 40 compares 3 with 4 and fires, while going from 45 to 41
                    // stays in band 4 and only stores the level.
                    if (BatteryStatusUtil.getBatteryLevel() / 10 != level / 10) {
                        LogUtil2.warning("DeviceStatusDispatcher", "onReceive setSyncAlarm");
                        ThreadUtils.runInBackground(new SyncAlarmTask(this));
                        syncAlarmAction = true;
                    }
                    BatteryStatusUtil.setBatteryLevel(level);
                }
                CloudBatteryManager.onBatteryChanged(context, intent, charging);
                // Runs the same checks again after CloudBatteryManager.onBatteryChanged. Because
                // the block above already stored this reading, these branches act only if the
                // stored values differ from the reading at this point. A band crossing here sets
                // the flag but does not schedule another SyncAlarmTask.
                if (Math.abs(BatteryStatusUtil.getBatteryTemperature() - temperature) >= 0.1) {
                    BatteryStatusUtil.setLastTemperature(BatteryStatusUtil.getBatteryTemperature());
                    syncAlarmAction = (BatteryStatusUtil.shouldResumeSync(temperature)) || syncAlarmAction;
                    BatteryStatusUtil.setBatteryTemperature(temperature);
                }
                if (BatteryStatusUtil.getBatteryLevel() != level) {
                    if (BatteryStatusUtil.getBatteryLevel() / 10 != level / 10) {
                        syncAlarmAction = true;
                    }
                    BatteryStatusUtil.setBatteryLevel(level);
                }
                LogUtil2.debug("DeviceStatusDispatcher", "Intent.ACTION_BATTERY_CHANGED setCharging " + charging + ",status =" + status);
                // A change in charging state alone is enough to notify listeners, even when level
                // and temperature are unchanged.
                if (BatteryStatusUtil.isCharging() != charging) {
                    BatteryStatusUtil.setCharging(charging);
                    syncAlarmAction = true;
                }
                chargingChange = syncAlarmAction;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                chargingChange = false;
                networkType = 1;
            } else {
                chargingChange = false;
            }

            DeviceStatusDispatcher dispatcher = this.dispatcherRef.get();
            if (dispatcher != null) {
                if (chargingChange) {
                    // Listeners get the values now held in BatteryStatusUtil, not the raw values
                    // from the intent.
                    for (DeviceStatusListener deviceStatusListener : new ArrayList<>(dispatcher.listeners)) {
                        if (deviceStatusListener != null) {
                            deviceStatusListener.onChargingStateChanged(BatteryStatusUtil.isCharging(), BatteryStatusUtil.getBatteryLevel());
                        }
                    }
                }
                // The network type is read on a background thread, and listeners are then called
                // from the main thread by NetworkChangedTask.
                if (networkType != 0) {
                    ThreadUtils.runInBackground(new NetworkTypeTask(this, context, dispatcher));
                }
            }
        }
    }

    /**
     * The constructor is private so that only getInstance creates the object. Registration happens
     * once, here, and no unregister of the receiver appears in this class.
     */
    private DeviceStatusDispatcher(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        // 创建意图过滤器
        IntentFilter filter = new IntentFilter();
        // 添加网络连接变化监听意图
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 添加电池电源变化监听意图
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        // 添加电池电源变化监听意图
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // 添加电池状态变化监听意图
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        receiver = new DeviceStatusReceiver(this);
        // If registration fails, the error is only logged. The instance still exists and accepts
        // listeners, but it receives no broadcasts.
        try {
            // 注册广播接收器
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            LogHelper.logError(e, LogHelper.newBuilder("DeviceStatusDispatcher.registerReceiver() failed. error = "), "DeviceStatusDispatcher");
        }
    }

    /**
     * The first caller's application context is kept, so the singleton does not hold an Activity.
     * The context passed on any later call is ignored.
     */
    public static DeviceStatusDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceStatusDispatcher.class) {
                if (instance == null) {
                    instance = new DeviceStatusDispatcher(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * remove drops only the first matching entry, so a listener registered twice must be
     * unregistered twice.
     */
    public void unregisterListener(DeviceStatusListener deviceStatusListener) {
        LogUtil2.debug("DeviceStatusDispatcher", "unregister()");
        if (deviceStatusListener != null) {
            this.listeners.remove(deviceStatusListener);
        }
    }

    /**
     * Loads limit data for the file, gallery-slimming, cluster and global helpers, then checks for
     * a ROM update. It then reconciles the note switch. If the auto-sync preference is true but
     * the big-file sync state for note is 0, the change is reported and the module switch is set
     * to true, so the preference is the value that is kept.
     */
    final void initAfterUnlock() {
        SyncFilesLimitHelper.getInstance().loadLimitData(this.context);
        GallerySlimLimitHelper.getInstance().initLimitData(this.context);
        ClusterLimitHelper.getInstance().initLimitData(this.context);
        GlobalStatusHelper.getInstance().initLimitData(this.context);
        CloudUtils.checkRomUpdate(this.context);
        boolean notesAutoSync = PrefUtils.isAgentAutoSyncEnabled(CloudApplication.appContext, "note");
        if (notesAutoSync != (CloudUtils.getBigFileAutoSyncState(CloudApplication.appContext, "note") != 0)) {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "note", "SettingUtils_syncModuleState", false);
            CloudUtils.setModuleSwitchState(CloudApplication.appContext, "note", notesAutoSync, false);
        }
    }

    /**
     * Duplicates are not checked, so adding the same listener twice makes it receive every event
     * twice.
     */
    public void registerListener(DeviceStatusListener deviceStatusListener) {
        LogUtil2.debug("DeviceStatusDispatcher", "register()");
        if (deviceStatusListener != null) {
            listeners.add(deviceStatusListener);
        }
    }

    /**
     * The unlock check and any initialization run off the calling thread.
     */
    public void checkUserUnlockStatus() {
        ThreadUtils.runInBackground(new UserUnlockTask(this));
    }
}
