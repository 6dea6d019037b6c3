/*
 * Opens the web pay URL on the route activity, first starting a login when the user is not logged
 * in, with LoginRouteRunnable passed as the callback that later opens it.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;

class LoginThenRouteRunnable implements Runnable {
    final WebPayRouteRunnable routeRunnable;
    final String url;

    @Override // java.lang.Runnable
    public void run() {
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            AccountUtils.startLogin(CloudApplication.appContext, new LoginRouteRunnable(this));
        } else {
            this.routeRunnable.activity.jumpToWebPay(this.url);
        }
        // Finish runs on both branches straight away, without waiting for the login to complete.
        this.routeRunnable.activity.finish();
    }

    LoginThenRouteRunnable(WebPayRouteRunnable webPayRouteRunnable, String str) {
        this.routeRunnable = webPayRouteRunnable;
        this.url = str;
    }
}
