/*
 * Starts a payment from the web page. It reads the order fields from the call arguments, builds a
 * PayRequest through PayManager.buildPayRequest and posts a PayRunnable to the fragment's handler,
 * which performs the payment later on that handler's thread. The page's callback is answered at
 * once, so the page learns only that the payment was scheduled, not its outcome.
 */
package com.coloros.cloud.webext.pay;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.pay.PayManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.nearme.platform.opensdk.pay.PayRequest;

import org.json.JSONObject;

/**
 * JsApi 发起支付
 */
@JsApi(method = "pay", product = "cloud_pay", uiThread = true)
public class PayJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        // This local tag shadows the inherited field, so the log lines of this call go under
        // "Web.JsPayMethod".
        String tag = "Web.JsPayMethod";
        LogUtil2.info(tag, "pay call.");
        // The whole argument set is serialized and logged before any field is read.
        LogUtil2.info(tag, "data = " + CloudUtils.toJson(args));
        String partnerId = args.getString("partnerId", "");
        String partnerOrder = args.getString("partnerOrder", "");
        String sign = args.getString("sign", "");
        // Missing int fields default to 0 and missing string fields to "", so an incomplete
        // request still builds a PayRequest instead of failing here.
        int amount = args.getInt("amount", 0);
        // The product name and the description both come from the same string resource; neither is
        // taken from the page.
        String productName = CloudApplication.appContext.getString(R.string.pay_vip_title);
        String productDescription = CloudApplication.appContext.getString(R.string.pay_vip_title);
        int payType = args.getInt("payType", 0);
        String notifyUrl = args.getString("notifyUrl", "");
        String channel = args.getString("channel", "");
        String countryCode = args.getString("countryCode", "");
        String currencyCode = args.getString("currencyCode", "");
        String nextUrl = args.getString("nextUrl", "");
        int finishCurPage = args.getInt("finishCurPage", 0);
        // The scene is read from the "type" argument and defaults to -1, unlike the other ints.
        int scene = args.getInt("type", -1);
        // These two are read without a default, unlike the fields above, so their value when
        // absent is whatever ApiArguments.getString gives.
        String renewalNofityUrl = args.getString("signAgreementNotifyUrl");
        String renewalExtra = args.getString("renewalExtra");
        // The request is built even when the check below then rejects the call.
        PayRequest payRequest = PayManager.buildPayRequest(AppComponentImpl.getInstance(), partnerOrder, sign, amount, productName, productDescription, payType, notifyUrl, channel, countryCode, currencyCode, scene, renewalNofityUrl, renewalExtra, partnerId);
        // Without a handler or an activity nothing is posted, and callback.onError gets 1. Otherwise
        // callback.onSuccess gets an empty object right after posting, before the payment has run.
        if (handler == null || jsApiHost.getActivity() == null) {
            callback.onError(1, "handler is null || activity is mull");
        } else {
            // nextUrl and finishCurPage travel with the runnable so that they can reach the
            // handler in a message after a successful payment.
            handler.post(new PayRunnable(this, jsApiHost, payRequest, handler, nextUrl, finishCurPage));
            callback.onSuccess(new JSONObject());
        }
    }
}
