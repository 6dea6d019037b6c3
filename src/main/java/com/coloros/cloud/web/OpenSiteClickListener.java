/*
 * Handles the error view's operate-button tap by launching a view intent for the cloud website in
 * a new task.
 */
package com.coloros.cloud.web;

import text.LogHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenSiteClickListener implements View.OnClickListener {
    final NetStatusErrorView view;

    OpenSiteClickListener(NetStatusErrorView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Context context = view.context;
        // Uses the error view's stored context; a null context does nothing.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cloudsite.example/cn/"));
            // NEW_TASK is required when starting an activity from a non-activity context, which
            // would otherwise throw.
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logError(e, LogHelper.startMessage("onClickLoginBtn error = "), "NoNetworkUtil");
        }

        return;
    }
}
