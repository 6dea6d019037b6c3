/*
 * Serves as the post-login callback from LoginThenRouteRunnable: when run, it opens the web pay
 * URL captured there on the route activity.
 */
package com.coloros.cloud.activity;

class LoginRouteRunnable implements Runnable {
    final LoginThenRouteRunnable loginRunnable;

    @Override // java.lang.Runnable
    public void run() {
        LoginThenRouteRunnable loginThenRouteRunnable = this.loginRunnable;
        loginThenRouteRunnable.routeRunnable.activity.jumpToWebPay(loginThenRouteRunnable.url);
    }

    LoginRouteRunnable(LoginThenRouteRunnable loginThenRouteRunnable) {
        this.loginRunnable = loginThenRouteRunnable;
    }
}
