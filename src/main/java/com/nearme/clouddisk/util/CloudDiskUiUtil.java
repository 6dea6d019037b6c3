/*
 * Toggles the soft keyboard from any thread by posting the toggle through
 * CloudDiskExecutorHelper's main-thread poster. The Context is read from CloudDiskManager when the
 * task runs, and the keyboard is shown implicitly, or hidden unless it was forced open.
 */
package com.nearme.clouddisk.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;

public class CloudDiskUiUtil {
    public static void toggleInputWindow() {
        CloudDiskExecutorHelper.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) CloudDiskManager.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 50);
    }
}
