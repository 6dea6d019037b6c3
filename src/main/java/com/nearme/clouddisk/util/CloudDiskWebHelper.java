/*
 * Opens the cloud-disk introduction page in the app's web screen, titled with the usage-statement
 * string.
 */
package com.nearme.clouddisk.util;

import android.content.Context;

import com.coloros.cloud.R;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;

public class CloudDiskWebHelper {
    private static final String ABOUT_PAGE_URL = "/clouddriveintroduce.html";

    public static void openAboutPage(final Context context) {
        if (context == null) {
            return;
        }
        // Host lookup and the jump both run on the disk IO executor; the URL is the web host
        // followed by ABOUT_PAGE_URL, and a null context does nothing.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                String webUrl = DefaultURLFactory.getInstance().getWebHost() + ABOUT_PAGE_URL;
                CloudDiskIntentHelper.jumpWebActivity(context, webUrl, ResourceUtil.getString(R.string.title_uses_statement), null, false);
            }
        });
    }

}
