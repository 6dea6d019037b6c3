/*
 * JS bridge entry points for payment: each static method takes the WebView, the request JSON, a
 * callback and a Handler, and answers through JsBridgeCallback. getCloudPayVersion answers at once
 * with a fixed version number, and getPayChannel answers at once with whether two payment apps are
 * installed. pay reads the order fields, builds a PayRequest through PayManager and posts a
 * PayResultTask to the handler; that task starts the payment and reports back to the same handler.
 */
package com.coloros.cloud.web.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.annotation.Keep;
import com.coloros.cloud.pay.PayManager;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.jsbridge.JsBridgeCallback;
import com.android.ex.chips.util.CloudUtils;
import com.nearme.platform.opensdk.pay.PayRequest;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@Deprecated
public class JsPayMethod {
    private static final String TAG = "Web.JsPayMethod";
    private static final int VALUE_CLOUD_PAY_VERSION = 200;    // 云支付版本号
    public static final String WX_PACKAGE_NAME = "com.tencent.mm";  // 微信包名

    /**
     * Keys of the getPayChannel response; each holds whether the matching payment app package is
     * installed.
     */
    private static final String CHANNEL_ALI = "channelAli";
    private static final String CHANNEL_MM = "channelMm";
    private static final String KEY_CLOUD_PAY_VERSION = "cloudPayVersion";
    /**
     * Keys read from the pay request JSON. Missing keys fall back to the optString and optInt
     * defaults, an empty string or 0.
     */
    private static final String PAY_PARTNER_ID = "partnerId";
    private static final String PAY_PARTNER_ORDER = "partnerOrder";
    private static final String PAY_SIGN = "sign";
    private static final String PAY_AMOUNT = "amount";
    private static final String PAY_PAY_TYPE = "payType";
    private static final String PAY_NOTIFY_URL = "notifyUrl";
    private static final String PAY_CHANNEL = "channel";
    private static final String PAY_TYPE = "type";
    private static final String PAY_SIGN_AGREEMENT_NOTIFY_URL = "signAgreementNotifyUrl";
    private static final String PAY_RENEWAL_EXTRA = "renewalExtra";
    private static final String PAY_COUNTRY_CODE = "countryCode";
    private static final String PAY_CURRENCY_CODE = "currencyCode";
    private static final String PAY_NEXT_URL = "nextUrl";
    private static final String PAY_FINISH_CUR_PAGE = "finishCurPage";

    public static final String ALI_PACKAGE_NAME = "com.eg.android.AlipayGphone";  // 支付宝包名

    /**
     * 获取云支付版本号
     */
    public static void getCloudPayVersion(WebView webView, JSONObject data, JsBridgeCallback callback, Handler handler) {
        LogUtil2.info(TAG, "getCloudPayVersion call.");
        JSONObject tempjsonObject = new JSONObject();
        // success stays false only if the put fails; the callback is answered either way.
        boolean success = false;
        try {
            tempjsonObject.put(KEY_CLOUD_PAY_VERSION, VALUE_CLOUD_PAY_VERSION);
            success = true;
        } catch (JSONException e) {
            LogUtil2.error(TAG, "getCloudPayVersion put value failed. error = " + e.getMessage());
        }
        JsBridgeCallback.respond(callback, success, tempjsonObject, null);
    }

    /**
     * 获取支付渠道，如：判断用户是否已安装微信、支付宝
     */
    public static void getPayChannel(WebView webView, JSONObject data, JsBridgeCallback callback, Handler handler) {
        JSONObject tempjsonObject = new JSONObject();
        // The callback is called only after both flags are set, so a JSONException here leaves the
        // request unanswered.
        try {
            if (CloudUtils2.isPackageInstalled(CloudApplication.appContext, ALI_PACKAGE_NAME)) {
                tempjsonObject.put(CHANNEL_ALI, true);
            } else {
                tempjsonObject.put(CHANNEL_ALI, false);
            }
            if (CloudUtils2.isPackageInstalled(CloudApplication.appContext, WX_PACKAGE_NAME)) {
                tempjsonObject.put(CHANNEL_MM, true);
            } else {
                tempjsonObject.put(CHANNEL_MM, false);
            }
            JsBridgeCallback.respond(callback, true, tempjsonObject, null);
        } catch (JSONException e) {
            LogUtil2.error(TAG, "getPayChannel put value failed. error = " + e.getMessage());
        }
    }

    /**
     * 支付的回调逻辑
     */
    public static void pay(WebView webView, JSONObject data, JsBridgeCallback callback, Handler handler) {
        LogUtil2.info(TAG, "pay call.");
        // Without data or a WebView the call returns silently and does not answer the callback.
        if (data == null || webView == null) {
            return;
        }
        LogUtil2.info(TAG, "data = " + CloudUtils.toJson(data));
        String partnerId = data.optString(PAY_PARTNER_ID);
        String partnerOrder = data.optString(PAY_PARTNER_ORDER);
        String sign = data.optString(PAY_SIGN);
        int amount = data.optInt(PAY_AMOUNT);
        // The product name and the description both use the same cloud service string resource.
        String productName = CloudApplication.appContext.getString(R.string.cloud_service);
        String productDesc = CloudApplication.appContext.getString(R.string.cloud_service);
        int payType = data.optInt(PAY_PAY_TYPE);
        String notifyUrl = data.optString(PAY_NOTIFY_URL);
        String channel = data.optString(PAY_CHANNEL);
        String countryCode = data.optString(PAY_COUNTRY_CODE);
        String currencyCode = data.optString(PAY_CURRENCY_CODE);
        String url = data.optString(PAY_NEXT_URL);
        // nextUrl and finishCurPage are not used here; they are handed to PayResultTask, which
        // puts them in its result message.
        int finishCurPage = data.optInt(PAY_FINISH_CUR_PAGE);

        // type is the only field with an explicit default, -1 when absent; the other int fields
        // default to 0.
        int type = data.optInt(PAY_TYPE, -1);
        String signAgreementNotifyUrl = data.optString(PAY_SIGN_AGREEMENT_NOTIFY_URL);
        String renewalExtra = data.optString(PAY_RENEWAL_EXTRA);

        //构造支付实体
        PayRequest payRequest = PayManager.buildPayRequest(AppComponentImpl.getInstance(), partnerOrder, sign,
                amount, productName, productDesc, payType, notifyUrl, channel, countryCode, currencyCode, type,
                signAgreementNotifyUrl, renewalExtra, partnerId);
        Context context = webView.getContext();
        // The payment runs later on the handler's thread. With no handler, no payment is started,
        // yet the callback below still reports success.
        if (handler != null) {
            handler.post(new PayResultTask(context, payRequest, handler, url,finishCurPage));
        }
        // The page is answered as soon as the request is queued, with no data; the payment outcome
        // reaches the handler through PayResultTask's message instead.
        JsBridgeCallback.respond(callback, true, null, null);
    }
}
