/*
 * Long-click listener that never consumes the event, always returning false so other long-press
 * handling still runs.
 */
package com.coloros.cloud.web;

import android.os.Build;
import android.view.View;

class WebFragmentLongClickListener implements View.OnLongClickListener {
    WebFragmentLongClickListener(BaseWebFragment fragment) {
    }


    @Override
    public boolean onLongClick(View v) {
        int sdkInt = Build.VERSION.SDK_INT;
        return false;
    }
}
