/*
 * Holds four cluster limits in one shared Values object: alarm interval days, alarm spread hours,
 * minimum new-picture count and upload limit. The lazily built singleton fills Values when it is
 * constructed. It reads SharedPreferences if the user is unlocked and uses built-in defaults
 * otherwise. Readers then go through getValues(). updateValues() writes each positive field both
 * to preferences and to the in-memory Values, so later reads see the change without a reload.
 */
package com.oppo.ocloud.album.cluster;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

public class ClusterLimitHelper {

    // SP key
    // 广播或闹铃的间隔天数, 单位：天
    public static final String CLUSTER_ALARM_INTERVAL_DAYS = "cluster_alarm_interval_days";
    // 广播或闹铃的随机时间跨度, 单位：小时
    public static final String CLUSTER_ALARM_SPREAD_RANGE = "cluster_alarm_spread_range";
    // 可聚类的最小新增图片数量
    public static final String CLUSTER_GALLERY_MIN_INCREMENT_NUM = "cluster_gallery_min_increment_num";
    // 传给图库的可上传的最大聚档数量
    public static final String CLUSTER_GALLERY_UPLOAD_LIMIT = "cluster_gallery_upload_limit";

    // 默认限制
    private static final int CLUSTER_ALARM_INTERVAL_DAYS_DEFAULT = 1;
    /**
     * These defaults serve two paths: the locked-user path, and the fallback for any key missing
     * from preferences. Changing one changes both.
     */
    private static final int CLUSTER_ALARM_SPREAD_RANGE_HOUR_DEFAULT = 24;
    private static final int CLUSTER_GALLERY_MIN_INCREMENT_NUM_DEFAULT = 100;
    private static final int CLUSTER_GALLERY_UPLOAD_LIMIT_DEFAULT = 3;

    private Context mContext;
    private Values mValues;

    /**
     * volatile is what makes the double-checked locking in getInstance() correct: a thread that
     * skips the lock still sees a fully constructed helper.
     */
    private static volatile ClusterLimitHelper sHelper;

    private static final String TAG = "Cluster.ClusterLimitHelper";

    /**
     * The passed context is kept for later preference writes in updateValues(), while the initial
     * load goes through CloudApplication.appContext.
     */
    private ClusterLimitHelper(Context context) {
        mContext = context;
        mValues = new Values();
        initLimitData(CloudApplication.appContext);
    }

    /**
     * The outer null test avoids taking the lock on every call once the helper exists. The inner
     * test stops two threads that both passed the outer test from each building a helper.
     */
    public static ClusterLimitHelper getInstance() {
        if (sHelper == null) {
            synchronized (ClusterLimitHelper.class) {
                if (sHelper == null) {
                    sHelper = new ClusterLimitHelper(AppComponentImpl.getInstance().getContext());
                }
            }
        }

        return sHelper;
    }

    /**
     * Returns the live shared object itself, so setters called on it change what every caller sees
     * without touching preferences.
     */
    public Values getValues() {
        return mValues;
    }

    /**
     * Mutable holder whose new instances start with all four defaults. A caller that builds one
     * for updateValues() therefore sends the defaults for every field it does not set.
     */
    public static class Values {
        // 广播或闹铃的间隔天数
        private int mAlarmIntervalDays;
        // 广播或闹铃的随机时间跨度
        private int mAlarmSpreadRange;
        // 可聚类的最小新增图片数量
        private int mGalleryMinIncrementMum;
        // 传给图库的可上传的最大聚档数量
        private int mGalleryUploadLimit;

        public Values() {
            mAlarmIntervalDays = CLUSTER_ALARM_INTERVAL_DAYS_DEFAULT;
            mAlarmSpreadRange = CLUSTER_ALARM_SPREAD_RANGE_HOUR_DEFAULT;
            mGalleryMinIncrementMum = CLUSTER_GALLERY_MIN_INCREMENT_NUM_DEFAULT;
            mGalleryUploadLimit = CLUSTER_GALLERY_UPLOAD_LIMIT_DEFAULT;
        }

        public int getAlarmIntervalDays() {
            return mAlarmIntervalDays;
        }

        public int getAlarmSpreadRange() {
            return mAlarmSpreadRange;
        }

        public int getGalleryMinIncrementMum() {
            return mGalleryMinIncrementMum;
        }

        public int getGalleryUploadLimit() {
            return mGalleryUploadLimit;
        }

        public void setAlarmIntervalDays(int AlarmIntervalDays) {
            this.mAlarmIntervalDays = AlarmIntervalDays;
        }

        public void setAlarmSpreadRange(int AlarmSpreadRange) {
            this.mAlarmSpreadRange = AlarmSpreadRange;
        }

        public void setGalleryMinIncrementMum(int GalleryMinIncrementMum) {
            this.mGalleryMinIncrementMum = GalleryMinIncrementMum;
        }

        public void setGalleryUploadLimit(int GalleryUploadLimit) {
            this.mGalleryUploadLimit = GalleryUploadLimit;
        }

        public void toStringTest() {
            LogUtil2.verbose(TAG, new StringBuilder().append("toStringTest, values: ")
                    .append("mAlarmIntervalDays=")
                    .append(mAlarmIntervalDays)
                    .append(", mAlarmSpreadRange=")
                    .append(mAlarmSpreadRange)
                    .append(", mGalleryMinIncrementMum=")
                    .append(mGalleryMinIncrementMum)
                    .append(", mGalleryUploadLimit=")
                    .append(mGalleryUploadLimit)
                    .toString());
        }
    }

    /**
     * Before unlock only defaults are applied. Calling this again after unlock reloads the stored
     * values.
     */
    public void initLimitData(Context context) {
        if (CloudDeviceInfo.isUserUnlocked(context)) {
            LogUtil2.info(TAG, "initLimitDataAfterUserUnlock start");
            initLimitDataAfterUserUnlock(context);
        } else {
            LogUtil2.info(TAG, "initLimitDataDefault start");
            initLimitDataDefault();
        }
    }

    /**
     * Each key falls back to its own default when absent. If preferences are null the method
     * returns early, and mValues keeps what it held; right after construction that is the Values
     * defaults.
     */
    public void initLimitDataAfterUserUnlock(Context context) {
        SharedPreferences sp = PersistPrefUtils.getSharedPreferences(context);
        if (sp == null) {
            LogUtil2.info(TAG, "initLimitDataAfterUserUnlock failed. sp == null.");
            return;
        }
        mValues.setAlarmIntervalDays(sp.getInt(CLUSTER_ALARM_INTERVAL_DAYS, CLUSTER_ALARM_INTERVAL_DAYS_DEFAULT));
        mValues.setAlarmSpreadRange(sp.getInt(CLUSTER_ALARM_SPREAD_RANGE, CLUSTER_ALARM_SPREAD_RANGE_HOUR_DEFAULT));
        mValues.setGalleryMinIncrementMum(sp.getInt(CLUSTER_GALLERY_MIN_INCREMENT_NUM, CLUSTER_GALLERY_MIN_INCREMENT_NUM_DEFAULT));
        mValues.setGalleryUploadLimit(sp.getInt(CLUSTER_GALLERY_UPLOAD_LIMIT, CLUSTER_GALLERY_UPLOAD_LIMIT_DEFAULT));
        mValues.toStringTest();
    }

    /**
     * Overwrites all four fields, discarding anything loaded or updated earlier.
     */
    public void initLimitDataDefault() {
        LogUtil2.info(TAG, "initLimitDataDefault start.");
        mValues.setAlarmIntervalDays(CLUSTER_ALARM_INTERVAL_DAYS_DEFAULT);
        mValues.setAlarmSpreadRange(CLUSTER_ALARM_SPREAD_RANGE_HOUR_DEFAULT);
        mValues.setGalleryMinIncrementMum(CLUSTER_GALLERY_MIN_INCREMENT_NUM_DEFAULT);
        mValues.setGalleryUploadLimit(CLUSTER_GALLERY_UPLOAD_LIMIT_DEFAULT);
        // toStringTest() is only called when LogUtil2.loggable is set on this path, while the
        // preference path calls it unconditionally.
        if (LogUtil2.loggable) {
            mValues.toStringTest();
        }
    }

    /**
     * Only fields greater than zero are applied. For example, intervalDays 2 with spreadRange 0
     * stores 2 days and leaves the spread at its current value, 24 by default. Zero or negative
     * fields are ignored entirely.
     */
    public void updateValues(Values values) {
        if (values == null) {
            LogUtil2.error(TAG, "updateValues, values is null.");
            return;
        }
        LogUtil2.debug(TAG, "updateValues() values = ");
        // The write goes through the context kept by the constructor. If preferences are null,
        // neither storage nor mValues changes.
        SharedPreferences sp = PersistPrefUtils.getSharedPreferences(mContext);
        if (sp == null) {
            LogUtil2.error(TAG, "updateValues failed. sp == null.");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        int intervalDays = values.getAlarmIntervalDays();
        if (intervalDays > 0) {
            editor.putInt(CLUSTER_ALARM_INTERVAL_DAYS, intervalDays);
            mValues.setAlarmIntervalDays(intervalDays);
        }
        int spreadRange = values.getAlarmSpreadRange();
        if (spreadRange > 0) {
            editor.putInt(CLUSTER_ALARM_SPREAD_RANGE, spreadRange);
            mValues.setAlarmSpreadRange(spreadRange);
        }
        int minIncrementMum = values.getGalleryMinIncrementMum();
        if (minIncrementMum > 0) {
            editor.putInt(CLUSTER_GALLERY_MIN_INCREMENT_NUM, minIncrementMum);
            mValues.setGalleryMinIncrementMum(minIncrementMum);
        }
        int uploadLimit = values.getGalleryUploadLimit();
        if (uploadLimit > 0) {
            editor.putInt(CLUSTER_GALLERY_UPLOAD_LIMIT, uploadLimit);
            mValues.setGalleryUploadLimit(uploadLimit);
        }
        // apply() saves asynchronously, whereas mValues was already updated field by field above,
        // so in-memory reads see the new values first.
        editor.apply();
        LogUtil2.debug(TAG, "updateValues() mValues =  ");
    }
}
