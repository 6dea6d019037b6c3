/*
 * Uploads locally stored statistics tables to the server page by page, and clears each page from
 * storage only after the server accepts it. Most public methods read one table through a database
 * iterator, build a body with EventBodyBuilder, post it through sendData, and record the outcome
 * with BalanceOfCountHelper under that method's send type. sendData turns the response code into
 * success or failure, retries once on 440, and on 503 stamps the block time in StrategyManager and
 * clears the listener's queue. Callers get back how many records the server accepted.
 */
package com.heytap.statistics.strategy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.bean.ActionBean;
import com.heytap.statistics.bean.AppLogBean;
import com.heytap.statistics.bean.AppStartBean;
import com.heytap.statistics.bean.BaseEventBean;
import com.heytap.statistics.bean.CommonInfoBean;
import com.heytap.statistics.bean.DatabaseBean;
import com.heytap.statistics.bean.DownloadActionBean;
import com.heytap.statistics.bean.ExceptionBean;
import com.heytap.statistics.bean.PageVisitBean;
import com.heytap.statistics.bean.SpecialAppStartBean;
import com.heytap.statistics.db.StatisticsDBHandler;
import com.heytap.statistics.db.StatisticsDBHandler.BaseEventIterator;
import com.heytap.statistics.db.StatisticsDBHandler.BeanPageIterator;
import com.heytap.statistics.helper.BalanceOfCountHelper;
import com.heytap.statistics.helper.PropertyHelper;
import com.heytap.statistics.net.NetExcuteHelper;
import com.heytap.statistics.request.EventBodyBuilder;
import com.heytap.statistics.request.EventBodyBuilder.PayloadResult;
import com.heytap.statistics.request.RequestBuilder;
import com.heytap.statistics.task.QueueThread;
import com.heytap.statistics.util.AppUtil;
import com.heytap.statistics.util.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic over a QueueThread only so that sendData can call clearQueue on the listener when the
 * server answers 503.
 */
public class UploadModel<T extends QueueThread> {
    private static final String TAG = "UploadModel";
    /**
     * Set once by the constructor and read only in the 503 branch of sendData. It may be null, in
     * which case no queue is cleared.
     */
    private T mListener;

    public UploadModel(T listener) {
        this.mListener = listener;
    }

    /**
     * Uploads app log pages in ascending _id order and returns how many rows were accepted. A page
     * that fails is not cleared here, so it is left in storage.
     */
    public int uploadAppLog(Context applicationContext) {
        Logger.logInfo(TAG, "uploadAppLog begin");
        BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "table_app_log", null, null, "_id asc", AppLogBean.class);
        int uploadCounts = 0;
        int failCount = 0;
        // A success resets failCount, so only consecutive failures count. For example, fail, fail,
        // success leaves failCount at 0, while three failures in a row raise it to 3 and end the
        // loop. The isDanger check runs before every page.
        while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
            List appStartList = (List) iterator.next();
            int uploadPageCounts = appStartList.size();
            String data = EventBodyBuilder.buildAppLogBody(applicationContext, appStartList);
            // No empty-body check is made here. An empty body still fails, because sendData
            // returns false without sending.
            if (postData(applicationContext, data, 4)) {
                StatisticsDBHandler.clearUploadedAppLog(applicationContext, appStartList);
                uploadCounts += uploadPageCounts;
                failCount = 0;
            } else {
                uploadPageCounts = 0;
                failCount++;
            }
            // The balance is recorded on both outcomes, with the page size on success and 0 on
            // failure.
            BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, uploadPageCounts, 4);
        }
        return uploadCounts;
    }

    /**
     * Same paging loop as uploadAppLog, but an empty body is treated as a failure without any
     * request being made.
     */
    public int uploadAppStart(Context applicationContext) {
        Logger.logInfo(TAG, "uploadAppStart begin");
        BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "table_app_start", null, null, "_id asc", AppStartBean.class);
        int uploadCounts = 0;
        int failCount = 0;
        while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
            boolean postSuccess;
            List appStartList = (List) iterator.next();
            int uploadPageCounts = appStartList.size();
            String data = EventBodyBuilder.buildAppStartBody(applicationContext, appStartList);
            // An empty body counts toward failCount, so three empty pages in a row also stop the
            // loop.
            if (TextUtils.isEmpty(data)) {
                postSuccess = false;
            } else {
                postSuccess = postData(applicationContext, data, 1);
            }
            if (postSuccess) {
                StatisticsDBHandler.clearUploadedAppStart(applicationContext, appStartList);
                failCount = 0;
                uploadCounts += uploadPageCounts;
            } else {
                failCount++;
                uploadPageCounts = 0;
            }
            // The balance is recorded only for non-empty bodies, unlike uploadAppLog, which
            // records it even when the body is empty.
            if (!TextUtils.isEmpty(data)) {
                BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, uploadPageCounts, 1);
            }
        }
        return uploadCounts;
    }

    /**
     * Sends all balance records selected for the current time as one request. It returns false
     * both when there is nothing to send and when the post fails, and clears the records only on
     * success.
     */
    public boolean uploadBalanceCount(Context applicationContext) {
        List balanceCountList = StatisticsDBHandler.getBalanceCountList(applicationContext, System.currentTimeMillis());
        if (CloudUtils3.isNullOrEmpty(balanceCountList)) {
            return false;
        }
        String data = EventBodyBuilder.buildBalanceCountBody(applicationContext, balanceCountList);
        Logger.logInfo(TAG, "uploadBalanceCount balanceCountList count: %s", Integer.valueOf(balanceCountList.size()));
        boolean result = postData(applicationContext, data, 1000);
        if (result) {
            StatisticsDBHandler.clearUploadedBalance(applicationContext, balanceCountList);
        }
        return result;
    }

    /**
     * Same consecutive-failure loop as uploadAppLog, using send type 8 for both the post and the
     * balance record.
     */
    public int uploadDownloadAction(Context applicationContext) {
        BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "table_download_action_app", null, null, "_id asc", DownloadActionBean.class);
        int uploadCounts = 0;
        int failCount = 0;
        while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
            List appStartList = (List) iterator.next();
            int uploadPageCounts = appStartList.size();
            String data = EventBodyBuilder.buildDownloadActionBody(applicationContext, appStartList);
            if (postData(applicationContext, data, 8)) {
                StatisticsDBHandler.clearUploadedDownloadAction(applicationContext, appStartList);
                uploadCounts += uploadPageCounts;
                failCount = 0;
            } else {
                uploadPageCounts = 0;
                failCount++;
            }
            BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, uploadPageCounts, 8);
        }
        return uploadCounts;
    }

    /**
     * Same consecutive-failure loop as uploadAppLog, using send type 5 for both the post and the
     * balance record.
     */
    public int uploadException(Context applicationContext) {
        Logger.logInfo(TAG, "uploadException begin");
        BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "table_exception", null, null, "_id asc", ExceptionBean.class);
        int uploadCounts = 0;
        int failCount = 0;
        while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
            List appStartList = (List) iterator.next();
            int uploadPageCounts = appStartList.size();
            String data = EventBodyBuilder.buildExceptionBody(applicationContext, appStartList);
            if (postData(applicationContext, data, 5)) {
                StatisticsDBHandler.clearUploadedException(applicationContext, appStartList);
                uploadCounts += uploadPageCounts;
                failCount = 0;
            } else {
                uploadPageCounts = 0;
                failCount++;
            }
            BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, uploadPageCounts, 5);
        }
        return uploadCounts;
    }

    /**
     * Same loop as uploadAppStart: an empty body is a failure without a request, and a balance is
     * recorded only for non-empty bodies.
     */
    public int uploadPageVisit(Context applicationContext) {
        boolean postSuccess;
        Logger.logInfo(TAG, "uploadPageVisit begin");
        BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "table_page_visit", null, null, "_id asc", PageVisitBean.class);
        int uploadCounts = 0;
        int failCount = 0;
        while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
            List appStartList = (List) iterator.next();
            int uploadPageCounts = appStartList.size();
            String data = EventBodyBuilder.buildPageVisitBody(applicationContext, appStartList);
            if (TextUtils.isEmpty(data)) {
                postSuccess = false;
            } else {
                postSuccess = postData(applicationContext, data, 3);
            }
            if (postSuccess) {
                StatisticsDBHandler.clearUploadedPageVisit(applicationContext, appStartList);
                failCount = 0;
                uploadCounts += uploadPageCounts;
            } else {
                failCount++;
                uploadPageCounts = 0;
            }
            if (!TextUtils.isEmpty(data)) {
                BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, uploadPageCounts, 3);
            }
        }
        Logger.logInfo(TAG, "uploadPageVisit, counts = %s", Integer.valueOf(uploadCounts));
        return uploadCounts;
    }

    /**
     * Unlike the other tables, each special app start record is sent as its own request, and each
     * accepted record adds 1 to the count.
     */
    public int uploadSpecialAppStart(Context applicationContext) {
        boolean postSuccess;
        Logger.logInfo(TAG, "uploadSpecialAppStart begin");
        BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "table_special_app_start", null, null, "_id asc", SpecialAppStartBean.class);
        int uploadCounts = 0;
        int failCount = 0;
        while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
            // failCount is checked only by the while condition, so every record in the current
            // page is attempted before the limit can stop the loop.
            for (SpecialAppStartBean specialAppStart : (LinkedList<SpecialAppStartBean>) iterator.next()) {
                String data = EventBodyBuilder.buildSpecialAppStartBody(applicationContext, specialAppStart);
                postSuccess = postData(applicationContext, data, 7);
                // Records 1 or 0 per record, because each request carries a single record.
                BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, postSuccess ? 1 : 0, 7);
                if (postSuccess) {
                    StatisticsDBHandler.clearUploadedSpecialAppStart(applicationContext, (DatabaseBean) specialAppStart);
                    failCount = 0;
                    uploadCounts++;
                } else {
                    failCount++;
                }
            }
        }
        Logger.logInfo(TAG, "uploadSpecialAppStart, counts = %s", Integer.valueOf(uploadCounts));
        return uploadCounts;
    }

    /**
     * Same consecutive-failure loop as uploadAppLog, using send type 2 for both the post and the
     * balance record.
     */
    public int uploadUserAction(Context applicationContext) {
        Logger.logInfo(TAG, "uploadUserAction begin");
        BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "table_action", null, null, "_id asc", ActionBean.class);
        int uploadCounts = 0;
        int failCount = 0;
        while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
            List appStartList = (List) iterator.next();
            int uploadPageCounts = appStartList.size();
            String data = EventBodyBuilder.buildUserActionBody(applicationContext, appStartList);
            if (postData(applicationContext, data, 2)) {
                StatisticsDBHandler.clearUploadedUserAction(applicationContext, appStartList);
                uploadCounts += uploadPageCounts;
                failCount = 0;
            } else {
                uploadPageCounts = 0;
                failCount++;
            }
            BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, uploadPageCounts, 2);
        }
        return uploadCounts;
    }

    /**
     * Walks base events app id by app id, sending each page under that app's id. An exhausted
     * iterator moves on to the next app, while a second failure ends the whole method. There is no
     * isDanger check here.
     */
    public int uploadBaseEvent(Context applicationContext, boolean isRealtime) {
        Logger.logInfo(TAG, "uploadBaseEvent begin");
        List<Integer> appIdList = StatisticsDBHandler.getBaseEventAppIds(applicationContext, isRealtime);
        if (CloudUtils3.isNullOrEmpty(appIdList)) {
            Logger.logInfo(TAG, "uploadBaseEvent: empty appIdList");
            return 0;
        }
        int uploadCounts = 0;
        nextApp:
        for (Integer appid : appIdList) {
            Logger.logInfo(TAG, "uploadBaseEvent, current appId= %s", appid);
            BaseEventIterator it = StatisticsDBHandler.newBaseEventIterator(applicationContext, appid.intValue(), isRealtime);
            // This counter is not reset by a success, so any two failures for the same app end the
            // loop, even with successes in between.
            int failCount = 0;
            do {
                // continue nextApp skips the break below, so only the failure limit stops the
                // outer loop.
                if (!it.hasNext()) {
                    continue nextApp;
                }
                List<BaseEventBean> beans = (List) it.next();
                PayloadResult result = EventBodyBuilder.buildBaseEventPayload(applicationContext, appid.intValue(), beans);
                String payload = result.payload.toString();
                int postItemCount = result.count;
                // Integer.MAX_VALUE is replaced by this application's own id. This is the same
                // rule resolveAppId applies for common info.
                int id = appid;
                if (id == Integer.MAX_VALUE) {
                    id = AppUtil.getAppId(applicationContext);
                }
                if (sendData(applicationContext, payload, String.valueOf(id), 9, null, true)) {
                    // The count comes from PayloadResult.count rather than the page size, because
                    // the builder reports how many beans went into the payload.
                    it.remove();
                    uploadCounts += postItemCount;
                } else {
                    postItemCount = 0;
                    failCount++;
                }
                BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(payload, postItemCount, 9);
            } while (failCount < 2);
            // repeated failures for one app stop the upload of all remaining apps
            break;
        }
        return uploadCounts;
    }

    /**
     * Uploads common info grouped by app id and then by common type. Each app and type pair gets
     * its own iterator and its own failure counter, so failures in one type do not stop the
     * others. It returns the sum across all groups.
     */
    public int uploadCommonInfo(Context applicationContext, boolean isRealtime) {
        Logger.logInfo(TAG, "uploadCommonInfo begin isRealtime: %s", Boolean.valueOf(isRealtime));
        List<Integer> appIdList = StatisticsDBHandler.getCommonInfoAppIds(applicationContext, isRealtime);
        if (CloudUtils3.isNullOrEmpty(appIdList)) {
            Logger.logInfo(TAG, "uploadCommonInfo: empty appIdList");
            return 0;
        }
        int uploadTotal = 0;
        for (Integer curAppId : appIdList) {
            Logger.logInfo(TAG, "uploadCommonInfo, current appId= %s", curAppId);
            // The types are queried per app id and realtime flag, so the set of types can differ
            // between apps.
            for (String type : StatisticsDBHandler.getCommonTypes(applicationContext, curAppId.intValue(), isRealtime)) {
                Logger.logInfo(TAG, "uploadCommonInfo, current type= %s", type);
                int appId = curAppId;
                Logger.logInfo(TAG, "uploadCommonInfoByType begin isRealtime: %s, type: %s", Boolean.valueOf(isRealtime), type);
                // The arguments bind to the four placeholders in order: type, realtime flag as 1
                // or 0, app id, and a lower bound for _id that starts as the empty string.
                String[] selectionArgs = {type, String.valueOf(isRealtime ? 1 : 0), String.valueOf(appId), ""};
                BeanPageIterator iterator = new BeanPageIterator<>(applicationContext, "common_info", "common_type=? AND is_realtime =? AND app_id =? AND _id >?", selectionArgs, "_id asc", CommonInfoBean.class);
                // Both counters are reset for every type. uploadCounts is added to uploadTotal
                // once that type's loop ends.
                int failCount = 0;
                int uploadCounts = 0;
                while (iterator.hasNext() && failCount <= 2 && !PropertyHelper.getInstance().isDanger()) {
                    LinkedList beans = (LinkedList) iterator.next();
                    int curUploadCounts = beans.size();
                    Log.d("wmy", "uploadCommonInfoBsizeyType: " + curUploadCounts);
                    String data = EventBodyBuilder.buildCommonInfoBody(applicationContext, appId, beans);
                    boolean empty = TextUtils.isEmpty(data);
                    // The && short-circuits, so no request is sent when the body is empty, and
                    // that case counts as a failure.
                    boolean postSuccess = !empty && sendData(applicationContext, data, resolveAppId(applicationContext, appId), 10, type, true);
                    if (postSuccess) {
                        StatisticsDBHandler.clearUploadedCommonInfo(applicationContext, beans);
                        uploadCounts += curUploadCounts;
                        failCount = 0;
                    } else {
                        curUploadCounts = 0;
                        failCount++;
                    }
                    // As in uploadAppStart, a balance is recorded only for non-empty bodies.
                    if (!empty) {
                        BalanceOfCountHelper.getInstance(applicationContext).recordBalanceCountFromJson(data, curUploadCounts, 10);
                    }
                }
                uploadTotal += uploadCounts;
            }
            Logger.logInfo(TAG, "uploadCommonInfo end isRealtime: %s", Boolean.valueOf(isRealtime));
        }
        return uploadTotal;
    }

    /**
     * Sends under this application's own id, with no data type and with the one 440 retry still
     * allowed.
     */
    private boolean postData(Context applicationContext, String data, int sendType) {
        return sendData(applicationContext, data, String.valueOf(AppUtil.getAppId(applicationContext)), sendType, null, true);
    }

    /**
     * Returns true only when the server answers 200 or 1001. A 440 may trigger one retry under the
     * refreshed key, and a 503 marks the network as blocked.
     */
    private boolean sendData(Context applicationContext, String data, String appId, int sendType, String dataType, boolean isNeedEncry) {
        // Any code other than 200 or 1001 is a failure. That includes code 0, which is set when
        // the response is empty or not valid JSON with an integer "code" field.
        boolean result;
        if (!TextUtils.isEmpty(data)) {
            String responseStr = NetExcuteHelper.postRequest(applicationContext, RequestBuilder.buildRequest(applicationContext, appId, sendType, dataType), data, true, false);
            int code;
            if (!TextUtils.isEmpty(responseStr)) {
                try {
                    // a leading byte order mark is stripped before parsing
                    code = new JSONObject(responseStr != null && responseStr.startsWith("\ufeff") ? responseStr.substring(1) : responseStr).getInt("code");
                } catch (JSONException e) {
                    Logger.logError(TAG, e);
                    // Setting 0 here makes a malformed response fall through the checks below as
                    // an ordinary failure.
                    code = 0;
                }
            } else {
                code = 0;
            }
            Logger.logInfo(TAG, "getResponseCode, code: %s", Integer.valueOf(code));
            // If the key refresh fails, a 440 falls through to result = false, the same as any
            // other unexpected code.
            if (code == 200 || code == 1001) {
                result = true;
            } else {
                if (code == 440) {
                    // refresh the secret key, then retry once; false here only stops a second retry
                    if (isNeedEncry && NetExcuteHelper.updateServerConfig(applicationContext, 12)) {
                        // Passing false for isNeedEncry means a second 440 cannot recurse again,
                        // so at most two requests are sent.
                        return sendData(applicationContext, data, appId, sendType, dataType, false);
                    }
                } else if (code == 503) {
                    Logger.logWarn(TAG, "The net is blocking, please wait for a moment");
                    // The block time is saved before the queue is cleared, so any later check
                    // against StrategyManager sees the block.
                    StrategyManager.getInstance(applicationContext).setLastNetBlockTime(System.currentTimeMillis());
                    T listener = this.mListener;
                    if (listener != null) {
                        listener.clearQueue();
                    }
                    // Returns early, so the closing "uploadData end" log line is skipped for 503
                    // responses.
                    return false;
                }
                result = false;
            }
        } else {
            result = false;
        }
        Logger.logInfo(TAG, "uploadData end, result: %s", Boolean.valueOf(result));
        return result;
    }

    /**
     * Maps the Integer.MAX_VALUE sentinel to this application's own id and converts any other id
     * to its string form unchanged.
     */
    private String resolveAppId(Context applicationContext, int appIdInner) {
        return String.valueOf(appIdInner == Integer.MAX_VALUE ? AppUtil.getAppId(applicationContext) : appIdInner);
    }
}
