/*
 * Fetches server configurations and OID data over HTTP and applies them. updateConfigsIfDue
 * decides per config type whether a refresh is due and calls updateServerConfig, which sends the
 * stored checksum, passes the data from a 200 reply to StrategyManager, counts 304 as success and
 * records the update time. For the data config it then re-checks cached unverified common info,
 * keeping or dropping rows by StrategyManager's verdict. updateOidConfig builds a body for its
 * type and lets the OidConfig recorder parse the reply; both paths post through postRequest.
 */
package com.heytap.statistics.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import text.LogHelper;
import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.bean.CommonInfoBean;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.db.StatisticsDBHandler;
import com.heytap.statistics.helper.SafeJsonReader;
import com.heytap.statistics.request.RequestBuilder;
import com.heytap.statistics.strategy.OidConfig;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.util.AppUtil;
import com.heytap.statistics.util.DeviceUtil;
import com.heytap.statistics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetExcuteHelper {
    /**
     * Asks the server again for each config (global 14, key 12, data 13) whose update period (hours) has passed
     * since its last successful update; ConfigManager zeroes those times to force a new round.
     */
    public static void updateConfigsIfDue(Context context) {
        // Each type is checked separately, so a config that is due gets fetched even when the
        // others are still fresh.
        for (int type : new int[] {14, 12, 13}) {
            // The key is the prefix plus the type number, e.g. config_update_time14 for the global
            // config.
            long last = PreferenceStore.getLong(context, "config_update_time" + type, 0L);
            // The period is in hours: with a period of 24 the gap must reach 86,400,000 ms. A
            // stored time of 0 makes the gap the full epoch time, so the check passes for any
            // ordinary period.
            if (System.currentTimeMillis() - last >= StrategyManager.getInstance(context).getUpdatePeriod(type) * 3600000L) {
                updateServerConfig(context, type);
            }
        }
    }

    public static boolean updateServerConfig(Context context, int requestType) {
        Logger.debug("NetExcuteHelper", "updateServerConfig type: %s", Integer.valueOf(requestType));
        // The checksum goes out with the request in both branches; a reply code of 304 is then
        // counted as success below.
        String checksumPrefKey = "config_checksum" + requestType;
        String checksum = PreferenceStore.getString(context, checksumPrefKey, "");
        String response = null;
        // Type 12 posts the checksum in a JSON body, gzipped both ways but not encrypted; the
        // other types append it as a query parameter to a plain GET.
        if (requestType == 12) {
            JSONObject params = new JSONObject();
            try {
                params.put("checksum", checksum);
            } catch (JSONException e) {
                LogHelper.logException("JSONException: ", e, "JsonProvider");
            }
            String url = RequestBuilder.buildConfigUrl(context, null, requestType, null);
            response = postRequest(context, url, params.toString(), false, true);
        } else {
            StringBuilder sb = new StringBuilder(RequestBuilder.buildConfigUrl(context, null, requestType, null));
            String url = sb.append("&checksum=").append(checksum).toString();
            if (!TextUtils.isEmpty(url)) {
                try {
                    // doGet gives "" when the URL does not parse or the call fails, and the
                    // emptiness test below treats that like no reply.
                    response = OkHttpUtil.doGet(url, null, null);
                } catch (Exception e) {
                    Logger.logException("NetExcuteHelper", e);
                }
            }
        }
        Logger.debug("NetExcuteHelper", "update server config response: %s", response);
        // With no reply, the data config type still purges overdue unverified common info before
        // reporting failure.
        if (TextUtils.isEmpty(response)) {
            if (requestType == 13) {
                StatisticsDBHandler.deleteOverdueNotVerifyCommonInfo(context);
                return false;
            }
            return false;
        }
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt and getJSONObject throw JSONException when code or data is missing or has the
            // wrong type; the catch below then leaves isSuccess false.
            int result = jsonObject.getInt("code");
            if (result == 200) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // Each known type hands the data object to the matching StrategyManager update;
                // any other type with code 200 still counts as success.
                switch (requestType) {
                    case 12:
                        StrategyManager.getInstance(context).updateSecretKey(jsonData);
                        isSuccess = true;
                        break;
                    case 13:
                        StrategyManager.getInstance(context).updateDataConfigs(jsonData);
                        isSuccess = true;
                        break;
                    case 14:
                        StrategyManager.getInstance(context).updateGlobalConfig(jsonData);
                        isSuccess = true;
                        break;
                    default:
                        isSuccess = true;
                        break;
                }
            } else {
                // A code of 304 counts as success with no data applied, so the update time is
                // still renewed; every other code is a failure.
                isSuccess = result == 304;
            }
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        if (isSuccess) {
            // Saving the time restarts the period that updateConfigsIfDue checks; a failed round
            // keeps the old time, so the next check asks again.
            PreferenceStore.putLong(context, "config_update_time" + requestType, System.currentTimeMillis());
            if (requestType == 13) {
                Logger.debug("SettingUtil", "checkNotVerifyCommonInfo the cached data start...");
                int page = 0;
                // Pages through common_info_not_verify in ascending _id order; each page yields a
                // list of CommonInfoBean rows.
                StatisticsDBHandler.BeanPageIterator<CommonInfoBean> it = new StatisticsDBHandler.BeanPageIterator<>(context, "common_info_not_verify", null, null, "_id asc", CommonInfoBean.class);
                // At most 100 pages of unverified common info are checked.
                while (true) {
                    if (!it.hasNext() || page >= 100) {
                        break;
                    }
                    page++;
                    for (CommonInfoBean bean : it.next()) {
                        try {
                            int priority = bean.getPriority();
                            SafeJsonReader reader = SafeJsonReader.wrap(CloudUtils3.parseJsonObject(bean.getBody()));
                            String logTag = reader.getString("logTag");
                            String eventID = reader.getString("eventID");
                            // The verdict decides each row: 1 copies it into common info and
                            // deletes the unverified copy, 0 deletes it, -1 ends the whole check
                            // at once with success, and any other value leaves the row for a later
                            // round.
                            int dataNeeded = StrategyManager.getInstance(context).isDataNeeded(priority, 10, logTag, eventID);
                            if (dataNeeded == -1) {
                                return isSuccess;
                            }
                            if (dataNeeded == 1) {
                                // Add comes before delete; if either step throws, the catch below
                                // still deletes the unverified row.
                                StatisticsDBHandler.addCommonInfo(context, bean, false);
                                StatisticsDBHandler.deleteNotVerifyCommonInfo(context, bean);
                            } else if (dataNeeded == 0) {
                                StatisticsDBHandler.deleteNotVerifyCommonInfo(context, bean);
                            }
                        } catch (Exception e) {
                            // A row whose body fails to parse or whose handling throws is deleted
                            // instead of being kept for a later round.
                            StatisticsDBHandler.deleteNotVerifyCommonInfo(context, bean);
                            Logger.error("SettingUtil", "checkNotVerifyCommonInfo: JSONException = %s", Log.getStackTraceString(e));
                        }
                    }
                }
                Logger.debug("SettingUtil", "checkNotVerifyCommonInfo the cached data end...");
            }
        } else if (requestType == 13) {
            // A parse error or a failing code on the data config purges overdue unverified rows,
            // the same as an empty reply.
            StatisticsDBHandler.deleteOverdueNotVerifyCommonInfo(context);
        }
        return isSuccess;
    }

    /**
     * Sends an OID request and reports whether the recorder accepted the reply; priority only goes
     * into the URL.
     */
    public static boolean updateOidConfig(Context context, int requestType, int priority) {
        Logger.debug("NetExcuteHelper", "updateOidConfig type: %s, reason=%s", Integer.valueOf(requestType), Integer.valueOf(priority));
        boolean flag = false;
        JSONObject params = new JSONObject();
        JSONObject obj = null;
        try {
            // Type 15 sends the IMEI, app id, model and board; type 16 sends the recorder's id and
            // timestamp, or nothing when there is no recorder; other types send an empty object.
            if (requestType == 15) {
                params.put("imei", DeviceUtil.getImei(context));
                params.put("appId", String.valueOf(AppUtil.getAppId(context)));
                obj = new JSONObject();
                obj.put("model", DeviceUtil.getModel());
                obj.put("board", DeviceUtil.getBoard());
                params.put("info", obj);
            } else if (requestType == 16) {
                OidConfig recorder = StrategyManager.getInstance(context).getRecorder();
                if (recorder != null) {
                    params.put("id", recorder.getId());
                    params.put("ts", recorder.getTimestamp());
                }
            }
        } catch (JSONException e) {
            LogHelper.logException("JSONException: ", e, "JsonProvider");
        }
        String info = params.toString();
        // This only logs; the request below is sent either way.
        if (TextUtils.isEmpty(info)) {
            Logger.error("NetExcuteHelper", "updateOidConfig: info is empty!");
        }
        String url = RequestBuilder.buildOidUrl(context, requestType, priority);
        // Encrypted and gzipped both ways; when no secret key is set, doPost returns null and this
        // method returns false.
        String response = postRequest(context, url, info, true, true);
        if (TextUtils.isEmpty(response)) {
            Logger.warn("NetExcuteHelper", "updateOidConfig: request failed!");
            return false;
        }
        // The recorder is looked up again after the call; without one there is nothing to update,
        // so the reply is dropped.
        OidConfig config = StrategyManager.getInstance(context).getRecorder();
        if (config == null) {
            return false;
        }
        // Other request types skip parsing and return false even after a reply arrives.
        if (requestType == 15 || requestType == 16) {
            try {
                JSONObject data = new JSONObject(response);
                flag = config.updateFromResponse(requestType, data);
            } catch (JSONException e) {
                LogHelper.logException("updateOidConfig error: ", e, "NetExcuteHelper");
                return false;
            }
        }
        return flag;
    }

    /**
     * Wraps doPost with request gzip on; an empty URL or any exception gives null, so callers only
     * test for an empty result.
     */
    public static String postRequest(Context context, String url, String body, boolean needEncrypt, boolean needGzipResponse) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String response = OkHttpUtil.doPost(context, url, body, needEncrypt, true, needGzipResponse);
                return response;
            } catch (Exception e) {
                Logger.logException("NetExcuteHelper", e);
            }
        }
        return null;
    }
}
