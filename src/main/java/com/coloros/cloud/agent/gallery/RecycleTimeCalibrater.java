/*
 * Converts recycle timestamps between the device clock and the server clock, so an item's time
 * left before the 30-day cleanup matches on both sides. setCurrentServerTime stores the server
 * time in a lazily created singleton. While no server time is stored, both conversions only log
 * and return their input unchanged. Each conversion computes the time left on one clock and caps
 * it at 30 days. It then rebuilds mDateRecycled on the other clock as that clock's now plus the
 * time left minus 30 days.
 */
package com.coloros.cloud.agent.gallery;

import text.LogHelper;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.util.LogUtil2;

import java.util.Date;
import java.util.List;

/**
 * 校准云端与本地回收站的时间，保证同一个时刻，本地与云端回收时间相同。
 */
public class RecycleTimeCalibrater {
    private static String TAG = RecycleTimeCalibrater.class.getSimpleName();

    // 回收站默认清理时长：30天
    private static final long RECYCLE_DEFALUT_CLEAR_DURATION = 2592000000L;

    private static RecycleTimeCalibrater instance;

    /**
     * -1 means no server time is known; any non-positive value passed to setCurrentServerTime
     * resets it to -1.
     */
    private long currentServerTime = -1;

    private RecycleTimeCalibrater() {
    }

    public static RecycleTimeCalibrater getInstance() {
        if (instance == null) {
            instance = new RecycleTimeCalibrater();
        }
        return instance;
    }

    public void setCurrentServerTime(long serverTime) {
        if (serverTime > 0) {
            currentServerTime = serverTime;
            LogUtil2.verbose(TAG, "setCurrentServerTime, time=" + new Date(serverTime));
        } else {
            currentServerTime = -1;
        }
    }

    /**
     * 计算：将手机本地日期转换为云端日期
     * 上行逻辑（当前设备 --> 云端）
     * 上行调校的两个步骤：
     * 第一步：本地 --> 本地时间基准线
     * 第二步：本地时间基准线 --> 服务器（即反向过程）
     */
    public ImageFile calibrateUploadRecycleTime(ImageFile file) {
        long localTime = System.currentTimeMillis();

        if (currentServerTime != -1) {
            // Only recycled items with a positive recycle date change. The ImageFile is modified
            // in place and the same object is returned.
            if (file.isRecycle() && file.mDateRecycled > 0) {
                // 当前时刻距离图片回收销毁的剩余时间
                long localLeftTime = file.mDateRecycled
                        + RECYCLE_DEFALUT_CLEAR_DURATION - localTime;

                // 避免剩余时间超过最长30天
                if (localLeftTime > RECYCLE_DEFALUT_CLEAR_DURATION) {
                    // Reached only when mDateRecycled lies after localTime, for example after the
                    // device clock moved back.
                    localLeftTime = RECYCLE_DEFALUT_CLEAR_DURATION;
                }

                LogUtil2.debug(TAG, "calibrateUploadRecycleTime-mFile:" + file.makeKey()
                        + " before date_recycle:" + new Date(file.mDateRecycled) + ","
                        + "serverRemainTime:" + (localLeftTime / 86400000L));

                // 反向运算，云端的date_recycle等于服务器当前时间+剩余时间-30天
                file.mDateRecycled = currentServerTime + localLeftTime
                        - RECYCLE_DEFALUT_CLEAR_DURATION;

                LogHelper.logValue(new StringBuilder("calibrateUploadRecycleTime-file:").append(file.makeKey())
                        .append(" after  date_recycle:"), new Date(file.mDateRecycled), TAG);
            }
        } else {
            LogUtil2.error(TAG, "calibrateUploadRecycleTime, mCurrentServerTime is -1.");
        }

        return file;
    }

    /**
     * 计算：如何将云端日期转换为手机本地日期
     * 下行逻辑（云端 --> 当前设备）
     * 下行调校的两个步骤：
     * 第一步：服务器 --> 本地时间基准线（正向过程）
     * 第二步：本地时间基准线 --> 本地
     *
     * @param imageFileList 从服务器下行的图片
     */
    public List<ImageFile> calibrateDownloadRecycleTime(List<ImageFile> imageFileList) {
        long localTime = System.currentTimeMillis();
        // imageFileList must be non-null whenever a server time is set; its items are changed in
        // place and the same list is returned.
        if (currentServerTime != -1) {
            for (ImageFile download : imageFileList) {
                if (download.isRecycle() && download.mDateRecycled > 0) {
                    // 云端时间下的剩余清理时间
                    long serverLeftTime = download.mDateRecycled
                            + RECYCLE_DEFALUT_CLEAR_DURATION - currentServerTime;

                    // Unlike the upload direction, items whose server-side time has already run
                    // out are left exactly as received.
                    if (serverLeftTime > 0) {
                        // 避免剩余时间超过最长30天
                        if (serverLeftTime > RECYCLE_DEFALUT_CLEAR_DURATION) {
                            serverLeftTime = RECYCLE_DEFALUT_CLEAR_DURATION;
                        }

                        LogUtil2.debug(TAG, "calibrateDownLoadRecycleTime-file:" + download.makeKey()
                                + " before date_recycle:" + new Date(download.mDateRecycled) + ","
                                + "serverRemainTime:" + (serverLeftTime / 86400000L));

                        // 本地调校后的date_recycle=线上剩余时间+客户端当前时间-30
                        download.mDateRecycled = localTime + serverLeftTime
                                - RECYCLE_DEFALUT_CLEAR_DURATION;

                        LogHelper.logValue(new StringBuilder("calibrateDownLoadRecycleTime-file:")
                                .append(download.makeKey()).append(" after  date_recycle:"),
                                new Date(download.mDateRecycled), TAG);
                    }
                }
            }
        } else {
            LogUtil2.debug(TAG, "calibrateUploadRecycleTime, mCurrentServerTime is -1.");
        }
        return imageFileList;
    }
}
