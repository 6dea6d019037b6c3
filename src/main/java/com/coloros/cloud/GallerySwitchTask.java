/*
 * Runnable that reads a gallery switch bundle from an intent and passes the preference key and
 * switch state to Main's handler.
 */
package com.coloros.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

class GallerySwitchTask implements Runnable
{
    final Main main;
    final Intent intent;

    GallerySwitchTask(Main main, Intent intent)
    {
        this.main = main;
        this.intent = intent;
    }

    @Override
    public void run() {
        Bundle bundle = intent.getBundleExtra("gallery_switch_bundle");
        // Nothing happens if the bundle is absent or the key is null or empty.
        if (bundle != null) {
            String preKey = bundle.getString("sharedpreference_key");
            if (!TextUtils.isEmpty(preKey)) {
                // Bundle.getBoolean returns false for a missing key, so an absent switch_state
                // counts as off.
                boolean switchState = bundle.getBoolean("switch_state");
                // Turning the switch off first sets the album metadata code to 0, before Main
                // handles the change.
                if (!switchState) {
                    com.android.ex.chips.util.CloudUtils.setMetaDataCode(((AppComponentImpl) main.component).getContext(), "album", 0);
                }
                main.handleGallerySwitchChanged(preKey, switchState);
            }
        }
    }
}
