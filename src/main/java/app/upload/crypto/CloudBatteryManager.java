/*
 * Works out how much battery charge the app may use and how much it has already used, reading both
 * from internal Android power classes through reflection. getPowerThreshold multiplies the cached
 * rated capacity by one of three static ratios, picked by hour of day and by whether the battery
 * was recently near full. onBatteryChanged records, through PersistPrefUtils, when a charging
 * battery reaches 90% of its scale, and hadHighBatteryBefore reads that time back. getAppPowerUse
 * returns this process's power total from the system usage list and also leaves it in the static
 * appPowerUse field.
 */
package app.upload.crypto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;

import com.coloros.cloud.util.BatteryStatusUtil;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Has no per-instance state: the capacity cache, ratios, throttle time and result fields are all
 * static, so the singleton and any other instance share them.
 */
public class CloudBatteryManager {
    /**
     * Volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile CloudBatteryManager sInstance = null;
    /**
     * Cache for getBatteryCapacity: 0 means not yet read or the last read threw, -1 means the
     * reported capacity was below 2000, and any other value is the rated capacity.
     */
    private static double batteryCapacity = 0;

    /**
     * Share of capacity allowed in daytime hours; with a capacity of 4000 the default gives a
     * threshold of 200.
     */
    private static double NORMAL_RATIO = 0.05D;
    /**
     * Kept at twice NORMAL_RATIO, both here and in setRatios; used when the battery was recently
     * near full.
     */
    private static double HIGH_RATIO = 2 * NORMAL_RATIO;
    /**
     * Used only for hours 1 to 5; 0.03 of a 4000 capacity gives 120.
     */
    private static double NIGHT_RATIO = 0.03D;


    /**
     * Replaces the ratios for all later threshold calls; the high ratio is derived, so
     * setRatios(0.04, 0.02) gives normal 0.04, high 0.08 and night 0.02.
     */
    public static void setRatios(double normal, double night) {
        NORMAL_RATIO = normal;
        HIGH_RATIO = 2 * normal;
        NIGHT_RATIO = night;
    }

    public static CloudBatteryManager getInstance() {
        if (sInstance == null) {
            synchronized (CloudBatteryManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudBatteryManager();
                }
            }
        }
        return sInstance;
    }

    public CloudBatteryManager() {
    }

    public static void init() {
    }

    public double getPowerThreshold(Context context) {
        double res = 0.0D;
        double capacity = getInstance().getBatteryCapacity(context);
        // An unknown capacity (0) or a rejected one (-1) gives a threshold of 0 rather than a
        // guessed value.
        if ((capacity == 0) || (capacity == -1)) {
            return 0;
        } else {
            Calendar cal = Calendar.getInstance();
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            LogUtil2.debug(TAG, "cur time hour: " + hourOfDay);
            double ratio;
            // Hours 1 to 5 use the night ratio; hour 0 and hours 6 to 23 take the high or normal
            // ratio. Example: capacity 3000 at 14:00, two hours after a near-full record, gives
            // 0.1 × 3000 = 300.
            if ((hourOfDay > 0) && (hourOfDay < 6)) {
                ratio = NIGHT_RATIO;
            } else {
                boolean hadHighBatteryBefore = hadHighBatteryBefore(context);
                LogUtil2.debug(TAG, "hadHighBatteryBefore result: " + hadHighBatteryBefore);
                ratio = hadHighBatteryBefore ? HIGH_RATIO : NORMAL_RATIO;
            }
            res = ratio * capacity;
            LogUtil2.debug(TAG, "getPowerThreshold value: " + res);
            return res;
        }
    }

    /**
     * Either condition alone is enough: the stored near-full time lies less than 12 hours
     * (43,200,000 ms) back, or the current value from BatteryStatusUtil is above 90.
     */
    private boolean hadHighBatteryBefore(Context context) {
        int mLevel = BatteryStatusUtil.getBatteryStatus();
        LogUtil2.debug(TAG, "hadHighBatteryBefore current battery level: " + mLevel);
        long curTime = System.currentTimeMillis();
        long lastHighBatteryTime = PersistPrefUtils.getLastChargeFullTime(context);
        LogUtil2.info(TAG, "curTime: " + curTime + " lastHighBatteryTime: " + lastHighBatteryTime);
        return ((curTime - lastHighBatteryTime < 12 * 60 * 60 * 1000)) || (mLevel > 90);
    }

    /**
     * Turns on logging of each uid scanned in getAppPowerUse.
     */
    private static boolean DEBUG = false;
    /**
     * When false, onBatteryChanged ignores every event, so no new near-full time is recorded.
     */
    public static boolean enabled = true;

    /**
     * Time of the last handled battery event; onBatteryChanged uses it to act at most once every
     * five minutes.
     */
    private static long lastLogTime = 0;

    public static void onBatteryChanged(Context context, Intent intent, boolean isCharging) {
        if (!enabled) {
            return;
        }
        // Events within 300,000 ms of the last handled one are dropped whole, near-full check
        // included. The window restarts on every handled event, whether or not it records
        // anything.
        if ((System.currentTimeMillis() - lastLogTime) > 1000 * 60 * 5) {
            lastLogTime = System.currentTimeMillis();
            int level = intent.getIntExtra("level", 0);
            int max = intent.getIntExtra("scale", 0);
            LogUtil2.debug(TAG, "power level cur: " + level + " max: " + max + " isCharging: " + isCharging);
            // Records only while charging, with nonzero level and scale, and the level at least
            // 90% of the scale. With scale 100 the level must be 90 or more; a missing extra reads
            // as 0 and never records.
            if (isCharging && (max != 0) && (level != 0) && (level >= max * 0.9)) {
                LogUtil2.debug(TAG, "power is meet the condition , record time");
                PersistPrefUtils.saveLastChargeFullTime(context);
            }
        }
    }

    /**
     * Reflectively runs the internal BatteryStatsHelper in order: construct with the context,
     * create(null), refreshStats(type, USER_ALL), then getUsageList. It returns totalPowerMah of
     * the entry whose uid equals this process's uid, or 0 on any failure or when no entry matches.
     */
    public double getAppPowerUse(Context context) {
        double res = 0.0D;
        int myUid = Process.myUid();
        LogUtil2.debug(TAG, "getAppPowerUse myUid: " + myUid);
        try {
            Class<?> mBatteryStatsHelperClass = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Constructor<?> mBatteryStatsHelperConstructor = mBatteryStatsHelperClass.getConstructor(new Class[]{Context.class});
            Object mBatteryStatsHelper = mBatteryStatsHelperConstructor.newInstance(new Object[]{context});
            Method mBatteryCreate = mBatteryStatsHelperClass.getDeclaredMethod("create", new Class[]{Bundle.class});
            mBatteryCreate.setAccessible(true);
            mBatteryCreate.invoke(mBatteryStatsHelper, new Object[]{null});

            // Stays 0 when the STATS_SINCE_CHARGED lookup fails or was already found missing.
            int statusType = 0;
            int userHandle = 0;

            userHandle = UserHandle.class.getDeclaredField("USER_ALL").getInt(UserHandle.class);
            // statsFieldMissing latches after one failed lookup, so later calls skip the
            // reflection and pass 0 as the stats type.
            if(!statsFieldMissing){
                try {
                    Class<?> batteryStatsClass = Class.forName("android.os.BatteryStats");
                    Field batteryStats_STATS_SINCE_CHARGED = batteryStatsClass.getDeclaredField("STATS_SINCE_CHARGED");
                    batteryStats_STATS_SINCE_CHARGED.setAccessible(true);
                    statusType = batteryStats_STATS_SINCE_CHARGED.getInt(batteryStatsClass);
                } catch (Exception e) {
                    LogUtil2.error(TAG, "BatteryStats STATS_SINCE_CHARGED field can not found.");
                    statsFieldMissing = true;
                }
            }

            LogUtil2.debug(TAG, "statusType: " + statusType + " userHandle: " + userHandle);

            try {
                Method mBatteryRefresh = mBatteryStatsHelperClass.getDeclaredMethod("refreshStats", new Class[]{Integer.TYPE, Integer.TYPE});
                mBatteryRefresh.setAccessible(true);
                mBatteryRefresh.invoke(mBatteryStatsHelper, new Object[]{statusType, userHandle});
            } catch (Exception e) {
                LogUtil2.error(TAG, "invoke BatteryStatsHelper.refreshStats failed by : " + e.getMessage());
                e.printStackTrace();
                // Returns before appPowerUse is touched, so it keeps its previous value.
                return 0;
            }

            Object mBatteryStatisticsObject;
            try {
                Method mGetUsageList = mBatteryStatsHelperClass.getDeclaredMethod("getUsageList", new Class[0]);
                mGetUsageList.setAccessible(true);
                mBatteryStatisticsObject = mGetUsageList.invoke(mBatteryStatsHelper, null);
            } catch (Exception e) {
                LogUtil2.error(TAG, "invoke BatteryStatsHelper.getUsageList failed by : " + e.getMessage());
                return 0;
            }

            // Only an exact ArrayList is accepted; a null result, any other class, or an empty
            // list resets appPowerUse to 0.
            if ((mBatteryStatisticsObject == null) || (mBatteryStatisticsObject.getClass() != ArrayList.class)) {
                appPowerUse = 0;
                LogUtil2.error(TAG, "getUsageList reflect failed");
            } else {
                List usageList = (ArrayList) mBatteryStatisticsObject;
                int usageListSize = usageList.size();
                if (usageListSize == 0) {
                    appPowerUse = 0;
                    LogUtil2.error(TAG, "getAppPowerUse failed by size 0.");
                } else {
                    LogUtil2.debug(TAG, "usageList size : " + usageListSize);

                    Class<?> mBatterySipperClass = Class.forName("com.android.internal.os.BatterySipper");
                    for (int i = 0; i < usageListSize; i++) {
                        Object mApp = usageList.get(i);

                        Method mGetUid = mBatterySipperClass.getDeclaredMethod("getUid", new Class[0]);
                        mGetUid.setAccessible(true);
                        int otherUid = (Integer) mGetUid.invoke(mApp);
                        if (DEBUG) {
                            LogUtil2.debug(TAG, "getOtherUid: " + otherUid);
                        }
                        // The first matching uid wins; if none matches, res stays 0 and
                        // appPowerUse keeps its previous value.
                        if (otherUid == myUid) {
                            Field totalPowerMah = mBatterySipperClass.getDeclaredField("totalPowerMah");
                            totalPowerMah.setAccessible(true);
                            res = (Double) totalPowerMah.get(mApp);
                            appPowerUse = res;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getAppPowerUse error: " + e.toString());
        }
        LogUtil2.debug(TAG, "getAppPowerUse value: " + res);
        return res;
    }

    /**
     * Static, so one failed lookup affects every instance for the rest of the process.
     */
    private static boolean statsFieldMissing = false;

    /**
     * Reads battery.capacity from the internal PowerProfile once and caches it statically. A value
     * under 2000 is cached as -1, which is nonzero and so is never read again; an exception leaves
     * 0, so the next call tries again.
     */
    public double getBatteryCapacity(Context context) {
        if (batteryCapacity == 0) {
            try {
                Class<?> mPowerProfile = Class.forName("com.android.internal.os.PowerProfile");
                Constructor<?> cons = mPowerProfile.getConstructor(Context.class);
                Object powerProfile = cons.newInstance(context);
                Method mPowerProfileCapacity = mPowerProfile.getMethod("getAveragePower", String.class);
                batteryCapacity = (Double) mPowerProfileCapacity.invoke(powerProfile, "battery.capacity");
                if (batteryCapacity < 2000) {
                    batteryCapacity = -1;
                }
            } catch (Exception e) {
                LogUtil2.error(TAG, "get PowerProfile error: " + e.toString());
            }
        }
        LogUtil2.debug(TAG, "getBatteryCapacity value: " + batteryCapacity);
        return batteryCapacity;
    }

    private static final String TAG = "CloudBatteryManager";

    public static double powerReserve;

    /**
     * Last value stored by getAppPowerUse; that method decides when it is reset to 0 or left
     * unchanged.
     */
    public static double appPowerUse;
}
