/*
 * Runnable that asks DefaultURLFactory for web URL id 68 when isPayPage is true and 67 otherwise.
 * It opens that URL with the given title through CloudUtils.jumpWebActivity.
 */
package com.coloros.cloud.util;

import android.content.Context;

import com.coloros.cloud.protocol.DefaultURLFactory;

final class WebUrlJumpTask implements Runnable {
    final Context context;
    final boolean isPayPage;
    final String title;

    WebUrlJumpTask(boolean isPayPage, Context context, String title) {
        this.isPayPage = isPayPage;
        this.context = context;
        this.title = title;
    }

    @Override
    public void run() {
        String webUrl = DefaultURLFactory.getInstance().getWebUrl(isPayPage ?
                68 :
                67);
        CloudUtils.jumpWebActivity(context, webUrl, title, null, true);
    }
}
