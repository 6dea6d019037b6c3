/*
 * Keeps a button's enabled state in step with an album title's length, and warns when the title
 * reaches the limit.
 */
package com.coloros.cloud.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.coloros.cloud.R;

class AlbumTitleTextWatcher implements TextWatcher {
    final AlbumShareTabActivity activity;
    final Button button;

    AlbumTitleTextWatcher(AlbumShareTabActivity albumShareTabActivity, Button button) {
        this.activity = albumShareTabActivity;
        this.button = button;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        int len = s.toString().length();
        // The button is enabled for 1 to 50 characters, so a length of 0 or 51 disables it.
        this.button.setEnabled(len > 0 && len <= 50);
        // Only a length of exactly 50 shows the toast, so each edit that lands on 50 warns again
        // while 51 does not.
        if (len == 50) {
            this.activity.showToast(R.string.str_album_share_max_title_length);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
