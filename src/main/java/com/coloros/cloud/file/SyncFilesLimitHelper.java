/*
 * Keeps one shared set of daily and per-batch upload and download limits, speed settings and
 * today's running totals, and mirrors each value in persisted preferences. getInstance builds the
 * singleton, and its constructor fills the values through loadLimitData. That reads preferences
 * once the user is unlocked and uses built-in defaults before then. The counting methods add to
 * the totals while the stored date equals today; otherwise they start a new day through
 * initOneDayData. isOverOneDaySyncLimit compares a day's total size with its limit, and the two
 * update methods overwrite limits only with positive values. Only getInstance takes a lock, and
 * every method works on the same LimitValues instance.
 */
package com.coloros.cloud.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

/**
 * SyncFiles限制值辅助类
 */
public class SyncFilesLimitHelper{

    private static final String TAG = "SyncFilesLimitHelper";

    /**
     * Mutable holder for every threshold, limit, speed setting and current-day counter. Its
     * setters store whatever they are given, including zero or negative values, and never touch
     * preferences. All fields start at zero, or at the empty date, until loadLimitData or a caller
     * fills them.
     */
    public static class LimitValues{
        private int minChargingThreshold = 0;
        private int minNotChargingThreshold = 0;
        private long oneBatchUploadMaxSize = 0;
        private int oneBatchUploadMaxNumber = 0;
        private long oneDayUploadMaxFileSize = 0;
        private int oneDayUploadMaxFileNumber = 0;
        private int oneDayUploadMaxBatchNumber = 0;
        private long oneDayUploadCurrentFileSize = 0;
        private int oneDayUploadCurrentFileNumber = 0;
        private int oneDayUploadCurrentBatchNumber = 0;
        private long oneBatchDownloadMaxSize = 0;
        private int oneBatchDownloadMaxNumber = 0;
        private long oneDayDownloadMaxFileSize = 0;
        private int oneDayDownloadMaxFileNumber = 0;
        private int oneDayDownloadMaxBatchNumber = 0;
        private long oneDayDownloadCurrentFileSize = 0;
        private int oneDayDownloadCurrentFileNumber = 0;
        private int oneDayDownloadCurrentBatchNumber = 0;
        /**
         * Day that the current counters belong to, as produced by CloudUtils2.formatDate. Empty
         * means no day has been started yet, and the counting methods then start one for today.
         */
        private String oneDayCurrentDate = "";
        private int checkSpeedDelayTime = 0;
        private int limitSpeedDelayTime = 0;
        /**
         * Stays 0 until loaded; loadLimitData supplies 0.5 when nothing is stored.
         */
        private float limitSpeedRatio = 0;
        private int autoCloudBackupRepeatRule = 0;

        public void setOneDayCurrentDate(String date) {
            oneDayCurrentDate = date;
        }

        public void setOneBatchUploadMaxSize(long size){
            oneBatchUploadMaxSize = size;
        }

        public void setOneDayDownloadCurrentFileSize(long size){
            oneDayDownloadCurrentFileSize = size;
        }

        public void setMinChargingThreshold(int threshold) {
            minChargingThreshold = threshold;
        }

        public int getMinChargingThreshold() {
            return minChargingThreshold;
        }

        public int getMinNotChargingThreshold() {
            return minNotChargingThreshold;
        }

        public void setOneBatchUploadMaxNumber(int number) {
            oneBatchUploadMaxNumber = number;
        }

        public long getOneBatchDownloadMaxSize(){
            return oneBatchDownloadMaxSize;
        }

        public int getOneBatchUploadMaxNumber() {
            return oneBatchUploadMaxNumber;
        }

        public long getOneBatchUploadMaxSize(){
            return oneBatchUploadMaxSize;
        }

        public String getOneDayCurrentDate() {
            return oneDayCurrentDate;
        }

        public void setOneDayUploadCurrentBatchNumber(int number) {
            oneDayUploadCurrentBatchNumber = number;
        }

        public void setOneDayUploadCurrentFileNumber(int number){
            oneDayUploadCurrentFileNumber = number;
        }

        public void setOneDayUploadMaxBatchNumber(int number) {
            oneDayUploadMaxBatchNumber = number;
        }

        public void setOneDayUploadMaxFileNumber(int number){
            oneDayUploadMaxFileNumber = number;
        }

        public int getOneDayDownloadMaxFileNumber() {
            return oneDayDownloadMaxFileNumber;
        }

        public long getOneDayDownloadMaxFileSize() {
            return oneDayDownloadMaxFileSize;
        }

        public int getOneDayUploadCurrentBatchNumber() {
            return oneDayUploadCurrentBatchNumber;
        }

        public int getOneDayUploadCurrentFileNumber() {
            return oneDayUploadCurrentFileNumber;
        }

        public long getOneDayUploadCurrentFileSize(){
            return oneDayUploadCurrentFileSize;
        }

        public int getOneDayUploadMaxBatchNumber() {
            return oneDayUploadMaxBatchNumber;
        }

        public int getOneDayUploadMaxFileNumber() {
            return oneDayUploadMaxFileNumber;
        }

        public long getOneDayUploadMaxFileSize(){
            return oneDayUploadMaxFileSize;
        }

        public void setOneBatchDownloadMaxSize(long size){
            oneBatchDownloadMaxSize = size;
        }

        public int getCheckSpeedDelayTime() {
            return checkSpeedDelayTime;
        }

        public int getLimitSpeedDelayTime() {
            return limitSpeedDelayTime;
        }

        /**
         * Logs before storing, so every change to the daily download size limit appears in the
         * log, whether it comes from loading, cloud config or updateLimitValues.
         */
        public void setOneDayDownloadMaxFileSize(long oneDayMaxFileSize) {
            LogUtil2.info(TAG, "setOneDayDownloadMaxFileSize oneDayMaxFileSize=" + oneDayMaxFileSize);
            oneDayDownloadMaxFileSize = oneDayMaxFileSize;
        }

        public void setMinNotChargingThreshold(int MinNotChargingThreshold) {
            minNotChargingThreshold = MinNotChargingThreshold;
        }

        /**
         * Logs the same way as the download counterpart, so each change to the daily upload size
         * limit is traceable.
         */
        public void setOneDayUploadMaxFileSize(long oneDayMaxFileSize) {
            LogUtil2.info(TAG, "setOneDayUploadMaxFileSize oneDayMaxFileSize=" + oneDayMaxFileSize);
            oneDayUploadMaxFileSize = oneDayMaxFileSize;
        }

        public int getOneBatchDownloadMaxNumber() {
            return oneBatchDownloadMaxNumber;
        }

        public void setOneDayDownloadCurrentBatchNumber(int batchNumber) {
            oneDayDownloadCurrentBatchNumber = batchNumber;
        }

        public void setOneDayDownloadCurrentFileNumber(int fileNumber) {
            oneDayDownloadCurrentFileNumber = fileNumber;
        }

        public void setOneDayDownloadMaxBatchNumber(int batchNumber) {
            oneDayDownloadMaxBatchNumber = batchNumber;
        }

        public void setOneDayDownloadMaxFileNumber(int fileNumber) {
            oneDayDownloadMaxFileNumber = fileNumber;
        }

        public int getOneDayDownloadCurrentBatchNumber() {
            return oneDayDownloadCurrentBatchNumber;
        }

        public int getOneDayDownloadCurrentFileNumber() {
            return oneDayDownloadCurrentFileNumber;
        }

        public long getOneDayDownloadCurrentFileSize() {
            return oneDayDownloadCurrentFileSize;
        }

        public int getOneDayDownloadMaxBatchNumber() {
            return oneDayDownloadMaxBatchNumber;
        }

        public void setLimitSpeedRatio(float ratio){
            limitSpeedRatio = ratio;
        }

        public void setCheckSpeedDelayTime(int time) {
            checkSpeedDelayTime = time;
        }

        public void setLimitSpeedDelayTime(int time) {
            limitSpeedDelayTime = time;
        }

        public void setOneDayUploadCurrentFileSize(long currentFileSize) {
            oneDayUploadCurrentFileSize = currentFileSize;
        }

        public int getAutoCloudBackupRepeatRule() {
            return autoCloudBackupRepeatRule;
        }

        public float getLimitSpeedRatio() {
            return limitSpeedRatio;
        }

        public void setOneBatchDownloadMaxNumber(int number) {
            oneBatchDownloadMaxNumber = number;
        }

        public void setAutoCloudBackupRepeatRule(int autoCloudBackupRepeatRule) {
            this.autoCloudBackupRepeatRule = autoCloudBackupRepeatRule;
        }

        @Override
        public String toString() {
            // Lists only the thresholds, limits and speed settings, not the current-day counters
            // or date. updateLimitValues logs this text before applying the values.
            StringBuilder threshold =
                    new StringBuilder("updateLimitThreshold minChargingThreshold =")
                            .append(minChargingThreshold).append(", minNotChargingThreshold =")
                            .append(minNotChargingThreshold).append(", oneBatchUploadMaxSize =")
                            .append(oneBatchUploadMaxSize).append(", oneBatchUploadMaxNumber =")
                            .append(oneBatchUploadMaxNumber).append(", oneDayUploadMaxFileSize =")
                            .append(oneDayUploadMaxFileSize).append(", oneDayUploadMaxFileNumber =")
                            .append(oneDayUploadMaxFileNumber)
                            .append(", oneDayUploadMaxBatchNumber =")
                            .append(oneDayUploadMaxBatchNumber)
                            .append(", oneBatchDownloadMaxSize =")
                            .append(oneBatchDownloadMaxSize)
                            .append(", oneBatchDownloadMaxNumber =")
                            .append(oneBatchDownloadMaxNumber)
                            .append(", oneDayDownloadMaxFileSize =")
                            .append(oneDayDownloadMaxFileSize)
                            .append(", oneDayDownloadMaxFileNumber =")
                            .append(oneDayDownloadMaxFileNumber)
                            .append(", oneDayDownloadMaxBatchNumber =")
                            .append(oneDayDownloadMaxBatchNumber)
                            .append(", checkSpeedDelayTime =").append(checkSpeedDelayTime)
                            .append(", limitSpeedDelayTime =").append(limitSpeedDelayTime)
                            .append(", limitSpeedRatio =").append(limitSpeedRatio)
                            .append(", autoCloudBackupRepeatRule =")
                            .append(autoCloudBackupRepeatRule);
            return threshold.toString();
        }
    }

    /**
     * volatile makes a thread that passes the unlocked null check see a fully constructed
     * instance, which the double-checked locking in getInstance depends on.
     */
    private static volatile SyncFilesLimitHelper sharedInstance;
    /**
     * Application context captured when the singleton is created. Every preference read and write
     * outside loadLimitData goes through it; loadLimitData uses the context passed to it.
     */
    private Context context = null;
    /**
     * The single LimitValues that getLimitValues hands out by reference. Changes made through its
     * setters alter what this helper sees, but are not persisted until one of the helper's own
     * methods writes them.
     */
    private SyncFilesLimitHelper.LimitValues limitValues;

    /**
     * 获得单个实例
     *
     * @return 实例对象
     */
    public static SyncFilesLimitHelper getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (sharedInstance == null) {
            synchronized (SyncFilesLimitHelper.class) {
                if (sharedInstance == null) {
                    // The context comes from the application component, so the first call needs
                    // AppComponentImpl to be initialised already.
                    Context context = AppComponentImpl.getInstance().getContext();
                    sharedInstance = new SyncFilesLimitHelper(context);
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Static shortcut that creates the singleton on first use and returns its live LimitValues,
     * not a copy.
     */
    public static LimitValues getLimitValues() {
        return getInstance().limitValues;
    }

    /**
     * Overwrites every field of limitValues. When CloudDeviceInfo reports the user unlocked, each
     * field is read from preferences, falling back to the same defaults the locked branch uses.
     * Otherwise all fields are set straight to those defaults, including zero counters and an
     * empty date, and the stored preferences are left unchanged.
     */
    public void loadLimitData(Context context) {
        boolean uerUnlock = CloudDeviceInfo.isUserUnlocked(context);
        if(uerUnlock){
            LogUtil2.info(TAG, "initLimitDataAfterUserUnlock start");
            SharedPreferences sharedPreferences = PersistPrefUtils.getSharedPreferences(context);
            // If no preferences are available, the method returns and leaves every current value
            // as it was. At construction those are the zero field initialisers.
            if (sharedPreferences == null) {
                LogUtil2.info(TAG, "initLimitDataAfterUserUnlock failed. sp == null");
                return;
            }
            // Each key here must match the key that updateLimitValues, initOneDayData and the
            // counting methods write, spelling included, or saved values are never read back.
            limitValues.setMinChargingThreshold(
                    sharedPreferences.getInt("sync_min_battery_threshold_for_charing", 10));
            limitValues.setMinNotChargingThreshold(
                    sharedPreferences.getInt("sync_min_battery_threshold_for_not_charing",
                            20));
            limitValues.setOneBatchUploadMaxSize(
                    sharedPreferences.getLong("sync_one_batch_max_size",
                            26214400L));
            limitValues.
                    setOneBatchUploadMaxNumber(
                            sharedPreferences.getInt("sync_one_batch_max_number",
                                    100));
            limitValues.
                    setOneDayUploadMaxFileSize(
                            sharedPreferences.getLong("sync_one_day_max_file_size",
                                    2147483648L));
            limitValues.
                    setOneDayUploadMaxFileNumber(
                            sharedPreferences.getInt("sync_one_day_max_file_number",
                                    800));
            limitValues.
                    setOneDayUploadMaxBatchNumber(
                            sharedPreferences.getInt("sync_one_day_max_batch_number",
                                    100));
            // Counters default to 0 and the date to empty. With nothing stored,
            // isOverOneDaySyncLimit returns false and the first counting call starts a new day.
            limitValues.
                    setOneDayUploadCurrentFileSize(
                            sharedPreferences.getLong("sync_one_day_current_file_size", 0));
            limitValues.
                    setOneDayUploadCurrentFileNumber(
                            sharedPreferences.getInt("sync_one_day_current_file_number", 0));
            limitValues.
                    setOneDayUploadCurrentBatchNumber(
                            sharedPreferences.getInt("sync_one_day_current_batch_number", 0));
            limitValues.
                    setOneDayCurrentDate(
                            sharedPreferences.getString("sync_one_day_current_date", ""));
            limitValues.setOneBatchDownloadMaxSize(
                    sharedPreferences.getLong("download_one_batch_max_size",
                            26214400L));
            limitValues.
                    setOneBatchDownloadMaxNumber(
                            sharedPreferences.getInt("download_one_batch_max_number",
                                    100));
            limitValues.
                    setOneDayDownloadMaxFileSize(
                            sharedPreferences.getLong("download_one_day_max_file_size",
                                    2147483648L));
            limitValues.
                    setOneDayDownloadMaxFileNumber(
                            sharedPreferences.getInt("download_one_day_max_file_number",
                                    3000));
            limitValues.
                    setOneDayDownloadMaxBatchNumber(
                            sharedPreferences.getInt("download_one_day_max_batch_number",
                                    300));
            limitValues.setOneDayDownloadCurrentFileSize(
                    sharedPreferences.getLong("download_one_day_current_file_size", 0));
            limitValues.setOneDayDownloadCurrentFileNumber(
                    sharedPreferences.getInt("download_one_day_current_file_number", 0));
            limitValues.setOneDayDownloadCurrentBatchNumber(
                    sharedPreferences.getInt("download_one_day_current_batch_number", 0));

            // Both delay defaults are 10 * 1000, that is 10000, matching the locked branch.
            limitValues.setCheckSpeedDelayTime(
                    sharedPreferences.getInt("sync_check_speed_delay_time", 10 * 1000));
            limitValues.
                    setLimitSpeedDelayTime(
                            sharedPreferences.getInt("sync_limit_speed_delay_time",
                                    10 * 1000));
            limitValues.
                    setLimitSpeedRatio(sharedPreferences.getFloat("sync_limit_speed_ratio",
                            0.5f));
            limitValues.
                    setAutoCloudBackupRepeatRule(
                            sharedPreferences.getInt("auto_cloud_backup_repeat_rule", 1));

        }else {
            // Before unlock, preferences are not read, so anything stored stays on disk. It is
            // picked up the next time loadLimitData runs while the user is unlocked, for example
            // from clearCurrentDateData.
            LogUtil2.info(TAG, "initLimitDataDefault start");
            limitValues.setMinChargingThreshold(10);
            limitValues.setMinNotChargingThreshold(20);
            limitValues.setOneBatchUploadMaxSize(26214400L);
            limitValues.setOneBatchUploadMaxNumber(100);
            limitValues.setOneDayUploadMaxFileSize(2147483648L);
            limitValues.setOneDayUploadMaxFileNumber(800);
            limitValues.setOneDayUploadMaxBatchNumber(100);
            limitValues.setOneDayUploadCurrentFileSize(0);
            limitValues.setOneDayUploadCurrentFileNumber(0);
            limitValues.setOneDayUploadCurrentBatchNumber(0);
            limitValues.setOneDayCurrentDate("");
            limitValues.setOneBatchDownloadMaxSize(26214400L);
            limitValues.setOneBatchDownloadMaxNumber(100);
            limitValues.setOneDayDownloadMaxFileSize(2147483648L);
            limitValues.setOneDayDownloadMaxFileNumber(3000);
            limitValues.setOneDayDownloadMaxBatchNumber(300);
            limitValues.setOneDayDownloadCurrentFileSize(0);
            limitValues.setOneDayDownloadCurrentFileNumber(0);
            limitValues.setOneDayDownloadCurrentBatchNumber(0);
            limitValues.setCheckSpeedDelayTime(10 * 1000);
            limitValues.setLimitSpeedDelayTime(10 * 1000);
            limitValues.setLimitSpeedRatio(0.5f);
            limitValues.setAutoCloudBackupRepeatRule(1);
        }
    }

    /**
     * Private so that instances come only from getInstance. Loading here means the unlock state at
     * first use decides whether stored values or defaults are used until loadLimitData runs again.
     */
    private SyncFilesLimitHelper(Context context) {
        this.context = context;
        limitValues = new LimitValues();
        loadLimitData(context);
    }

    /**
     * Returns true only when the stored date is today and, for type 0, the upload size total is
     * strictly greater than the daily upload size limit, or for type 1 the same holds for
     * downloads. File counts and batch counts are logged but not compared. For example, a total of
     * 2147483649 against a limit of 2147483648 gives true, while equal values give false. An empty
     * or earlier date, or any other type, gives false.
     */
    public boolean isOverOneDaySyncLimit(int type){
        String syncDate = limitValues.getOneDayCurrentDate();
        if (!TextUtils.isEmpty(syncDate)) {
            String today = CloudUtils2.formatDate(System.currentTimeMillis());
            LogUtil2.debug(TAG, "overOneDaySyncLimit mOneDayCurrentDate = " + syncDate + ", "
                    +"today =" + today + ", type =" + type);
            // Totals from an earlier day never block, because the next counting call replaces them
            // through initOneDayData.
            if (syncDate.equals(today)) {
                if (type == 0) {
                    LogUtil2.debug(TAG, "overOneDaySyncLimit mOneDayUploadCurrentFileSize = "
                            + limitValues.getOneDayUploadCurrentFileSize() + ", "
                            + "oneDayUploadCurrentFileNumber =" +
                            limitValues.getOneDayUploadCurrentFileNumber() +
                            ", oneDayUploadCurrentBatchNumber =" +
                            limitValues.getOneDayUploadCurrentBatchNumber());
                    if (limitValues.getOneDayUploadCurrentFileSize() >
                            limitValues.getOneDayUploadMaxFileSize()) {
                        LogUtil2.warning(TAG, "overOneDaySyncLimit, upload file size over limit! " +
                                "cal=" + limitValues.getOneDayUploadCurrentFileSize() + ","
                                + "max=" + limitValues.getOneDayUploadMaxFileSize());
                        return true;
                    }
                } else if (type == 1) {
                    LogUtil2.debug(
                            TAG, "overOneDaySyncLimit mOneDayDownloadCurrentFileSize = " +
                            limitValues.getOneDayDownloadCurrentFileSize() +
                            ", "
                            + "oneDayDownloadCurrentFileNumber =" +
                            limitValues.getOneDayDownloadCurrentFileNumber() +
                            ", oneDayDownloadCurrentBatchNumber =" +
                            limitValues.getOneDayDownloadCurrentBatchNumber());
                    if (limitValues.getOneDayDownloadCurrentFileSize() >
                            limitValues.getOneDayDownloadMaxFileSize()) {
                        LogUtil2.warning(TAG, "overOneDaySyncLimit, download file size over " +
                                "limit! cul=" + limitValues.getOneDayDownloadCurrentFileSize() + ","
                                + "max=" + limitValues.getOneDayDownloadMaxFileSize());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 清除当前日期的数据统计
     */
    public void clearCurrentDateData() {
        // Zeroes today's upload and download size, file and batch counters, in memory and in
        // preferences, only when the stored date is today. The date itself is kept. With an empty
        // or earlier date nothing is zeroed. In every case the method ends by calling
        // loadLimitData, which replaces all in-memory values from preferences, or with defaults
        // while the user is locked.
        LogUtil2.info(TAG, "clearCurDateData start ");
        String currentData = limitValues.getOneDayCurrentDate();
        if (!TextUtils.isEmpty(currentData)) {
            String today = CloudUtils2.formatDate(System.currentTimeMillis());
            LogUtil2.debug(TAG, "clearCurDateData currentData not null");
            if (currentData.equals(today)) {
                LogUtil2.debug(TAG, "clearCurDateData currentData not null ,equal");

                // The four size and file counters are batched in this editor. The two batch
                // counters are written separately through PersistPrefUtils.putIntPref.
                SharedPreferences.Editor editor =
                        PersistPrefUtils.getSharedPreferences(context).edit();

                limitValues.
                        setOneDayUploadCurrentFileSize(0);
                limitValues.
                        setOneDayUploadCurrentFileNumber(0);
                editor.putLong("sync_one_day_current_file_size", 0);
                editor.putInt("sync_one_day_current_file_number", 0);

                limitValues.
                        setOneDayUploadCurrentBatchNumber(0);
                PersistPrefUtils.
                        putIntPref(
                                context, "sync_one_day_current_batch_number", 0);

                limitValues.
                        setOneDayDownloadCurrentFileSize(0);
                limitValues.
                        setOneDayDownloadCurrentFileNumber(0);
                editor.putLong("download_one_day_current_file_size", 0);
                editor.putInt("download_one_day_current_file_number", 0);

                limitValues.
                        setOneDayDownloadCurrentBatchNumber(0);
                PersistPrefUtils.
                        putIntPref(
                                context, "download_one_day_current_batch_number", 0);

                // apply updates the in-memory preferences immediately and writes to disk in the
                // background, so the reload below reads values that already include these zeros.
                editor.apply();
            } else {
                LogUtil2.debug(TAG, "clearCurDateData currentData not null ,not equal");
            }
        } else {
            LogUtil2.debug(TAG, "clearCurDateData currentData null");
        }
        // While the user is locked this resets everything to defaults, including clearing the
        // date, even when no counters were zeroed above.
        loadLimitData(context);
        LogUtil2.info(TAG, "overOneDaySyncLimit mOneDayDownloadCurrentFileSize = " +
                limitValues.getOneDayDownloadCurrentFileSize() + ""
                + ", mOneDayUploadCurrentFileSize =" + limitValues.getOneDayUploadCurrentFileSize());
    }

    /**
     * 增加成功同步的文件数量
     *
     * @param type     task type
     * @param fileSize success file size
     * @param fileNum  success file number
     */
    public void increaseSuccessFileData(int type, long fileSize, int fileNum){
        // Adds fileSize and fileNum to today's totals for the given type and persists them; batch
        // counters are not touched. If the stored date is empty or not today, it instead starts a
        // new day whose totals for this type are exactly fileSize and fileNum. With today's date
        // and a type other than 0 or 1, nothing changes.
        String currentData = limitValues.getOneDayCurrentDate();
        if (!TextUtils.isEmpty(currentData)) {
            String today = CloudUtils2.formatDate(System.currentTimeMillis());
            LogUtil2.debug(TAG, "increaceSuccessSyncFileData type =" + type
                    + ", mOneDayCurrentDate = " + currentData + ", today =" + today
                    + ", fileSize =" + fileSize);
            if (currentData.equals(today)) {
                if (type == 0) {
                    long oldFileSize = limitValues.getOneDayUploadCurrentFileSize();
                    int oldfFileNumber = limitValues.getOneDayUploadCurrentFileNumber();
                    LogUtil2.debug(TAG, "increaceSuccessSyncFileData old upload current fizeSize = "
                            + oldFileSize +
                            ", fileNumber =" + oldfFileNumber);
                    // For example, an old upload total of 1000 bytes and 3 files, plus fileSize
                    // 500 and fileNum 2, becomes 1500 and 5. This is plain Java addition, so
                    // values past the type's range wrap around.
                    fileSize = oldFileSize + fileSize;
                    fileNum = oldfFileNumber + fileNum;
                    limitValues.setOneDayUploadCurrentFileSize(fileSize);
                    limitValues.setOneDayUploadCurrentFileNumber(fileNum);
                    // The new totals are written right away, so they survive a process restart and
                    // are read back by loadLimitData.
                    SharedPreferences.Editor editor =
                            PersistPrefUtils.getSharedPreferences(context).edit();
                    editor.putLong("sync_one_day_current_file_size", fileSize);
                    editor.putInt("sync_one_day_current_file_number", fileNum);
                    editor.apply();
                } else if (type == 1) {
                    long oldFileSize = limitValues.getOneDayDownloadCurrentFileSize();
                    int oldfFileNumber = limitValues.getOneDayDownloadCurrentFileNumber();
                    LogUtil2.
                            debug(
                                    TAG, "increaceSuccessSyncFileData old download current " +
                                    "fizeSize = "
                                    + oldFileSize + ", fileNumber =" + oldfFileNumber);
                    fileSize = oldFileSize + fileSize;
                    fileNum = oldfFileNumber + fileNum;
                    limitValues.setOneDayDownloadCurrentFileSize(fileSize);
                    limitValues.setOneDayDownloadCurrentFileNumber(fileNum);
                    SharedPreferences.Editor editor =
                            PersistPrefUtils.getSharedPreferences(context).edit();
                    editor.putLong("download_one_day_current_file_size", fileSize);
                    editor.putInt("download_one_day_current_file_number", fileNum);
                    editor.apply();
                }
            } else {
                LogUtil2.
                        info(TAG, "increaceSuccessSyncFileData date change, init and increase to 1" +
                                ".");
                // initOneDayData sets the date to today and zeroes the other type's counters and
                // both batch counters. For example, with yesterday's date, a type 0 call with 100
                // and 2 leaves upload totals of 100 bytes and 2 files, and every other counter at
                // 0.
                initOneDayData(type, fileSize, fileNum, 0);
            }
        } else {
            LogUtil2.info(TAG, "increaceSuccessSyncFileData no date in pref, init and increase to" +
                    " 1.");
            initOneDayData(type, fileSize, fileNum, 0);
        }
    }

    /**
     * 根据云端配置修改每日上传、下载文件大小上限
     *
     * @param oneDayMaxUploadFileSize
     * @param oneDayMaxDownloadFileSize
     */
    public void updateLimitThresholdByCloudConfig(long oneDayMaxUploadFileSize,
            long oneDayMaxDownloadFileSize) {
        // Applies each daily size limit only if it is positive; zero or negative keeps the current
        // limit in memory and in preferences. apply runs even when neither value was accepted.
        SharedPreferences.Editor editor =
                PersistPrefUtils.getSharedPreferences(context).edit();
        if (oneDayMaxDownloadFileSize > 0) {
            LogUtil2.info(TAG, "updateLimitThresholdByCloudconfig values oneDayDownloadFileSize = "
                    + oneDayMaxDownloadFileSize);
            limitValues.setOneDayDownloadMaxFileSize(oneDayMaxDownloadFileSize);
            editor.putLong("download_one_day_max_file_size", oneDayMaxDownloadFileSize);
        }
        if (oneDayMaxUploadFileSize >0) {
            LogUtil2.info(TAG, "updateLimitThresholdByCloudconfig values oneDayUploadFileSize = "
                    + oneDayMaxUploadFileSize);
            limitValues.setOneDayUploadMaxFileSize(oneDayMaxUploadFileSize);
            editor.putLong("sync_one_day_max_file_size", oneDayMaxUploadFileSize);
        }
        editor.apply();
    }

    /**
     * 增大批次数量，累加
     */
    public void increaseBatchNumber(int type) {
        // Adds one to today's batch counter for the given type and persists it. If the date is
        // empty or not today, it starts a new day with this type's batch counter at 1 and every
        // other counter at 0. With today's date and a type other than 0 or 1, nothing changes.
        String currentData = limitValues.getOneDayCurrentDate();
        if (!TextUtils.isEmpty(currentData)) {
            String today = CloudUtils2.formatDate(System.currentTimeMillis());
            LogUtil2.debug(TAG, "increaceBatchNumber type =" + type + ", mOneDayCurrentDate = "
                    + currentData + ", today =" + today);
            if (currentData.equals(today)) {
                if (type == 0) {
                    int oldBatchNumber = limitValues.getOneDayUploadCurrentBatchNumber();
                    LogUtil2.debug(TAG, "increaceBatchNumber old upload batchNumber ="
                            + oldBatchNumber);
                    // For example, 4 batches already counted today become 5, and that value is
                    // written to both memory and preferences.
                    oldBatchNumber = oldBatchNumber + 1;
                    limitValues.setOneDayUploadCurrentBatchNumber(oldBatchNumber);
                    PersistPrefUtils.
                            putIntPref(
                                    context, "sync_one_day_current_batch_number", oldBatchNumber);
                } else if (type == 1) {
                    int oldBatchNumber = limitValues.getOneDayDownloadCurrentBatchNumber();
                    LogUtil2.debug(TAG, "increaceBatchNumber old download batchNumber =" + oldBatchNumber);
                    oldBatchNumber = oldBatchNumber + 1;
                    limitValues.setOneDayDownloadCurrentBatchNumber(oldBatchNumber);
                    PersistPrefUtils.putIntPref(
                            context, "download_one_day_current_batch_number", oldBatchNumber);
                }
            } else {
                LogUtil2.info(TAG, "increaceBatchNumber date change, init and increase to 1.");
                // The size and file totals are passed as 0, so a new day counted from a batch
                // starts with no bytes or files recorded.
                initOneDayData(type, 0, 0, 1);
            }
        } else {
            LogUtil2.info(TAG, "increaceBatchNumber no date in pref, init and increase to 1.");
            initOneDayData(type, 0, 0, 1);

        }
    }

    /**
     * 修改限制值并保存
     */
    public void updateLimitValues(SyncFilesLimitHelper.LimitValues values) {
        // A null argument is logged and ignored, so nothing is written.
        if (values == null) {
            LogUtil2.error(TAG, "updateValues, values is null.");
            return;
        }
        LogUtil2.info(TAG, "updateLimitThreshold values = " + values.toString());
        SharedPreferences.Editor editor =
                PersistPrefUtils.getSharedPreferences(context).edit();
        // Only limits, thresholds and speed settings are copied from values. Its date and
        // current-day counters are ignored, so today's counting is not disturbed.
        int minChargingThreshold = values.getMinChargingThreshold();
        int minNotChargingThreshold =
                values.getMinNotChargingThreshold();
        long oneBatchUploadMaxSize =
                values.getOneBatchUploadMaxSize();
        int oneBatchUploadMaxNumber = values.getOneBatchUploadMaxNumber();
        long oneDayUploadMaxFileSize =
                values.getOneDayUploadMaxFileSize();
        int oneDayUploadMaxFileNumber =
                values.getOneDayUploadMaxFileNumber();
        int oneDayUploadMaxBatchNumber =
                values.getOneDayUploadMaxBatchNumber();
        long oneBatchDownloadMaxSize =
                values.getOneBatchDownloadMaxSize();
        int oneBatchDownloadMaxNumber = values.getOneBatchDownloadMaxNumber();
        long oneDayDownloadMaxFileSize =
                values.getOneDayDownloadMaxFileSize();
        int oneDayDownloadMaxFileNumber = values.getOneDayDownloadMaxFileNumber();
        int oneDayDownloadMaxBatchNumber = values.getOneDayDownloadMaxBatchNumber();
        int checkSpeedDelayTime = values.getCheckSpeedDelayTime();
        int limitSpeedDelayTime = values.getLimitSpeedDelayTime();
        float ratio = values.getLimitSpeedRatio();
        int autoCloudBackupRepeatRule = values.getAutoCloudBackupRepeatRule();

        // Every field follows the same rule: a positive value replaces the current one in memory
        // and preferences, and zero or less keeps the current value. A LimitValues left partly at
        // its zero defaults therefore updates only the fields that were set, and no limit can be
        // set to zero this way.
        if (minChargingThreshold > 0) {
            limitValues.setMinChargingThreshold(minChargingThreshold);
            editor.putInt("sync_min_battery_threshold_for_charing",
                    minChargingThreshold);
        }
        if (minNotChargingThreshold > 0) {
            limitValues.setMinNotChargingThreshold(
                            minNotChargingThreshold);
            editor.putInt("sync_min_battery_threshold_for_not_charing",
                    minNotChargingThreshold);
        }
        if (oneBatchUploadMaxSize > 0) {
            limitValues.
                    setOneBatchUploadMaxSize(
                            oneBatchUploadMaxSize);
            editor.putLong("sync_one_batch_max_size", oneBatchUploadMaxSize);
        }
        if (oneBatchUploadMaxNumber > 0) {
            limitValues.
                    setOneBatchUploadMaxNumber(
                            oneBatchUploadMaxNumber);
            editor.putInt("sync_one_batch_max_number", oneBatchUploadMaxNumber);
        }
        if (oneDayUploadMaxFileSize > 0) {
            limitValues.setOneDayUploadMaxFileSize(oneDayUploadMaxFileSize);
            editor.putLong("sync_one_day_max_file_size", oneDayUploadMaxFileSize);
        }
        if (oneDayUploadMaxFileNumber > 0) {
            limitValues.
                    setOneDayUploadMaxFileNumber(
                            oneDayUploadMaxFileNumber);
            editor.putInt("sync_one_day_max_file_number", oneDayUploadMaxFileNumber);
        }
        if (oneDayUploadMaxBatchNumber > 0) {
            limitValues.
                    setOneDayUploadMaxBatchNumber(
                            oneDayUploadMaxBatchNumber);
            editor.putInt("sync_one_day_max_batch_number", oneDayUploadMaxBatchNumber);
        }
        if (oneBatchDownloadMaxSize > 0) {
            limitValues.
                    setOneBatchDownloadMaxSize(
                            oneBatchDownloadMaxSize);
            editor.putLong("download_one_batch_max_size", oneBatchDownloadMaxSize);
        }
        if (oneBatchDownloadMaxNumber > 0) {
            limitValues.setOneBatchDownloadMaxNumber(oneBatchDownloadMaxNumber);
            editor.putInt("download_one_batch_max_number", oneBatchDownloadMaxNumber);
        }
        if (oneDayDownloadMaxFileSize > 0) {
            limitValues.setOneDayDownloadMaxFileSize(oneDayDownloadMaxFileSize);
            editor.putLong("download_one_day_max_file_size", oneDayDownloadMaxFileSize);
        }
        if (oneDayDownloadMaxFileNumber > 0) {
            limitValues.setOneDayDownloadMaxFileNumber(oneDayDownloadMaxFileNumber);
            editor.putInt("download_one_day_max_file_number", oneDayDownloadMaxFileNumber);
        }
        if (oneDayDownloadMaxBatchNumber > 0) {
            limitValues.setOneDayDownloadMaxBatchNumber(oneDayDownloadMaxBatchNumber);
            editor.putInt(
                    "download_one_day_max_batch_number", oneDayDownloadMaxBatchNumber);
        }
        if (checkSpeedDelayTime > 0) {
            limitValues.setCheckSpeedDelayTime(checkSpeedDelayTime);
            editor.putInt("sync_check_speed_delay_time", checkSpeedDelayTime);
        }
        if (limitSpeedDelayTime > 0) {
            limitValues.setLimitSpeedDelayTime(limitSpeedDelayTime);
            editor.putInt("sync_limit_speed_delay_time", limitSpeedDelayTime);
        }
        // The float ratio follows the same rule: 0.3 is accepted, while 0 or any negative ratio is
        // ignored.
        if (ratio > 0) {
            limitValues.setLimitSpeedRatio(ratio);
            editor.putFloat("sync_limit_speed_ratio", ratio);
        }
        if (autoCloudBackupRepeatRule > 0) {
            limitValues.setAutoCloudBackupRepeatRule(autoCloudBackupRepeatRule);
            editor.putInt("auto_cloud_backup_repeat_rule", autoCloudBackupRepeatRule);
        }
        // All accepted fields are persisted together in one apply.
        editor.apply();
    }

    /**
     * 初始化今日日期
     *
     * @param type
     * @param fileSize
     * @param fileNum
     * @param batchNumber
     */
    private void initOneDayData(int type,long fileSize,
            int fileNum,int batchNumber) {
        // Starts a new day. It sets the date to today and every current counter to 0, except the
        // size, file and batch counters of the given type, which take the passed values. For a
        // type other than 0 or 1, all counters become 0. Memory and preferences receive the same
        // eight values, the preferences in a single apply.
        String today = CloudUtils2.formatDate(System.currentTimeMillis());
        long uploadFileSize = 0;
        int uploadFileNumber = 0;
        int uploadBatchNumber = 0;
        long downloadFileSize = 0;
        int downloadFileNumber = 0;
        int downloadBatchNumber = 0;
        LogUtil2.debug(TAG, "initOneDayData type =" + type + ", today =" + today
                + ", fileSize =" + fileSize + ", fileNumber =" + fileNum
                + ", batchNumber =" + batchNumber);
        if (type == 0) {
            uploadFileSize = fileSize;
            uploadFileNumber = fileNum;
            uploadBatchNumber = batchNumber;
        } else if (type == 1) {
            downloadFileSize = fileSize;
            downloadFileNumber = fileNum;
            downloadBatchNumber = batchNumber;
        }

        // The in-memory date is set before the preferences are written, so later calls in this
        // process see today's date even before the background write completes.
        limitValues.setOneDayCurrentDate(today);
        limitValues.setOneDayUploadCurrentFileSize(uploadFileSize);
        limitValues.setOneDayUploadCurrentFileNumber(uploadFileNumber);
        limitValues.setOneDayUploadCurrentBatchNumber(uploadBatchNumber);
        limitValues.setOneDayDownloadCurrentFileSize(downloadFileSize);
        limitValues.setOneDayDownloadCurrentFileNumber(downloadFileNumber);
        limitValues.setOneDayDownloadCurrentBatchNumber(downloadBatchNumber);

        SharedPreferences.Editor editor =
                PersistPrefUtils.getSharedPreferences(context).edit();
        editor.putString("sync_one_day_current_date", today);
        editor.putLong("sync_one_day_current_file_size", uploadFileSize);
        editor.putInt("sync_one_day_current_file_number", uploadFileNumber);
        editor.putInt("sync_one_day_current_batch_number", uploadBatchNumber);
        editor.putLong("download_one_day_current_file_size", downloadFileSize);
        editor.putInt("download_one_day_current_file_number", downloadFileNumber);
        editor.putInt("download_one_day_current_batch_number", downloadBatchNumber);
        editor.apply();
    }

}
