package com.coloros.cloud.webext.pay;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ex.chips.util.a_2;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.pay.PayManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.e;
import com.heytap.webview.extension.jsapi.g;
import com.heytap.webview.extension.jsapi.j;
import com.heytap.webview.extension.jsapi.n;
import com.nearme.platform.opensdk.pay.PayRequest;

import org.json.JSONObject;

/**
 * JsApi 发起支付
 */
@j(method = "pay", product = "cloud_pay", uiThread = true)
public class PayJsApi extends BaseJsApiExecutor {
    /**
     * Builds a PayRequest from args and posts the payment to the host's handler.
     */
    @Override
    public void execute(@Nullable Handler handler, @NonNull g jsApiHost, @NonNull n args, @NonNull e callback) {
        String tag = "Web.JsPayMethod";
        LogUtil2.info(tag, "pay call.");
        LogUtil2.info(tag, "data = " + a_2.a(args));
        // Missing string fields default to "". Missing amount, payType and finishCurPage default
        // to 0, and a missing type defaults to -1.
        String partnerId = args.a("partnerId", "");
        String partnerOrder = args.a("partnerOrder", "");
        String sign = args.a("sign", "");
        int amount = args.a("amount", 0);
        // Product name and description both come from R.string.pay_vip_title, not from args.
        String productName = CloudApplication.appContext.getString(R.string.pay_vip_title);
        String productDescription = CloudApplication.appContext.getString(R.string.pay_vip_title);
        int payType = args.a("payType", 0);
        String notifyUrl = args.a("notifyUrl", "");
        String channel = args.a("channel", "");
        String countryCode = args.a("countryCode", "");
        String currencyCode = args.a("currencyCode", "");
        String nextUrl = args.a("nextUrl", "");
        int finishCurPage = args.a("finishCurPage", 0);
        int scene = args.a("type", -1);
        String renewalNofityUrl = args.a("signAgreementNotifyUrl");
        String renewalExtra = args.a("renewalExtra");
        PayRequest payRequest = PayManager.buildPayRequest(AppComponentImpl.getInstance(), partnerOrder, sign, amount, productName, productDescription, payType, notifyUrl, channel, countryCode, currencyCode, scene, renewalNofityUrl, renewalExtra, partnerId);
        // Without a handler or an activity nothing is posted, and callback.a gets 1. Otherwise
        // callback.a gets an empty object right after posting, before the payment has run.
        if (handler == null || jsApiHost.getActivity() == null) {
            callback.a(1, "handler is null || activity is mull");
        } else {
            handler.post(new PayRunnable(this, jsApiHost, payRequest, handler, nextUrl, finishCurPage));
            callback.a(new JSONObject());
        }
    }
}
