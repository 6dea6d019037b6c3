/*
 * Click handler that opens a fixed web address in whatever app handles ACTION_VIEW.
 */
package com.coloros.cloud.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.coloros.cloud.util.LogUtil2;

class MainHitClickListener implements View.OnClickListener {
    MainHitClickListener(CloudMainHitPreference preference) {
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cloud.example"));
            view.getContext().startActivity(intentWeb);
        } catch (ActivityNotFoundException e) {
            LogUtil2.debug("CloudMainHitPreference", "ActivityNotFoundException:" + e.getMessage());
        }
    }
}
