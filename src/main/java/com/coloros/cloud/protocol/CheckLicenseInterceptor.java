/*
 * Intercepts each OkHttp call and answers it locally with a plain-text 499 response while neither
 * the license nor the network statement is recorded as shown; otherwise the request goes down the
 * chain unchanged. The context comes from a static application field, so while that field is null
 * every request passes through.
 */
package com.coloros.cloud.protocol;

import android.content.Context;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * 一个拦截器，防止有的场景没有检查License就去访问网络
 */

public class CheckLicenseInterceptor implements Interceptor {

    private static final String  mErrormessage = "Cannot access the network without checking License";
    private static final String TAG = "CheckLicenseInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Context appContext = CloudApplication.appContext;
        // Both flags must be false to block; either one having been shown lets the request
        // through.
        if (appContext != null && !PersistPrefUtils.isLicenseShown(appContext)
                && !PersistPrefUtils.isNetworkStatementShown(appContext)) {

            Protocol mProtocol = Protocol.HTTP_1_0;
            LogUtil2.error(TAG, mErrormessage);
            ResponseBody mBody = ResponseBody.create(MediaType.parse("text/plain"), mErrormessage);
            final int code = 499;
            Response.Builder mBuilder = new Response.Builder();
            mBuilder.code(code);
            // The chain is cast to RealInterceptorChain, so any other Chain implementation would
            // throw ClassCastException here and in the else branch.
            mBuilder.request(((RealInterceptorChain) chain).request());
            mBuilder.message(mErrormessage);
            mBuilder.body(mBody);
            mBuilder.protocol(mProtocol);
            return mBuilder.build();
        } else {
            // 调用chain.proceed()让该拦截器继续执行
            RealInterceptorChain gRealChain = ((RealInterceptorChain) chain);
            return gRealChain.proceed(gRealChain.request());
        }

    }

}
