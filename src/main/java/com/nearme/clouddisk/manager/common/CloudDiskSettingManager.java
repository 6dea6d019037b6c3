/*
 * Keeps cloud disk client settings in a singleton: batch sizes for shift, delete, force delete and
 * recovery, the minimum interval between network requests per page, whether mobile-network
 * transfer is allowed, the last client-config update time and the sort type. Most values are
 * mirrored in CloudDiskPreUtil: the constructor reads three of them, the batch-size getters load
 * lazily, and each setter writes through only when its value changes. Per-page last-request times
 * live in a bounded in-memory cache that drives the request throttle. The constructor takes its
 * Context from CloudDiskManager, so CloudDiskManager.init must have run first.
 */
package com.nearme.clouddisk.manager.common;

import com.coloros.cloud.R;
import text.LogHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.LruCache;

import com.coloros.cloud.account.AccountUtils;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.oppo.ocloud.clouddisk.CachePathHelper;

import java.io.File;

public class CloudDiskSettingManager {
    public static final String CLOUD_DRIVE_FOLDER_NAME = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? "Cloud Drive/Download" : "Android/data/com.heytap.cloud/cache/Cloud Drive/Download";
    /**
     * Chosen once at class load from the running SDK level. Below Q the root is the folder under
     * external storage; from Q on it is the Cloud Drive cache path followed by Download.
     * CloudDiskManager prepends this root to the local paths of download records.
     */
    public static final String CLOUD_DRIVE_DOWNLOAD_ROOT_PATH = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CLOUD_DRIVE_FOLDER_NAME) : (CachePathHelper.getCachePath("Cloud Drive") + "Download");
    /**
     * In milliseconds, because it is compared against differences of System.currentTimeMillis. It
     * is also the value clearUserSetting restores.
     */
    public static final long DEFAULT_PAGE_REQUEST_NET_INTERVAL = 25000;
    /**
     * Used as the id of the entity built by createRootFileEntity.
     */
    public static final String ROOT_PAGE_ID = "-1";
    private static final String TAG = "CloudDiskSettingManager";
    // 最多加载100个目录的数据刷新时间
    private static final int PAGE_LOAD_TIME_MAP_MAX_SIZE = 100;
    @SuppressLint("StaticFieldLeak")
    private static volatile CloudDiskSettingManager sInstance;

    private long mConfigLastUpdateTime;// 客户端配置更新时间，0代表客户端配置默认值
    private int mBatchShiftSize;
    private int mBatchDeleteSize;
    private int mBatchForceDeleteSize;
    private int mBatchRecoverySize;
    private boolean mIsEnableUseGprsTransfer;// 是否允许使用移动网络传输
    private long mRequestNetInterval;
    /**
     * Once more than PAGE_LOAD_TIME_MAP_MAX_SIZE pages are recorded, the least recently used page
     * id is evicted. An evicted page has no recorded time, so it is allowed to request again.
     */
    private final LruCache<String, Long> mPageLoadTimeCache; //页面加载数据刷新时间
    /**
     * Kept only in memory and never persisted, so each new instance starts again at 3.
     */
    private int mSortType = 3;
    private Context mContext;

    private CloudDiskSettingManager() {
        mContext = CloudDiskManager.getInstance().getContext();
        mPageLoadTimeCache = new LruCache<>(PAGE_LOAD_TIME_MAP_MAX_SIZE);
        // Only these three values are read eagerly; the batch sizes are read the first time their
        // getters are called.
        mConfigLastUpdateTime = CloudDiskPreUtil.getConfigLastUpdateTime(mContext, 0);
        mRequestNetInterval = CloudDiskPreUtil.getRequestNetInterval(mContext, DEFAULT_PAGE_REQUEST_NET_INTERVAL);
        mIsEnableUseGprsTransfer = CloudDiskPreUtil.isEnableUseGprsTransfer(mContext);
    }

    public static CloudDiskSettingManager getInstance() {
        if (sInstance == null) {
            synchronized (CloudDiskSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskSettingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Resets the config time to 0, the interval to its default and mobile transfer to off, each
     * persisted through its setter. Batch sizes, sort type and per-page times are left unchanged.
     */
    public void clearUserSetting() {
        setConfigLastUpdateTime(0);
        setRequestNetInterval(DEFAULT_PAGE_REQUEST_NET_INTERVAL);
        setEnableUseGprsTransfer(false);
    }

    /**
     * 构建根目录的实体
     *
     * @return 返回对象
     */
    public CloudFileEntity createRootFileEntity() {
        // 根目录名称的字符串资源
        return new CloudFileEntity(ROOT_PAGE_ID, ResourceUtil.getString(R.string.cd_home_page), 2);
    }

    public int getBatchDeleteSize() {
        // Zero also means "not loaded yet": while the field is 0, each call reads the preference
        // again, with a default of 200.
        if (mBatchDeleteSize != 0) {
            return mBatchDeleteSize;
        }
        mBatchDeleteSize = CloudDiskPreUtil.getBatchDeleteSize(mContext, 200);
        return mBatchDeleteSize;
    }

    public int getBatchForceDeleteSize() {
        // Uses the same lazy load as getBatchDeleteSize, but the default here is 500.
        if (mBatchForceDeleteSize != 0) {
            return mBatchForceDeleteSize;
        }
        mBatchForceDeleteSize = CloudDiskPreUtil.getBatchForceDeleteSize(mContext, 500);
        return mBatchForceDeleteSize;
    }

    public int getBatchRecoverySize() {
        if (mBatchRecoverySize != 0) {
            return mBatchRecoverySize;
        }
        mBatchRecoverySize = CloudDiskPreUtil.getBatchRecoverySize(mContext, 200);
        return mBatchRecoverySize;
    }

    public int getBatchShiftSize() {
        if (mBatchShiftSize != 0) {
            return mBatchShiftSize;
        }
        mBatchShiftSize = CloudDiskPreUtil.getBatchShiftSize(mContext, 200);
        return mBatchShiftSize;
    }

    public long getConfigLastUpdateTime() {
        return mConfigLastUpdateTime;
    }

    public long getPageEnableRemainTime(String pageId) {
        Long lastLoadTime = mPageLoadTimeCache.get(pageId);
        // Example: with an interval of 25000 and a page last loaded 10000 ms ago, the result is
        // 15000. Unknown pages, loads a full interval or more ago, and negative differences all
        // give 0. The result is positive exactly when isPageEnableRequestNet returns false.
        long remainTime = 0;
        if (lastLoadTime != null) {
            long totalSecond = getRequestNetInterval();
            long diff = System.currentTimeMillis() - lastLoadTime;
            if (diff >= 0 && diff < totalSecond) {
                remainTime = totalSecond - diff;
            }
        }
        return remainTime;
    }

    public long getRequestNetInterval() {
        return mRequestNetInterval;
    }

    public int getSortType() {
        return mSortType;
    }

    public boolean isEnableUseGprsTransfer() {
        return mIsEnableUseGprsTransfer;
    }

    /**
     * 判断页面是否允许网络请求
     *
     * @param pageId 页面id
     * @return true 允许
     */
    public boolean isPageEnableRequestNet(String pageId) {
        Long lastLoadTime = mPageLoadTimeCache.get(pageId);
        if (lastLoadTime != null) {
            long diff = System.currentTimeMillis() - lastLoadTime;
            // A negative difference, meaning the recorded time is later than now, does not block
            // the request.
            if (diff >= 0 && diff < getRequestNetInterval()) {
                return false;
            }
        }
        return true;
    }

    public void setBatchDeleteSize(int size) {
        LogHelper.logValue("setBatchDeleteSize size = ", size, TAG);
        // An unchanged value skips the preference write, but the log call runs either way. The
        // other setters below follow the same pattern.
        if (mBatchDeleteSize == size) {
            return;
        }
        mBatchDeleteSize = size;
        CloudDiskPreUtil.putBatchDeleteSize(mContext, mBatchDeleteSize);
    }

    public void setBatchForceDeleteSize(int size) {
        LogHelper.logValue("setBatchForceDeleteSize size = ", size, TAG);
        if (mBatchForceDeleteSize == size) {
            return;
        }
        mBatchForceDeleteSize = size;
        CloudDiskPreUtil.putBatchForceDeleteSize(mContext, mBatchForceDeleteSize);
    }

    public void setBatchRecoverySize(int size) {
        LogHelper.logValue("setBatchRecoverySize size = ", size, TAG);
        if (mBatchRecoverySize == size) {
            return;
        }
        mBatchRecoverySize = size;
        CloudDiskPreUtil.putBatchRecoverySize(mContext, mBatchRecoverySize);
    }

    public void setBatchShiftSize(int size) {
        LogHelper.logValue("setBatchShiftSize size = ", size, TAG);
        if (mBatchShiftSize == size) {
            return;
        }
        mBatchShiftSize = size;
        CloudDiskPreUtil.putBatchShiftSize(mContext, mBatchShiftSize);
    }

    public void setConfigLastUpdateTime(long configLastUpdateTime) {
        if (mConfigLastUpdateTime == configLastUpdateTime) {
            return;
        }
        mConfigLastUpdateTime = configLastUpdateTime;
        CloudDiskPreUtil.putConfigLastUpdateTime(mContext, mConfigLastUpdateTime);
    }

    public void setEnableUseGprsTransfer(boolean enableUseGprsTransfer) {
        if (mIsEnableUseGprsTransfer == enableUseGprsTransfer) {
            return;
        }
        mIsEnableUseGprsTransfer = enableUseGprsTransfer;
        CloudDiskPreUtil.setEnableUseGprsTransfer(mContext, mIsEnableUseGprsTransfer);
    }

    /**
     * 记录页面加载的刷新时间
     *
     * @param pageId   页面id
     * @param pageTime 刷新时间
     */
    public void setPageRequestNetTime(String pageId, long pageTime) {
        // The caller supplies pageTime, and the throttle methods compare it with
        // System.currentTimeMillis, so it must be in the same milliseconds.
        mPageLoadTimeCache.put(pageId, pageTime);
    }

    public void setRequestNetInterval(long requestNetInterval) {
        // Zero or negative values are ignored, and the current interval is kept.
        if (mRequestNetInterval == requestNetInterval || requestNetInterval <= 0) {
            return;
        }
        mRequestNetInterval = requestNetInterval;
        CloudDiskPreUtil.putRequestNetInterval(mContext, mRequestNetInterval);
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    /**
     * 更新云盘客户端配置文件
     */
    public void updateConfigIfNeed() {
        // Runs on the disk IO executor, so the method returns at once; the login check there uses
        // CloudDiskManager's context.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(() -> {
            if (!AccountUtils.isLogin(CloudDiskManager.getInstance().getContext())) {
                return;
            }
            // 距离上一次更新超过24小时才更新
            if (Math.abs(System.currentTimeMillis() - mConfigLastUpdateTime) > 86400000L) {
                CloudDiskNetDataHelper.updateClientConfig();
            }
        });
    }
}
