/*
 * Shows short toasts one at a time. Each new toast cancels the previous one held in the static
 * field, so rapid calls replace messages rather than queue them. showIfNoNetwork checks
 * connectivity and shows the given string resource only when offline.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.widget.Toast;

import app.upload.crypto.AppContext;

import com.android.ex.chips.util.CloudUtils;

import java.lang.ref.WeakReference;

public class ToastUtils {
    private static Toast toast;

    public ToastUtils() {

    }

    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }

        // The application context is used so that the static toast field never holds an Activity.
        // context itself must not be null.
        WeakReference<Context> contextRef = new WeakReference<Context>(context.getApplicationContext());
        if (contextRef.get() != null) {
            toast = Toast.makeText(contextRef.get(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showToastById(Context context, int resId) {
        String text = context.getString(resId);
        showToast(context, text);
    }

    /**
     * Returns true when a network is connected. A null context falls back to AppContext, and if
     * that is also null, false is returned without showing anything.
     */
    public static boolean showIfNoNetwork(Context context, int resId) {
        if (context == null) {
            context = AppContext.getContext();
        }
        if (context == null) {
            return false;
        }

        // 检查网络是否可用
        boolean hasConnectedNetwork = CloudUtils.hasConnectedNetwork(context);
        if (!hasConnectedNetwork) {
            showToastById(context, resId);
        }

        return hasConnectedNetwork;
    }
}
