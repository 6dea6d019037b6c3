/*
 * Toggles the soft keyboard through the album share activity's input method service, passing
 * SHOW_IMPLICIT (1) as the show flag and HIDE_NOT_ALWAYS (2) as the hide flag.
 */
package com.coloros.cloud.activity;

import android.view.inputmethod.InputMethodManager;

class ToggleInputMethodRunnable implements Runnable {
    final AlbumShareTabActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        ((InputMethodManager) this.activity.getSystemService("input_method")).toggleSoftInput(1, 2);
    }

    ToggleInputMethodRunnable(AlbumShareTabActivity albumShareTabActivity) {
        this.activity = albumShareTabActivity;
    }
}
