/*
 * Stand-in for the pay SDK (com.nearme.platform.opensdk.pay), an outside library that is not
 * available here: the order a payment asks the pay app to collect. Only the fields the app sets.
 */
package com.nearme.platform.opensdk.pay;

public class PayRequest {
    public String mCountryCode;
    public String mCurrencyCode;
    public double mAmount;
    public String mAppVersion;
    public String mChannelId;
    public String mCurrencyName;
    public float mExchangeRatio;
    public int mType;
    public String mNotifyUrl;
    public String mPartnerId;
    public String mProductDesc;
    public String mProductName;
    public String mPackageName;
    public String mPartnerOrder;
    public String mAttach;
    public String mSource;
    public int mCount;
    public String mAppKey;
    public String mToken;
    public int mAutoRenew;
    public String mAutoOrderChannel;
    public String signAgreementNotifyUrl;
    public String renewalExtra;
    public String mSign;
}
