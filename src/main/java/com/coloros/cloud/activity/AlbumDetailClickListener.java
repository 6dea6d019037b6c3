package com.coloros.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.coloros.cloud.util.CommonJumpHelper;

class AlbumDetailClickListener implements View.OnClickListener {
    final AlbumDetailActivity.AlbumAdapter holder;

    AlbumDetailClickListener(AlbumDetailActivity.AlbumAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        // Waiting for Wi-Fi (syncPending) takes precedence over a full cloud space (syncInProgress):
        // when both flags are set, only the Wi-Fi settings open.
        if(this.holder.syncPending) {
            Intent from = new Intent(Settings.ACTION_WIFI_SETTINGS);
            ((AlbumDetailActivity)this.holder.activityRef.get()).startActivity(from);
        } else if(this.holder.syncInProgress) {
            CommonJumpHelper.jumpToMyStorage((Activity)this.holder.activityRef.get());
        }

    }
}
