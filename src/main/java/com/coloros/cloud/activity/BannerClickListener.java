/*
 * Reads the BannerItem stored as the clicked view's tag, trims its link and routes it by appType.
 * Login comes first: a link whose need_login query parameter is true sends a logged-out user to
 * login instead of the target. Each launch is wrapped in a try, so a failed start is only logged.
 */
package com.coloros.cloud.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.banner.BannerItem;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.SchemeLoginRunnable;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.webext.CloudWebExtActivity;

/**
 * Opens a banner's target in the browser, an inner web page or a deep link, depending on its app type.
 */
class BannerClickListener implements View.OnClickListener {

    final CloudSettingsActivity activity;

    BannerClickListener(CloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LogUtil2.info("CloudSettingsActivity", "mBannerClickListener click.");

        // A missing tag, or a tag of any other type, leaves item null, and the click is ignored.
        Object tag = view.getTag();
        BannerItem item = null;
        if (tag instanceof BannerItem) {
            item = (BannerItem) tag;
        }

        if (item == null) {
            return;
        }
        String url = item.linkUrl;
        LogUtil2.error("CloudSettingsActivity", "banner url  = " + url);
        if (TextUtils.isEmpty(url)) {
            LogUtil2.error("CloudSettingsActivity", "banner url is null!");
            return;
        }
        // Trimmed before parsing, so leading or trailing spaces in the link neither reach
        // Uri.parse nor spoil the http prefix checks below.
        url = url.trim();
        String appType = item.appType;

        Uri uri = Uri.parse(url);
        // The value defaults to false when absent; for example "...?need_login=true" with
        // mIsLoggedIn false takes the login path and returns.
        boolean needLogin = uri.getBooleanQueryParameter("need_login", false);
        if (needLogin && !activity.mIsLoggedIn) {
            // A copy is needed because url is reassigned above, and the lambda may only capture an
            // effectively final variable.
            String finalUrl = url;
            ThreadUtils.runInBackground(() -> AccountUtils.startLogin(
                    activity.getHostContext(),
                    new SchemeLoginRunnable(activity.getHostContext(),
                            CloudWebExtActivity.class, true, false, finalUrl)));
            return;
        }

        LogUtil2.info("CloudSettingsActivity", "appType = " + appType);
        // Checked first, so type "2" always opens in the browser package from SyncConfigManager,
        // even for an http link.
        if ("2".equals(appType)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(SyncConfigManager.getBrowserPackage());
                activity.getHostContext().startActivity(intent);
            } catch (Exception e) {
                LogUtil2.error("CloudSettingsActivity", "start browser h5 activity fail  " + e.toString());
            }
        } else if ("1".equals(appType) || url.startsWith("http") || url.startsWith("https")) {
            try {
                CloudUtils.openWebPageWithTitle(activity.getHostContext(), url, activity.getString(R.string.user_banner), null);
            } catch (Exception e) {
                LogUtil2.error("CloudSettingsActivity", "start inner h5 activity fail!!" + e.toString());
            }
        } else if ("3".equals(appType) || "4".equals(appType)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Clearing component and selector leaves action and data alone to decide which app
                // handles the link.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.getHostContext().startActivity(intent);
            } catch (Exception e) {
                LogUtil2.error("CloudSettingsActivity", "start deeplink activity fail!!" + e.toString());
            }
        } else {
            // Reached for any other type whose link does not start with "http", including a null
            // appType.
            LogUtil2.error("CloudSettingsActivity", "onViewClick appType is null!");
        }
    }
}
