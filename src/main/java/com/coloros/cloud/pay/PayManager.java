/*
 * Starts in-app payments and reacts to their results. buildPayRequest fills a PayRequest from the
 * order details, the app's package name and version, and the account token, and pay hands that
 * request to a PayTask. registerReceiver attaches a PayResponseReceiver to this manager; on a
 * successful response that receiver calls refreshSpace, which runs SpaceStatusUpdater on a
 * background thread. getExpireOrder is a separate blocking request whose result PayPushHandler
 * shows to the user. unregisterReceiver undoes registerReceiver and is harmless to repeat.
 */
package com.coloros.cloud.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.nearme.platform.opensdk.pay.PayRequest;
import com.nearme.platform.opensdk.pay.PayTask;

import java.util.HashMap;

import okhttp3.Response;

public class PayManager {

    /**
     * Created once in the static initializer, so getInstance never returns null.
     */
    private static PayManager instance;
    /**
     * Holds only the receiver from the latest registerReceiver call, so unregisterReceiver can
     * remove only that one.
     */
    private BroadcastReceiver receiver;

    static {
        instance = new PayManager();
    }

    /**
     * Blocking network call: it builds unencrypted headers, posts an empty body to the URL from
     * DefaultURLFactory, and parses the reply into an ExpireOrder. On CloudException it logs and
     * returns null. The finally block closes the response whether parsing succeeds or fails.
     * PayPushHandler calls it from doInBackground, off the main thread.
     */
    public static ExpireOrder getExpireOrder(AppComponent component) {
        Response httpResponse = null;
        ExpireOrder result = null;
        try {
            HashMap<String, String> requestHeaders = HttpClientHelper.buildHttpRequestHeadersNoEncypt(component);
            String url = DefaultURLFactory.getInstance().get(22, 65536, "album");
            httpResponse = HttpClientHelper.getInstance().post(requestHeaders, url, "");
            result = CloudUtils.parseResponse(httpResponse, ExpireOrder.class);
        } catch (CloudException e) {
            LogUtil2.error("PayManager", "getExpireOrder e=" + e);
        } finally {
            CloudUtils.closeQuietly(httpResponse);
        }
        return result;
    }

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * Returns whatever PayTask.pay reports right away; the request must already be complete, as
     * built by buildPayRequest.
     */
    public static boolean pay(Context context, PayRequest payRequest) {
        PayTask payTask = new PayTask(context, payRequest, 1002);
        LogUtil2.debug("PayManager", "PayManager--pay");
        return payTask.pay();
    }

    /**
     * appComponent must be an AppComponentImpl, or the cast throws ClassCastException. amount is
     * in hundredths of the currency unit, and a negative type selects the default type of 2.
     */
    public static PayRequest buildPayRequest(AppComponent appComponent, String partnerOrder, String sign, int amount, String productName, String productDesc, int autoRenew, String notifyUrl, String autoOrderChannel, String countryCode, String currencyCode, int type, String signAgreementNotifyUrl, String renewalExtra, String partnerId) {
        Context context = ((AppComponentImpl) appComponent).getContext();
        String packageName = context.getPackageName();
        PayRequest payRequest = new PayRequest();
        payRequest.mCountryCode = countryCode;
        payRequest.mCurrencyCode = currencyCode;
        // Divides as double, so 1299 becomes 12.99; integer division would drop the .99.
        payRequest.mAmount = ((double) amount) / 100.0d;
        payRequest.mAppVersion = String.valueOf(CloudUtils2.getVersionCode(context, packageName));
        payRequest.mChannelId = "00040001";
        payRequest.mCurrencyName = currencyCode;
        payRequest.mExchangeRatio = 1.0f;
        // Only a negative type falls back to 2; zero and positive values pass through unchanged.
        if(type<0) {
            payRequest.mType = 2;
        } else {
            payRequest.mType = type;
        }
        payRequest.mNotifyUrl = notifyUrl;
        // A null or empty partnerId falls back to the fixed placeholder string.
        payRequest.mPartnerId = TextUtils.isEmpty(partnerId) ? "YOUR_PARTNER_ID" : partnerId;
        payRequest.mProductDesc = productDesc;
        payRequest.mProductName = productName;
        payRequest.mPackageName = packageName;
        payRequest.mPartnerOrder = partnerOrder;
        payRequest.mAttach = "";
        payRequest.mSource = "云服务";
        payRequest.mCount = 1;
        payRequest.mAppKey = "";
        // The token is read through the application context, not through the component's context
        // taken above.
        payRequest.mToken = AccountUtils.getToken(CloudApplication.appContext);
        payRequest.mAutoRenew = autoRenew;
        // The auto-order channel is set only when isOppoExp is false; otherwise the PayRequest
        // keeps its own default for that field.
        if (!RuntimeEnvironment.isOppoExp) {
            payRequest.mAutoOrderChannel = autoOrderChannel;
        }
        payRequest.signAgreementNotifyUrl = signAgreementNotifyUrl;
        payRequest.renewalExtra = renewalExtra;
        payRequest.mSign = sign;
        LogUtil2.debug("PayManager", "payRequest.mPartnerOrder:" + payRequest.mPartnerOrder);
        return payRequest;
    }

    /**
     * Listens for four actions, but PayResponseReceiver acts only on "nearme.pay.response".
     */
    public void registerReceiver(Context context) {
        this.receiver = new PayResponseReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nearme.pay.response");
        intentFilter.addAction("nearme.pay.response.balance");
        intentFilter.addAction("nearme.pay.response.order");
        intentFilter.addAction("nearme.plugin.aciton.notify.cp_sms_pay");
        context.registerReceiver(this.receiver, intentFilter);
    }


    /**
     * The null check and the reset make repeated calls harmless; unregistering a receiver that is
     * not registered would make Android throw IllegalArgumentException.
     */
    public void unregisterReceiver(Context context) {
        if (this.receiver != null) {
            context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    /**
     * Called by PayResponseReceiver; the space request blocks, so it runs in the background and
     * onReceive can return quickly.
     */
    final void refreshSpace() {
        ThreadUtils.runInBackground(new SpaceStatusUpdater(this));
    }
}
