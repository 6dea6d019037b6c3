/*
 * Holds the thresholds that decide when and how gallery images are slimmed or compressed, in one
 * lazily created process-wide instance. On creation the values are read from persistent
 * SharedPreferences if the user is unlocked. Otherwise they are set to built-in defaults that
 * equal the preference fallbacks, so both paths agree when nothing is stored. updateValues merges
 * a partial SlimLimitValues, writing only positive fields to preferences and copying them into the
 * held object. getLimitValues returns that held object directly, so readers see updates in place
 * without fetching again.
 */
package com.coloros.cloud.agent.gallery;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.AppComponentImpl;

/**
 * <p>have all slim or compress limit values, and load those values from
 *     SharedPreferences.</p>
 */
public class GallerySlimLimitHelper {
    /**
     * Context from the app component, kept so updateValues can write preferences.
     */
    private Context appContext;
    /**
     * The single values object handed out by getLimitValues; it is changed in place and never
     * reassigned after construction.
     */
    private SlimLimitValues limitValues;

    /**
     * have all values used to rule if whether to slim and compress.
     */
    public static class SlimLimitValues {
        /**
         * Every field starts at -1, meaning unset. updateValues skips fields that are not
         * positive, so a fresh instance with only some setters called works as a partial update.
         */
        private float aspectRatio = -1;
        private int targetSize = -1;
        private int longSideThreshold = -1;
        private int shortSideThreshold = -1;
        private int bigImageThreshold = -1;
        private int ratioMiddle = -1;
        private int ratioBig = -1;
        private int forceSlimTimeHours = -1;
        private int forcePageSize = -1;
        private int forceCapacityLimit = -1;
        private int batteryBig = -1;
        private int batterySmall = -1;
        private int autoPageSize = -1;
        private int slimSizeThreshold = -1;
        private int slimTimeFrame = -1;
        private float superLowMemThreshold = -1;

        public void setAspectRatio(float mAspectRatio) {
            this.aspectRatio = mAspectRatio;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }

        public void setTargetSize(int mTargetSize) {
            this.targetSize = mTargetSize;
        }

        public int getTargetSize() {
            return targetSize;
        }

        public void setLongSideThreshold(int mLongSideThreshold) {
            this.longSideThreshold = mLongSideThreshold;
        }

        public int getLongSideThreshold() {
            return longSideThreshold;
        }

        public void setShortSideThreshold(int mShortSideThreshold) {
            this.shortSideThreshold = mShortSideThreshold;
        }

        public int getShortSideThreshold() {
            return shortSideThreshold;
        }

        public void setBigImageThreshold(int mBigImageThreshold) {
            this.bigImageThreshold = mBigImageThreshold;
        }

        public int getBigImageThreshold() {
            return bigImageThreshold;
        }

        public void setRatioMiddle(int mRatioMiddle) {
            this.ratioMiddle = mRatioMiddle;
        }

        public int getRatioMiddle() {
            return ratioMiddle;
        }

        public void setRatioBig(int mRatioBig) {
            this.ratioBig = mRatioBig;
        }

        public int getRatioBig() {
            return ratioBig;
        }

        public void setForceSlimTimeHours(int mForceSlimTimeHours) {
            this.forceSlimTimeHours = mForceSlimTimeHours;
        }

        /**
         * Converts stored hours to milliseconds; the default 48 gives 172,800,000, and an unset -1
         * gives -3,600,000.
         */
        public long getForceSlimTimeMillis() {
            return forceSlimTimeHours * 3600000L;
        }

        public void setForcePageSize(int mForcePageSize) {
            this.forcePageSize = mForcePageSize;
        }

        public int getForcePageSize() {
            return forcePageSize;
        }

        public void setForceCapacityLimit(int mForceCapacityLimit) {
            this.forceCapacityLimit = mForceCapacityLimit;
        }

        public int getForceCapacityLimit() {
            return forceCapacityLimit;
        }

        public void setBatteryBig(int batteryBig) {
            this.batteryBig = batteryBig;
        }

        public int getBatteryBig() {
            return batteryBig;
        }

        public void setBatterySmall(int batterySmall) {
            this.batterySmall = batterySmall;
        }

        public int getBatterySmall() {
            return batterySmall;
        }

        public void setAutoPageSize(int autoPageSize) {
            this.autoPageSize = autoPageSize;
        }

        public int getAutoPageSize() {
            return autoPageSize;
        }

        public void setSlimSizeThreshold(int slimSizeThreshold) {
            this.slimSizeThreshold = slimSizeThreshold;
        }

        /**
         * The value is stored in kilobytes and converted here; the default 500 gives 512,000
         * bytes. The product is an int, so it is exact only up to 2,097,151 KB.
         */
        public int getSlimSizeThresholdBytes() {
            return slimSizeThreshold * 1024;
        }

        public void setSlimTimeFrame(int slimTimeFrame) {
            this.slimTimeFrame = slimTimeFrame;
        }

        /**
         * The value is stored in days; the default 7 gives 604,800,000 ms. The long constant keeps
         * the product from overflowing int.
         */
        public long getSlimTimeFrameMillis() {
            return slimTimeFrame * 86400000L;
        }

        public void setSuperLowMemThreshold(float superLowMemThreshold) {
            this.superLowMemThreshold = superLowMemThreshold;
        }

        public float getSuperLowMemThreshold() {
            return superLowMemThreshold;
        }

        /**
         * Logs the raw stored values, so the time and size fields appear in hours, days and
         * kilobytes rather than in the converted getter units.
         */
        void logValues() {
            LogUtil2.verbose("GallerySlimLimitHelper",
                    "toStringTest, values: aspectRatio=" + aspectRatio
                            + ", targetSize=" + targetSize
                            + ", longSide=" + longSideThreshold
                            + ", shortSide=" + shortSideThreshold
                            + ", bigImage=" + bigImageThreshold
                            + ", ratioMid=" + ratioMiddle
                            + ", ratioBig=" + ratioBig
                            + ", forceSlimTime=" + forceSlimTimeHours
                            + ", forcePage=" + forcePageSize
                            + ", forceCaoacity=" + forceCapacityLimit
                            + ", batteryBig=" + batteryBig
                            + ", batterySmall=" + batterySmall
                            + ", autoPage=" + autoPageSize
                            + ", slimSizeThreshold=" + slimSizeThreshold
                            + ", slimTimeFram=" + slimTimeFrame
                            + ", superLowMem=" + superLowMemThreshold);
        }
    }

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile GallerySlimLimitHelper instance = null;

    /**
     * Private, so getInstance is the only way to create an instance; all values are loaded before
     * the constructor returns.
     */
    private GallerySlimLimitHelper(Context context) {
        appContext = context;
        limitValues = new SlimLimitValues();
        initLimitData(appContext);
    }

    /**
     * Creates the instance lazily with the application context.
     * @return the singleton instance.
     */
    public static GallerySlimLimitHelper getInstance() {
        if (null == instance) {
            synchronized (GallerySlimLimitHelper.class) {
                // The second check under the class lock stops two threads that both saw null from
                // each building an instance.
                if (null == instance) {
                    instance = new GallerySlimLimitHelper(AppComponentImpl
                            .getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * get all of values.
     * @return all slim or compress limit values.
     */
    public static SlimLimitValues getLimitValues() {
        // Returns the shared mutable object, not a copy, so changes made through its setters reach
        // every reader.
        return getInstance().limitValues;
    }

    /**
     * read all values from SharedPreferences once the user is unlocked,
     *     otherwise use the defaults, and store them to {@link #limitValues}.
     * @param context Context
     */
    public void initLimitData(Context context) {
        // Can be called again to reload; either branch overwrites all sixteen fields.
        if (CloudDeviceInfo.isUserUnlocked(context)) {
            initLimitDataAfterUserUnlock(context);
        } else {
            initLimitDataDefault();
        }
    }

    /**
     * Each read falls back to the same default as initLimitDataDefault, so a missing key yields
     * the built-in value rather than -1.
     */
    private void initLimitDataAfterUserUnlock(Context context) {
        LogUtil2.info("GallerySlimLimitHelper", "initLimitDataAfterUserUnlock start");
        SharedPreferences sp = PersistPrefUtils.getSharedPreferences(context);
        // On this early return the built-in defaults are used instead.
        if (null == sp) {
            LogUtil2.info("GallerySlimLimitHelper",
                    "initLimitDataAfterUserUnlock failed. sp == null");
            initLimitDataDefault();
            return;
        }
        limitValues.setAspectRatio(sp.getFloat("aspect_ratio", 2.233F));
        limitValues.setTargetSize(sp.getInt("target_size", 1440));
        limitValues.setLongSideThreshold(sp.getInt("threshold_long_side", 1440));
        limitValues.setShortSideThreshold(sp.getInt("threshold_short_side", 720));
        limitValues.setBigImageThreshold(sp.getInt("threshold_big_image", 5760));
        limitValues.setRatioMiddle(sp.getInt("ratio_middle", 2));
        limitValues.setRatioBig(sp.getInt("ratio_big", 2));
        limitValues.setForceSlimTimeHours(sp.getInt("force_slim_threshold_time", 48));
        limitValues.setForcePageSize(sp.getInt("force_slim_page_size", 100));
        limitValues.setForceCapacityLimit(sp.getInt("force_slim_capacity_limit", 500));
        limitValues.setBatteryBig(sp.getInt("force_slim_battery_big", 70));
        limitValues.setBatterySmall(sp.getInt("force_slim_battery_small", 30));
        limitValues.setAutoPageSize(sp.getInt("auto_slim_page_size", 100));
        limitValues.setSlimSizeThreshold(sp.getInt("slim_size_threshold", 500));
        // The key slim_time_frame_1 must match the one written in updateValues.
        limitValues.setSlimTimeFrame(sp.getInt("slim_time_frame_1", 7));
        limitValues.setSuperLowMemThreshold(sp.getFloat("super_low_mem_threshold", 1.0F));
    }

    /**
     * Built-in values, in the units the setters expect: hours for the force slim time, kilobytes
     * for the size threshold and days for the time frame.
     */
    private void initLimitDataDefault() {
        LogUtil2.info("GallerySlimLimitHelper", "initLimitDataDefault start");
        limitValues.setAspectRatio(2.233F);
        limitValues.setTargetSize(1440);
        limitValues.setLongSideThreshold(1440);
        limitValues.setShortSideThreshold(720);
        limitValues.setBigImageThreshold(5760);
        limitValues.setRatioMiddle(2);
        limitValues.setRatioBig(2);
        limitValues.setForceSlimTimeHours(48);
        limitValues.setForcePageSize(100);
        limitValues.setForceCapacityLimit(500);
        limitValues.setBatteryBig(70);
        limitValues.setBatterySmall(30);
        limitValues.setAutoPageSize(100);
        limitValues.setSlimSizeThreshold(500);
        limitValues.setSlimTimeFrame(7);
        limitValues.setSuperLowMemThreshold(1.0F);
    }

    /**
     * store the positive values to SharedPreferences,
     *     and also update values {@link #limitValues}.
     * @param values the new values.
     */
    public void updateValues(SlimLimitValues values) {
        if (null == values) {
            LogUtil2.error("GallerySlimLimitHelper", "updateValues, values is null.");
            return;
        }
        // Logs the incoming values before any filtering, and only when logging is enabled.
        if (LogUtil2.loggable) {
            values.logValues();
        }
        SharedPreferences sp = PersistPrefUtils.getSharedPreferences(appContext);
        // All writes go into one editor and are committed together by apply at the end, which
        // saves asynchronously. The in-memory values change immediately, field by field.
        SharedPreferences.Editor editor = sp.edit();
        // A non-positive field, including an unset -1, leaves both the stored preference and the
        // current value untouched.
        if (values.getAspectRatio() > 0) {
            editor.putFloat("aspect_ratio", values.getAspectRatio());
            limitValues.setAspectRatio(values.getAspectRatio());
        }
        if (values.getTargetSize() > 0) {
            editor.putInt("target_size", values.getTargetSize());
            limitValues.setTargetSize(values.getTargetSize());
        }
        if (values.getLongSideThreshold() > 0) {
            editor.putInt("threshold_long_side", values.getLongSideThreshold());
            limitValues.setLongSideThreshold(values.getLongSideThreshold());
        }
        if (values.getShortSideThreshold() > 0) {
            editor.putInt("threshold_short_side", values.getShortSideThreshold());
            limitValues.setShortSideThreshold(values.getShortSideThreshold());
        }
        if (values.getBigImageThreshold() > 0) {
            editor.putInt("threshold_big_image", values.getBigImageThreshold());
            limitValues.setBigImageThreshold(values.getBigImageThreshold());
        }
        if (values.getRatioMiddle() > 0) {
            editor.putInt("ratio_middle", values.getRatioMiddle());
            limitValues.setRatioMiddle(values.getRatioMiddle());
        }
        if (values.getRatioBig() > 0) {
            editor.putInt("ratio_big", values.getRatioBig());
            limitValues.setRatioBig(values.getRatioBig());
        }
        // Reads the raw hours field because its getter returns milliseconds; the size threshold
        // and time frame below are read raw for the same reason.
        if (values.forceSlimTimeHours > 0) {
            editor.putInt("force_slim_threshold_time", values.forceSlimTimeHours);
            limitValues.setForceSlimTimeHours(values.forceSlimTimeHours);
        }
        if (values.getForcePageSize() > 0) {
            editor.putInt("force_slim_page_size", values.getForcePageSize());
            limitValues.setForcePageSize(values.getForcePageSize());
        }
        if (values.getForceCapacityLimit() > 0) {
            editor.putInt("force_slim_capacity_limit", values.getForceCapacityLimit());
            limitValues.setForceCapacityLimit(values.getForceCapacityLimit());
        }
        if (values.getBatteryBig() > 0) {
            editor.putInt("force_slim_battery_big", values.getBatteryBig());
            limitValues.setBatteryBig(values.getBatteryBig());
        }
        if (values.getBatterySmall() > 0) {
            editor.putInt("force_slim_battery_small", values.getBatterySmall());
            limitValues.setBatterySmall(values.getBatterySmall());
        }
        if (values.getAutoPageSize() > 0) {
            editor.putInt("auto_slim_page_size", values.getAutoPageSize());
            limitValues.setAutoPageSize(values.getAutoPageSize());
        }
        if (values.slimSizeThreshold > 0) {
            editor.putInt("slim_size_threshold", values.slimSizeThreshold);
            limitValues.setSlimSizeThreshold(values.slimSizeThreshold);
        }
        if (values.slimTimeFrame > 0) {
            editor.putInt("slim_time_frame_1", values.slimTimeFrame);
            limitValues.setSlimTimeFrame(values.slimTimeFrame);
        }
        if (values.getSuperLowMemThreshold() > 0) {
            editor.putFloat("super_low_mem_threshold", values.getSuperLowMemThreshold());
            limitValues.setSuperLowMemThreshold(values.getSuperLowMemThreshold());
        }
        editor.apply();
    }

}
