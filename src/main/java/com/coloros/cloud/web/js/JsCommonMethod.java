/*
 * Static handlers for JS bridge calls from a WebView page, each taking the view, a JSON argument
 * object, a JsBridgeCallback and a UI Handler. Results go back to the page through
 * JsBridgeCallback.notifyResult with a success flag and optional JSON data. Some handlers instead
 * post numbered messages to the UI handler or events on the default EventBus, and several paths
 * return without notifying the callback at all. Header fetching and targeted switch reads and
 * writes are handed to background tasks through ThreadUtils.runInBackground. The only shared state
 * is the cached client-context JSON, built once from device info and refreshed with the current
 * language on every request.
 */
package com.coloros.cloud.web.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import text.LogHelper;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.SyncAgentManager;
import com.coloros.cloud.annotation.Keep;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.web.PackageInfoEntity;
import com.coloros.cloud.web.eventbus.CoverLayoutEvent;
import com.coloros.cloud.web.eventbus.JsFinishAllEvent;
import com.coloros.cloud.web.jsbridge.JsBridgeCallback;
import com.google.gson.Gson;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@Keep
public class JsCommonMethod {

    /**
     * Guarded script: it calls the page's onRefresh only when window defines it, so loading it
     * into a page without that function does nothing instead of raising a script error.
     */
    public static final String JS_H5_PAGE_REFRESH = "javascript:if(" +
            "window.onRefresh" +
            "){" +
            "onRefresh" +
            "()" +
            "}";
    /**
     * Same guard pattern, applied to the page's next function.
     */
    public static final String JS_H5_NEXT_BTN_PRESS = "javascript:if(" +
            "window.next" +
            "){" +
            "next" +
            "()" +
            "}";
    private static final String TAG = "Web.JsCommonMethod";
    private static final String KEY_PACKAGE_INFO_LIST = "packageInfoList";
    private static final String INNER_BROWSER = "inner_browser";
    private static final String IS_LOGIN = "isLogin";
    private static final String SWITCH_STATUS = "switch_status";
    private static final String FIELD_SHOW = "show";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_URL = "url";
    public static final int COMMAND_SHOWORHIDE_ACTIONBAR = 603;
    public static final int COMMAND_SET_STATUSBAR_COLOR = 604;

    /**
     * Built by getClientContext on its first call and reused afterwards; the same object is
     * mutated with language fields on every later call.
     */
    private static JSONObject sClientContext;

    /**
     * 此js接口已失效
     */
    public static void onFinish(final WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "onFinish call.");
        // The optional message field is toasted before the UI handler gets message 1102; the
        // callback is never notified.
        showToast(webView, data, callback, uiHandler);
        if (uiHandler != null) {
            Message uiMsg = Message.obtain(uiHandler, 1102);
            uiHandler.sendMessage(uiMsg);
        }
    }

    /**
     * 此js接口已失效
     */
    public static void onFinishAll(final WebView webview, JSONObject data, JsBridgeCallback jsBridgeCallback, Handler uiHandler) {
        LogUtil2.info(TAG, "onFinishAll call.");
        showToast(webview, data, jsBridgeCallback, uiHandler);
        // Subscribers to JsFinishAllEvent on the default bus react to this; uiHandler is not
        // touched.
        EventBus.getDefault().post(new JsFinishAllEvent());
    }

    /**
     * 此js接口已失效
     */
    public static void openBrowser(final WebView webview, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "openBrowser call.");
        // With null data nothing happens and the callback is never notified.
        if (data != null) {
            String url = data.optString(FIELD_URL);
            if (TextUtils.isEmpty(url)) {
                LogUtil2.error(TAG, "openBrowser url is null!");
                JsBridgeCallback.notifyResult(callback, false, null, null);
                return;
            }
            boolean innerBrowser = false;
            // getBoolean throws when inner_browser is missing or not boolean-like; that case keeps
            // the false default, so the intent is not bound to a package.
            try {
                innerBrowser = data.getBoolean(INNER_BROWSER);
            } catch (org.json.JSONException e) {
                LogUtil2.error(TAG, "innerBrowser  is null!");
            }
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (innerBrowser) {
                    // Binding the intent to the configured browser package makes startActivity
                    // throw if that package cannot open the URL, which is reported as failure
                    // below.
                    intent.setPackage(SyncConfigManager.getBrowserPackage());
                }
                // A failure such as no activity matching the intent is caught below and reported
                // as false.
                webview.getContext().startActivity(intent);
            } catch (Exception e) {
                LogUtil2.error(TAG, "openBrowser Exception = " + e.toString());
                JsBridgeCallback.notifyResult(callback, false, null, null);
                return;
            }

            // Success only means an activity was started for the URL.
            JsBridgeCallback.notifyResult(callback, true, null, null);
        }
    }

    /**
     * 此js接口已失效
     */
    public static void openDpPage(final WebView webview, JSONObject data, JsBridgeCallback jsBridgeCallback, Handler uiHandler) {
        LogUtil2.info(TAG, "openExternalPage call.");
        if (data != null) {
            String url = data.optString(FIELD_URL);
            // An empty or missing url fails at once with no intent built.
            if (TextUtils.isEmpty(url)) {
                LogUtil2.error(TAG, "openExternalPage url is null!");
                JsBridgeCallback.notifyResult(jsBridgeCallback, false, null, null);
                return;
            }
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setComponent(null);
                intent.setSelector(null);
                webview.getContext().startActivity(intent);

                JsBridgeCallback.notifyResult(jsBridgeCallback, true, null, null);
            } catch (Exception e) {
                LogUtil2.error(TAG, "openExternalPage Exception = " + e.toString());
                JsBridgeCallback.notifyResult(jsBridgeCallback, false, null, null);
            }
        }
    }

    /**
     * 此js接口已失效
     */
    public static void setClientTitle(final WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "setClientTitle call.");

        if (data != null) {
            // A missing title becomes an empty string, which is still posted as message 1103; the
            // callback is never notified.
            String title = data.optString(FIELD_TITLE, "");

            if (uiHandler != null) {
                Message uiMsg = Message.obtain(uiHandler, 1103);
                uiMsg.obj = title;
                uiHandler.sendMessage(uiMsg);
            }
        }
    }

    /**
     * 此js接口已失效
     */
    public static void printLog(WebView webView, String log, JsBridgeCallback callback, Handler uiHandler) {
        // The string overload is separate from the JSON one below; Java picks between them by the
        // static type of the second argument.
        LogHelper.logText("js callback printLog = ", log, TAG);
    }

    public static void printLog(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        if (data != null) {
            // A missing log field logs an empty string.
            String log = data.optString("log");
            LogHelper.printText("js callback printLog = ", log, TAG);
        }

    }

    /**
     * 此js接口已失效
     */
    public static void showProgress(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        // isNull is true both for a missing field and for an explicit JSON null, and either case
        // fails with a message naming the field.
        if (data.isNull(FIELD_SHOW)) {
            JsBridgeCallback.notifyResult(callback, false, null, "param's field is null:" + FIELD_SHOW);
            return;
        }
        // optBoolean also accepts the strings true and false; any other value reads as false.
        boolean show = data.optBoolean(FIELD_SHOW);
        if (uiHandler != null) {
            Message uiMsg = Message.obtain(uiHandler, 1101);
            // The boolean is autoboxed into Message.obj, so the handler for 1101 receives a
            // Boolean.
            uiMsg.obj = show;
            uiHandler.sendMessage(uiMsg);
        }

        JsBridgeCallback.notifyResult(callback, true, null, null);
    }

    /**
     * 此js接口已失效
     */
    public static final void loading(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        // Logs the same text as refresh below; both reload the current page and report success at
        // once, before the reload finishes.
        LogUtil2.info(TAG, "refresh call.");
        webView.reload();
        JsBridgeCallback.notifyResult(callback, true, null, null);
    }

    /**
     * 此js接口已失效
     */
    public static final void refresh(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "refresh call.");
        webView.reload();
        JsBridgeCallback.notifyResult(callback, true, null, null);
    }

    /**
     * 此js接口已失效
     */
    public static final void onDomLoadFinish(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "onDomLoadFinish call.");
        if (uiHandler != null) {
            // Only posts message 1104; the success sent below does not depend on the handler being
            // present.
            Message uiMsg = Message.obtain(uiHandler, 1104);
            uiHandler.sendMessage(uiMsg);
        }
        JsBridgeCallback.notifyResult(callback, true, null, null);
    }

    public static void showToast(WebView webview, JSONObject data, JsBridgeCallback jsBridgeCallback, Handler uiHandler) {
        LogUtil2.info(TAG, "showToast call.");
        if (data != null) {
            String message = data.optString("message");
            if (!TextUtils.isEmpty(message)) {
                // Long toast on the application context; an empty or missing message shows
                // nothing, and no result is sent in either case.
                CloudUtils2.showLongToast(CloudApplication.appContext, message);
            }
        }

    }

    public static void setAllCloudSwitchStatus(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "js callback openCloudSwitch = ");
        // When not logged in the call returns without notifying the callback, so the page gets no
        // response.
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.error(TAG, "account is not login!!! ");
            return;
        }
        if (data != null) {
            boolean status = data.optBoolean(SWITCH_STATUS);
            // The change is reported before it is applied, tagged switch_all with this method's
            // name as the source.
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "JsCommonMethod_setAllCloudSwitchStatus", status);
            // A missing switch_status reads as false and is passed on as such, together with true
            // and the WEB source tag.
            CloudSdkManager.getInstance().openAllModuleSyncSwitchExceptFindMyPhone(status, true, "WEB");
            LogUtil2.info(TAG, "js callback status = " + status);
        }
    }

    public static void getCloudSwitchStatus(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "js callback getCloudSwitchStatus = ");
        JSONObject requData = new JSONObject();
        try {
            // Only the keys of the agent map are used; each becomes one field of the result.
            Map<String, ?> modules = SyncAgentManager.getInstance(AppComponentImpl.getInstance()).getAgents();
            for (String agentName : modules.keySet()) {
                // Share modules are left out of the result entirely.
                if (!SyncConfigManager.isShareModule(agentName)) {
                    boolean status;
                    // Modules in the sync-module set all report the same timing-backup preference
                    // instead of a per-agent flag. Example: with agent A in that set and agent B
                    // outside it, the result is {A: timing-backup flag, B: B's own auto-sync
                    // flag}.
                    if (SyncConfigManager.isInSyncModules(agentName)) {
                        status = PrefUtils.isTimingBackupEnabled(CloudApplication.appContext);
                    } else {
                        status = PrefUtils.isAgentAutoSyncEnabled(CloudApplication.appContext, agentName);
                    }

                    requData.put(agentName, status);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil2.info(TAG, requData.toString());

        // Sent with success true even when a put failed and the object is only partly filled.
        JsBridgeCallback.notifyResult(callback, true, requData, null);
    }

    public static void startActivity(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "startActivity call.");
        if (data != null) {
            Gson gson = new Gson();
            // Gson maps action, pkgName, extra and intExtra from the payload; fields absent from
            // the JSON stay null.
            ActivityGSON act = gson.fromJson(data.toString(), ActivityGSON.class);
            // The callback receives whatever ActivityGSON.startActivity returns: false for an
            // empty action or a launch exception.
            boolean started = act.startActivity(webView.getContext());
            JsBridgeCallback.notifyResult(callback, started, null, null);
        }

    }

    public static void startLogin(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "startLogin call.");

        // When already logged in the method returns without any callback result, unlike the
        // failure and success paths below.
        boolean isLogin = AccountUtils.isLogin(CloudApplication.appContext);
        if (isLogin) {
            LogUtil2.info(TAG, "startLogin return. isLogin = true");
            return;
        }
        try {
            // Success below means only that starting login did not throw, not that login finished.
            AccountUtils.startLogin(webView.getContext(), null);
        } catch (Exception e) {
            LogHelper.logExceptionMessage(e, new StringBuilder("startLogin call failed. error = "), TAG);
            JsBridgeCallback.notifyResult(callback, false, null, null);
            return;
        }

        JsBridgeCallback.notifyResult(callback, true, null, null);
    }

    public static void statisticsDCS(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "statisticsDCS call.");
        if (data != null) {
            try {
                // A parse exception is logged and leaves the callback without a result; success is
                // sent only after statisticsCommon returns.
                StatisticsEntity entity = new Gson().fromJson(data.toString(), StatisticsEntity.class);
                entity.statisticsCommon();
                JsBridgeCallback.notifyResult(callback, true, null, null);
            } catch (Exception e) {
                LogUtil2.errorWithCaller(TAG, "exception = " + e.getMessage());
            }
        }
    }

    public static void statisticsStartPage(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "statisticsStartPage call.");
        if (data != null) {
            // the page values are read but not reported anywhere
            data.optString("vPageId");
            data.optString("vPageTitle");
        } else {
            LogUtil2.error(TAG, "statisticsStartPage() data is null. ");
        }
    }

    public static String getToken(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "getToken call.");
        // The token is both returned to the Java caller and wrapped as {token: ...} for the page.
        String token = AccountUtils.getToken(CloudApplication.appContext);

        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null token gives the page an
            // empty object with success true.
            jsonObject.put("token", token);
            JsBridgeCallback.notifyResult(callback, true, jsonObject, null);
        } catch (JSONException e) {
            e.printStackTrace();
            JsBridgeCallback.notifyResult(callback, false, null, null);
        }
        return token;
    }

    public static void getHeaderJson(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "getHeaderJson call.");
        // HeaderFetchTask holds the view and callback and runs on a background thread; this method
        // returns before any result is sent.
        ThreadUtils.runInBackground(new HeaderFetchTask(webView, callback));
    }

    /**
     * 此js接口已失效
     */
    public static void showClientDialog(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "showClientDialog call.");
        showDialog(webView, data);
    }

    /**
     * 此js接口已失效
     */
    private static void showDialog(WebView webView, JSONObject data) {
        LogUtil2.info(TAG, "showDialog.");
        if (webView == null) {
            LogUtil2.info(TAG, "webView == null.");
            return;
        }
        Context context = webView.getContext();
        // The dialog needs an Activity context; any other context, or missing data, ends the call
        // silently.
        if (data == null || context == null || !(context instanceof Activity)) {
            LogUtil2.info(TAG, "data == null || context == null || !(context instanceof Activity).");
            return;
        }
        String dialogType = data.optString("DialogType");
        String dialogId = data.optString("DialogId");
        String title = data.optString("Title");
        String message = data.optString("Message");
        boolean setPositiveBtnColor = data.optBoolean("IsNeedRedPositiveText");
        String positiveBtnText = data.optString("PositiveButtonText");
        String neutralBtnText = data.optString("NeutralButtonText");
        String negativeBtnText = data.optString("NegativeButtonText");
        String positiveCallback = data.optString("PositiveButtonJSCallBack");
        String neutralCallback = data.optString("NeutralButtonJSCallBack");
        String negativeCallback = data.optString("NegativeButtonJSCallBack");
        String buttonBoldStyle = data.optString("ButtonBoldStyle");
        // Both cancel flags default to true when absent, while IsNeedRedPositiveText defaults to
        // false.
        boolean isCancel = data.optBoolean("Cancelable", true);
        boolean isCancelTouchOutside = data.optBoolean("CanceledOnTouchOutside", true);
        // Each listener holds its JS callback string, the web view and the dialog id; neutral text
        // pairs with the dismiss listener and negative text with the action listener.
        ConfirmUrlClickListener confirmUrlClickListener = new ConfirmUrlClickListener(positiveCallback, webView, dialogId);
        DismissUrlClickListener dismissUrlClickListener = new DismissUrlClickListener(neutralCallback, webView, dialogId);
        ActionUrlClickListener actionUrlClickListener = new ActionUrlClickListener(negativeCallback, webView, dialogId);
        // The type match ignores case; every other value, including an empty one, falls through to
        // the three-button dialog.
        if ("DELETE_ALERT_DIALOG_THREE".equalsIgnoreCase(dialogType)) {
            // This variant gets no message body and ignores ButtonBoldStyle.
            Dialog dialog = CloudDialogs.createChoiceDialog(context, isCancel, setPositiveBtnColor, title, positiveBtnText, confirmUrlClickListener, negativeBtnText, actionUrlClickListener, neutralBtnText, dismissUrlClickListener);

            // Nothing is shown when the Activity is finishing or the factory returned null.
            if (!((Activity) context).isFinishing() && dialog != null) {
                dialog.setCanceledOnTouchOutside(isCancelTouchOutside);
                dialog.show();
            }
        } else {
            NearAlertDialog dialog = CloudDialogs.createThreeButtonDialog(context, isCancel, null, title, message, positiveBtnText, confirmUrlClickListener, negativeBtnText, actionUrlClickListener, neutralBtnText, dismissUrlClickListener, null);

            if (!((Activity) context).isFinishing() && dialog != null) {
                dialog.setCanceledOnTouchOutside(isCancelTouchOutside);
                dialog.show();
                // Done after show(); coloring needs non-empty positive text and
                // IsNeedRedPositiveText set to true.
                if (!TextUtils.isEmpty(positiveBtnText) && setPositiveBtnColor) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.color_change_chip));
                }

                // Matching ignores case; a value matching no branch, including an empty one, makes
                // no bold change, the same as PositiveButtonBold.
                if ("PositiveButtonBold".equalsIgnoreCase(buttonBoldStyle)) {
                    // positive button keeps the dialog's default bold style
                } else if ("NegativeButtonBold".equalsIgnoreCase(buttonBoldStyle)) {
                    dialog.setButtonIsBold(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, 0);
                } else if ("NoneBold".equalsIgnoreCase(buttonBoldStyle)) {
                    dialog.setButtonIsBold(DialogInterface.BUTTON_POSITIVE, 0, 0);
                }
            }

        }

    }

    public static void getTargetCloudSwitchStatus(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        // The raw data and callback go to a background task; webView and uiHandler are not used.
        ThreadUtils.runInBackground(new GetSwitchStatusTask(callback, data));
    }

    public static void setTargetCloudSwitchStatus(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        ThreadUtils.runInBackground(new SetSwitchStatusTask(callback, data));
    }

    public static void setCoverLayout(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "setCoverLayout call.");
        // Only the number 1 means show; 0, a missing field or any other value hides.
        int show = data.optInt(FIELD_SHOW);
        String color = data.optString("color");
        // A non-empty color gets a leading #, so the page sends hex digits only, e.g. FF0000
        // becomes #FF0000; an empty color stays empty.
        if (!TextUtils.isEmpty(color)) {
            color = "#" + color;
        }
        LogUtil2.debug(TAG, "show:" + show + ", color:" + color);
        EventBus.getDefault().post(new CoverLayoutEvent(show == 1, color));
        JsBridgeCallback.notifyResult(callback, true, null, null);
    }

    /**
     * Returns null for a null context or a put failure; otherwise a new object holding device,
     * region and app identity fields.
     */
    private static JSONObject formatClientContext(Context context) {
        LogUtil2.info(TAG, "formatClientContext call.");
        if (context == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", CloudDeviceInfo.getEncryptedImei(context));
            jsonObject.put("model", CloudDeviceInfo.getModel());
            jsonObject.put("ColorOsVersion", CloudDeviceInfo.getOpporomVersion());
            jsonObject.put("androidVersion", CloudDeviceInfo.getOsVersion());
            jsonObject.put("romVersion", CloudDeviceInfo.getOtaVersion());
            jsonObject.put("region", CloudDeviceInfo.getRegion(CloudApplication.appContext));
            jsonObject.put("brand", CloudDeviceInfo.getBrand());
            jsonObject.put("isOPPOExp", RuntimeEnvironment.isOppoExp);
            jsonObject.put("packagename", "com.coloros.cloud");
            jsonObject.put("appVersion", com.android.ex.chips.util.CloudUtils.getVersionCode(context));
            jsonObject.put("appName", "OPPO Cloud");
            return jsonObject;
        } catch (JSONException e) {
            LogUtil2.errorWithCaller(TAG, "exception = " + e.getMessage());
        }
        return null;
    }

    public static String getClientContext(WebView webView, JSONObject data, JsBridgeCallback
            callback, Handler uiHandler) {
        // The static object is built once, from the first caller's web-view context; later calls
        // reuse it.
        if (sClientContext == null) {
            sClientContext = formatClientContext(webView.getContext());
        }
        try {
            // Language fields are rewritten on every call, so a locale change since the first
            // build shows up, while the other fields keep their first values.
            sClientContext.put("language", CloudDeviceInfo.getLanguage());
            sClientContext.put("languageTag", CloudDeviceInfo.getLanguageTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsBridgeCallback.notifyResult(callback, true, sClientContext, null);
        // The same object is both sent to the page and returned as a string.
        return sClientContext.toString();
    }

    public static void getPackageInfo(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "getPackageInfo call.");
        // Null data or a null webView returns with no callback result.
        if (data == null || webView == null) {
            return;
        }
        boolean isSuccess = false;
        JSONObject result = new JSONObject();
        try {
            // getString throws when packageInfoList is missing; that is caught below and reported
            // as failure with an empty result.
            String jsonStr = data.getString(KEY_PACKAGE_INFO_LIST);
            if (LogUtil2.forceLog) {
                LogUtil2.info(TAG, "getPackageInfo call. jsonStr = " + jsonStr);
            }
            if (!TextUtils.isEmpty(jsonStr)) {
                // The list arrives as a JSON string inside the field, so it is parsed a second
                // time with Gson into PackageInfoEntity objects through the type token.
                ArrayList<PackageInfoEntity> packageList = new Gson().fromJson(jsonStr, new PackageInfoListToken().getType());
                for (PackageInfoEntity entity : packageList) {
                    // Null entries and entries without packageName are logged and kept unchanged
                    // in the output list; the others get version name and code from the installed
                    // package.
                    if (entity != null && !TextUtils.isEmpty(entity.packageName)) {
                        entity.versionName =
                                com.android.ex.chips.util.CloudUtils.
                                        getAppVersionName(webView.getContext(), entity.packageName);
                        entity.versionCode =
                                com.android.ex.chips.util.CloudUtils.
                                        getVersionCodeForPackage(webView.getContext(), entity.packageName);
                        LogUtil2.error(TAG, "zc packageName = " + entity.packageName + " versionName= " + entity.versionName + " versionCode = " + entity.versionCode);
                    } else {
                        LogUtil2.error(TAG, "getPackageInfo parse failed. error = illegal entity.");
                    }
                }
                // The filled list is written back as a JSON string, not a JSON array, matching how
                // it came in. Example: an input list holding one entry with packageName a comes
                // back as a string whose entry also carries a's versionName and versionCode.
                result.putOpt(KEY_PACKAGE_INFO_LIST, new Gson().toJson(packageList));
                isSuccess = true;
            } else {
                LogUtil2.error(TAG, "getPackageInfo failed. packageInfoList is empty.");
            }
        } catch (JSONException e) {
            LogUtil2.error(TAG, "getPackageInfo put value failed. error = " + e.getMessage());
        }
        JsBridgeCallback.notifyResult(callback, isSuccess, result, null);
    }

    public static void isLogin(WebView webView, JSONObject data, JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "isLogin call.");
        JSONObject jsonObject = new JSONObject();

        try {
            // Any exception leaves an empty object, which is still sent with success true.
            jsonObject.put(IS_LOGIN, AccountUtils.isLogin(CloudApplication.appContext));
        } catch (Exception e) {
            LogHelper.logExceptionMessage(e, new StringBuilder("isLogin call failed. error = "), TAG);
        }
        JsBridgeCallback.notifyResult(callback, true, jsonObject, null);
    }

    /**
     * Gson target for statisticsDCS payloads; field names must match the JSON keys.
     */
    @Keep
    private static class StatisticsEntity {
        public boolean upLoadNow;
        public String eventId;
        public String logTag;
        public HashMap<String, String> logMap;

        public void statisticsCommon() {
        }
    }

    /**
     * Gson target for startActivity payloads: an intent action, an optional package, and string or
     * int extras.
     */
    @Keep
    private class ActivityGSON {
        public String action;
        public String pkgName;
        public Map<String, String> extra;
        public Map<String, Integer> intExtra;

        public boolean startActivity(Context context) {
            // A null context or empty action fails before any intent is built.
            if (context == null || TextUtils.isEmpty(action)) {
                return false;
            }
            Intent intent = new Intent(action);
            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }
            if (extra != null && !extra.isEmpty()) {
                Set<String> keys = extra.keySet();
                for (String key : keys) {
                    intent.putExtra(key, extra.get(key));
                }
            }
            // String extras are added first, so an int extra with the same key replaces the string
            // one.
            if (intExtra != null && !intExtra.isEmpty()) {
                Set<String> keys = intExtra.keySet();
                for (String key : keys) {
                    intent.putExtra(key, intExtra.get(key));
                }
            }
            try {
                // Any launch exception is logged and turned into false.
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                LogUtil2.errorWithCaller(TAG, "exception = " + e.getMessage());
            }
            return false;
        }
    }
}
