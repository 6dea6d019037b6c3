/*
 * Uploads stored statistics for one data type per queued item, on a background thread named
 * HttpThread. upload posts the type code, optionally delayed, to a singleton created on demand,
 * unless the strategy reports the network as blocked; equal pending codes merge in the queue.
 * processItem checks connectivity and the property danger flag, refreshes configs when due, then
 * calls the matching UploadModel method, with code 1000 uploading balance counts. The thread quits
 * after two idle minutes, and release clears the singleton.
 */
package com.heytap.statistics.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.heytap.statistics.helper.BalanceOfCountHelper;
import com.heytap.statistics.helper.PropertyHelper;
import com.heytap.statistics.net.NetExcuteHelper;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.strategy.UploadModel;
import com.heytap.statistics.util.Logger;

public class UploadThread extends QueueThread<Integer> {
    @SuppressLint({"StaticFieldLeak"})
    private static volatile UploadThread instance;
    private static final Object instanceLock = new Object();
    private Context appContext;
    /**
     * Built with this thread as owner, so each new UploadThread gets its own UploadModel.
     */
    private UploadModel<UploadThread> helper = new UploadModel<>(this);

    private UploadThread(Context context) {
        super("HttpThread");
        this.appContext = context;
    }

    @Override
    protected void processItem(Integer type) {
        boolean isNetAvailable;
        if (type != null) {
            Logger.log("UploadThread", "uploadData type: %s", type);
            Context context = this.appContext;
            try {
                NetworkInfo netinfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                isNetAvailable = true;
                // Counts as online when the active network is available or connected; an exception
                // counts as offline, and the item is dropped, not queued again.
                if (netinfo == null || !(netinfo.isAvailable() || netinfo.isConnected())) {
                    isNetAvailable = false;
                }
            } catch (Exception e) {
                Logger.log(e);
                isNetAvailable = false;
            }
            if (!isNetAvailable) {
                Logger.log("UploadThread", "uploadData net not connected");
            } else if (PropertyHelper.getInstance().isDanger()) {
                Logger.log("UploadThread", "Property is  danger , not upload data");
            } else {
                try {
                    NetExcuteHelper.updateConfigsIfDue(context);
                    int typeInt = type.intValue();
                    // Codes 1 to 5, 7 and 8 each map to their own upload; 9 and 17 upload base
                    // events and 10 and 11 common info, with the flag true for 17 and 11. Code
                    // 1000 uploads balance counts only when BalanceOfCountHelper reports pending
                    // events, and any other code does nothing.
                    if (typeInt != 1000) {
                        if (typeInt != 17) {
                            switch (typeInt) {
                                case 1:
                                    this.helper.uploadAppStart(this.appContext);
                                    return;
                                case 2:
                                    this.helper.uploadUserAction(this.appContext);
                                    return;
                                case 3:
                                    this.helper.uploadPageVisit(this.appContext);
                                    return;
                                case 4:
                                    this.helper.uploadAppLog(this.appContext);
                                    return;
                                case 5:
                                    this.helper.uploadException(this.appContext);
                                    return;
                                case 7:
                                    this.helper.uploadSpecialAppStart(this.appContext);
                                    return;
                                case 8:
                                    this.helper.uploadDownloadAction(this.appContext);
                                    return;
                                case 9:
                                    this.helper.uploadBaseEvent(this.appContext, false);
                                    return;
                                case 10:
                                    this.helper.uploadCommonInfo(this.appContext, false);
                                    return;
                                case 11:
                                    this.helper.uploadCommonInfo(this.appContext, true);
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            this.helper.uploadBaseEvent(this.appContext, true);
                        }
                    } else if (BalanceOfCountHelper.getInstance(this.appContext).hasPendingEvents(this.appContext)) {
                        Logger.log("UploadThread", "上报对账数据: %s", Boolean.valueOf(this.helper.uploadBalanceCount(this.appContext)));
                    }
                } catch (Exception e2) {
                    // Failures from the config refresh or the upload are logged, and the type is
                    // not queued again.
                    Logger.log("UploadThread", e2);
                }
            }
        }
    }

    @Override
    protected void release() {
        // Under instanceLock so getInstance cannot return this quitting thread; only a field still
        // pointing here is cleared.
        synchronized (instanceLock) {
            this.appContext = null;
            if (instance == this) {
                instance = null;
            }
        }
    }

    public static void upload(Context context, Integer type, long delay) {
        // When this is false the type is not queued, so nothing runs later unless upload is called
        // again.
        if (!StrategyManager.getInstance(context).shouldRetryNetBlock()) {
            Logger.log("UploadThread", "The net is blocking, disable upload now, try a moment");
        } else {
            try {
                getInstance(context).post(type, delay);
            } catch (Exception e) {
                // A post can throw if the instance quit after getInstance returned it; the second
                // getInstance then builds and starts a fresh thread.
                getInstance(context).post(type, delay);
            }
        }
    }

    private static UploadThread getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null || instance.isQuit()) {
                instance = new UploadThread(context.getApplicationContext());
                instance.start();
            }
            return instance;
        }
    }

    @Override
    protected long getIdleDelay() {
        // Two minutes with no queued types before the looper quits and the singleton is released.
        return 120000;
    }
}
