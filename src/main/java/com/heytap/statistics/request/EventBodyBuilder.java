/*
 * Turns lists of stored statistic beans into upload JSON. Each public build method supplies a
 * RecordWriter that maps one bean to a record. envelope collects the non-null records into the
 * body array and adds a head describing the app and device, and build turns the result into text.
 * Most methods take the app id from AppUtil; the base-event and common-info methods take it as an
 * argument, and the special-app-start method uses the bean's priority. On failure the base-event
 * method returns a PayloadResult with an empty object and count 0 instead of null.
 */
package com.heytap.statistics.request;

import android.content.Context;
import android.os.Build;

import com.heytap.statistics.bean.ActionBean;
import com.heytap.statistics.bean.AppLogBean;
import com.heytap.statistics.bean.AppStartBean;
import com.heytap.statistics.bean.BalanceCountBean;
import com.heytap.statistics.bean.BaseEventBean;
import com.heytap.statistics.bean.CommonInfoBean;
import com.heytap.statistics.bean.DownloadActionBean;
import com.heytap.statistics.bean.ExceptionBean;
import com.heytap.statistics.bean.PageVisitBean;
import com.heytap.statistics.bean.SpecialAppStartBean;
import com.heytap.statistics.util.AppUtil;
import com.heytap.statistics.util.DeviceUtil;
import com.heytap.statistics.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the upload bodies of stored records: {"head": {appId, appVersion, model, osVersion,
 * region, postTime}, "body": [records]}. Null entries of a page are skipped. Returns null when
 * the body can't be built.
 */
public final class EventBodyBuilder {
    private static final String TAG = "EventBodyBuilder";

    /**
     * A base-event payload and the number of records it holds.
     */
    public static final class PayloadResult {
        /**
         * The whole envelope, head included, not only the records.
         */
        public final JSONObject payload;
        /**
         * The number of records that reached the body array after null beans and null records were
         * skipped, so it can be less than the list size.
         */
        public final int count;

        PayloadResult(JSONObject payload, int count) {
            this.payload = payload;
            this.count = count;
        }
    }

    /**
     * Maps one bean to its record. A JSONException aborts the whole body, while a null return
     * skips just that bean.
     */
    private interface RecordWriter<T> {
        JSONObject write(T bean) throws JSONException;
    }

    private EventBodyBuilder() {
    }

    private static JSONObject head(Context context, int appId) throws JSONException {
        JSONObject head = new JSONObject();
        head.put("appId", appId);
        head.put("appVersion", AppUtil.getVersionName(context));
        head.put("model", DeviceUtil.getModel());
        head.put("osVersion", Build.VERSION.RELEASE);
        head.put("region", DeviceUtil.getRegion(context));
        // postTime is taken when the head is built, that is, at upload-build time, not when the
        // records were stored.
        head.put("postTime", System.currentTimeMillis());
        return head;
    }

    /**
     * A null list gives an empty body array, so an envelope with only a head is still produced;
     * buildUserActionBody(context, null) yields the head and "body":[].
     */
    private static <T> JSONObject envelope(Context context, int appId, List<T> beans, RecordWriter<T> writer)
            throws JSONException {
        JSONArray body = new JSONArray();
        if (beans != null) {
            for (T bean : beans) {
                if (bean != null) {
                    JSONObject record = writer.write(bean);
                    if (record != null) {
                        body.put(record);
                    }
                }
            }
        }
        JSONObject json = new JSONObject();
        json.put("head", head(context, appId));
        json.put("body", body);
        return json;
    }

    /**
     * A JSONException from any writer or from the head drops the whole body and returns null, so
     * no partial body is produced.
     */
    private static <T> String build(Context context, List<T> beans, RecordWriter<T> writer) {
        try {
            return envelope(context, AppUtil.getAppId(context), beans, writer).toString();
        } catch (JSONException e) {
            Logger.logException(TAG, e);
            return null;
        }
    }

    public static String buildAppLogBody(Context context, List<AppLogBean> beans) {
        // App-log records carry getBodyWithRequestTime, not the bare body that exception records
        // carry.
        return build(context, beans, bean -> new JSONObject()
                .put("type", bean.getLogType())
                .put("eventTime", bean.getEventTime())
                .put("body", bean.getBodyWithRequestTime()));
    }

    public static String buildAppStartBody(Context context, List<AppStartBean> beans) {
        return build(context, beans, EventBodyBuilder::appStart);
    }

    private static JSONObject appStart(AppStartBean bean) throws JSONException {
        return new JSONObject().put("ssoid", bean.getSsoid()).put("startTime", bean.getStartTime())
                .put("regId", bean.getRegId());
    }

    public static String buildBalanceCountBody(Context context, List<BalanceCountBean> beans) {
        // Balance counts write their own record through toJson, so that bean defines their fields.
        return build(context, beans, BalanceCountBean::toJson);
    }

    public static String buildDownloadActionBody(Context context, List<DownloadActionBean> beans) {
        return build(context, beans, bean -> new JSONObject()
                .put("appVersion", bean.getAppVersion())
                .put("downSeqId", bean.getDownSeqId())
                .put("downSize", bean.getDownSize())
                .put("preDownStatus", bean.getPreDownStatus())
                .put("downTime", bean.getDownTime())
                .put("downType", bean.getDownType())
                .put("duration", bean.getDuration())
                .put("eventId", bean.getEventId())
                .put("eventTime", bean.getEventTime())
                .put("fileName", bean.getFileName())
                .put("fileSize", bean.getFileSize())
                .put("fileType", bean.getFileType())
                .put("fileUrl", bean.getFileUrl())
                .put("isStart", bean.getIsStart())
                .put("network", bean.getNetwork())
                .put("downStatus", bean.getDownStatus())
                .put("reason", bean.getReason())
                .put("sourceName", bean.getSourceName())
                .put("sourceVersion", bean.getSourceVersion())
                .put("vipOpen", bean.getVipOpen()));
    }

    public static String buildExceptionBody(Context context, List<ExceptionBean> beans) {
        return build(context, beans, bean -> new JSONObject()
                .put("appVersion", bean.getAppVersion())
                .put("count", bean.getCount())
                .put("eventTime", bean.getEventTime())
                .put("body", bean.getBody()));
    }

    public static String buildPageVisitBody(Context context, List<PageVisitBean> beans) {
        return build(context, beans, bean -> new JSONObject()
                .put("type", bean.getPageType())
                .put("visitTime", bean.getVisitTime())
                .put("body", bean.getRequestTimeBody()));
    }

    /**
     * One record per request, sent under the app id the record was stored with.
     */
    public static String buildSpecialAppStartBody(Context context, SpecialAppStartBean bean) {
        // bean must be non-null. It is read directly instead of being filtered like list entries,
        // and only JSONException is caught.
        try {
            JSONArray body = new JSONArray();
            body.put(new JSONObject().put("ssoid", bean.getSsoId()).put("startTime", bean.getStartTime())
                    .put("regId", bean.getRegId()));
            JSONObject json = new JSONObject();
            json.put("head", head(context, bean.getPriority()));
            json.put("body", body);
            return json.toString();
        } catch (JSONException e) {
            Logger.logException(TAG, e);
            return null;
        }
    }

    public static String buildUserActionBody(Context context, List<ActionBean> beans) {
        return build(context, beans, bean -> new JSONObject()
                .put("actionId", bean.getActionId())
                .put("actionAmount", bean.getActionAmount())
                .put("actionDate", bean.getActionDate()));
    }

    public static PayloadResult buildBaseEventPayload(Context context, int appId, List<BaseEventBean> beans) {
        // Stays 0 if the envelope throws before the count is taken.
        int count = 0;
        JSONObject json;
        try {
            json = envelope(context, appId, beans, bean -> new JSONObject()
                    .put("type", bean.getType())
                    .put("eventTime", bean.getEventTime())
                    .put("body", bean.getBodyWithRequestTime()));
            // Counting the array after the build reflects the records actually written: five beans
            // with one null give a count of 4.
            count = json.getJSONArray("body").length();
        } catch (JSONException e) {
            Logger.logException(TAG, e);
            // Failure gives an empty object rather than null, so callers should check count, not
            // null, to detect it.
            json = new JSONObject();
        }
        return new PayloadResult(json, count);
    }

    public static String buildCommonInfoBody(Context context, int appId, List<CommonInfoBean> beans) {
        try {
            // Each common-info record holds only the type and the body. The type was set to
            // "common" by setType when it was empty.
            return envelope(context, appId, beans, bean -> new JSONObject()
                    .put("type", bean.getType())
                    .put("body", bean.getBody())).toString();
        } catch (JSONException e) {
            // A failure returns null here, as in build, whereas buildBaseEventPayload returns an
            // empty result instead.
            Logger.logException(TAG, e);
            return null;
        }
    }
}
