/*
 * Counts upload attempts per channel in fixed time windows and stores them through
 * StatisticsDBHandler. recordBalanceCount snaps a post time to a window measured from local
 * midnight that spans banSpace milliseconds. Under a shared lock, it then either increments the
 * stored row for that window and channel or inserts a new one. banSpace starts from preferences,
 * one hour by default. updateBanSpace can replace it with a server value, and after one change it
 * holds further changes back until a later local day.
 */
package com.heytap.statistics.helper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.heytap.statistics.bean.BalanceCountBean;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.db.StatisticsDBHandler;
import com.heytap.statistics.util.Logger;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceOfCountHelper {
    private final static String TAG = "BalanceOfCountHelper";
    @SuppressLint("StaticFieldLeak")
    private volatile static BalanceOfCountHelper instance;
    private final static Object mLock = new Object();
    private static final String CHECK_BANSPACE_TIME = "last_check_ban_time";
    private Context context;
    /**
     * Window length in ms; it is also persisted under banlance_space, so it survives restarts.
     */
    private long banSpace = 60 * 60 * 1000;

    private BalanceOfCountHelper(Context context) {
        // Keeps an application context, so that the static singleton does not retain a short-lived
        // component's context.
        this.context = context instanceof Application ? context : context.getApplicationContext();
        this.banSpace = PreferenceStore.getLong(this.context, "banlance_space", 3600000L);
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static BalanceOfCountHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BalanceOfCountHelper.class) {
                if (instance == null) {
                    instance = new BalanceOfCountHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean hasPendingEvents(Context context) {
        long currentTime = System.currentTimeMillis();
        return StatisticsDBHandler.getBalanceCountList(context, currentTime).size() > 0;
    }

    public void recordBalanceCount(final long postTime, final int postCount, final int channel) {
        if (context == null) {
            return;
        }
        Logger.debug(TAG, "saveBalanceCount start");
        if (null == context) {
            return;
        }
        long currentDate = getDayStartMillis();
        // Window bounds example: banSpace is 3600000 and postTime is 5400000 ms after midnight.
        // (5400000/3600000)*3600000 = 3600000, giving the window [midnight+3600000,
        // midnight+7200000).
        long[] longs = {
                currentDate + (((postTime - currentDate) / banSpace) * banSpace),
                currentDate + (((postTime - currentDate) / banSpace) * banSpace) + banSpace
        };
        // The lock makes the read and the following update or insert one step among callers in
        // this process. Two posts in the same window therefore do not both insert a row.
        synchronized (mLock) {
            boolean isExist = true;
            BalanceCountBean balanceCountBean = StatisticsDBHandler.getBalanceCount(context, longs[0], longs[1], channelName(channel));
            if (balanceCountBean == null) {
                isExist = false;
                balanceCountBean = new BalanceCountBean(longs[0], longs[1], channelName(channel));
            }
            balanceCountBean.setPostCount(balanceCountBean.getPostCount() + postCount);
            // A positive postCount counts as one success, and zero or less counts as one failure.
            // postCount itself is still added to the total.
            balanceCountBean.setSuccessCount(balanceCountBean.getSuccessCount() + (postCount > 0 ? 1 : 0));
            balanceCountBean.setFailCount(balanceCountBean.getFailCount() + (postCount > 0 ? 0 : 1));
            if (isExist) {
                StatisticsDBHandler.updateBalanceCount(context, balanceCountBean);
            } else {
                StatisticsDBHandler.addBalanceCount(context, balanceCountBean);
            }
        }

    }

    /**
     * Channels 1 and 7 share one name. Any unlisted channel, including 0, is recorded as other.
     */
    private String channelName(int channel) {
        String name = "other";
        switch (channel) {
            case 1:
            case 7:
                name = "client_start";
                break;
            case 4:
                name = "kv_event";
                break;
            case 9:
                name = "sdk_log";
                break;
            case 10:
                name = "os_uni_channel";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Reads head.postTime from the payload. If parsing fails, the time stays 0 and the count is
     * still recorded with that time.
     */
    public void recordBalanceCountFromJson(String jsonStr, final int postCount, final int channel) {
        if (null == jsonStr) {
            return;
        }
        long postTime = 0L;
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject head = json.getJSONObject("head");
            postTime = head.getLong("postTime");
        } catch (JSONException e) {
            Logger.error("BalanceOfCountHelper", "saveBalanceCount() JSONException error: %s", Log.getStackTraceString(e));
        }
        recordBalanceCount(postTime, postCount, channel);
    }


    public void updateBanSpace(long banSpaceFromServer) {
        boolean isSetBanSpace = false;
        // Only a positive value that differs from the current one starts the check.
        if (banSpaceFromServer > 0 && banSpaceFromServer != banSpace) {
            // CHECK_BANSPACE_TIME acts as a gate. A value of 0, or a stored time no later than
            // today's midnight, lets the change through and writes -1. A value of -1 instead
            // stores the current time and refuses the change. For example, the first change
            // applies at once. A second change stores time T and is refused, and later changes
            // stay refused until a local midnight passes T.
            long temp = PreferenceStore.getLong(context, CHECK_BANSPACE_TIME, 0L);
            if (temp >= 0) {
                if (getDayStartMillis() - temp >= 0) {
                    Logger.debug(TAG, "isNeedUpdateBS: after a day");
                    isSetBanSpace = true;
                    PreferenceStore.putLong(context, CHECK_BANSPACE_TIME, -1L);
                }
            } else {
                PreferenceStore.putLong(context, CHECK_BANSPACE_TIME, System.currentTimeMillis());
            }
        }
        Logger.debug(TAG, "setBanSpaceIfNeed: isNeedUpdateBS=%s", isSetBanSpace);
        if (isSetBanSpace) {
            this.banSpace = banSpaceFromServer;
            PreferenceStore.putLong(context, "banlance_space", banSpaceFromServer);
        }
    }

    //获取当天0点毫秒数 1000 * 60 * 60 * 24  = 86400000
    private long getDayStartMillis() {
        // Adds the raw offset, floors to a day, then subtracts the raw offset again, which gives
        // the current local midnight. Daylight saving is ignored.
        long rawOffset = TimeZone.getDefault().getRawOffset();
        return (((System.currentTimeMillis() + rawOffset) / 86400000L) * 86400000L) - rawOffset;
    }

}
