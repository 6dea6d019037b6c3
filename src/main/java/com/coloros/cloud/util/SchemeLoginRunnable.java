/*
 * Runnable that, when run, either opens a web page for a stored scheme or starts a given activity
 * class. It holds its Context weakly so a queued runnable doesn't keep an activity alive. Once
 * that reference is cleared, it falls back to the application context from AppComponentImpl. The
 * two-argument constructor leaves operateAfterLogin false, so that form always launches the target
 * class.
 */
package com.coloros.cloud.util;

import text.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.AppComponentImpl;

import java.lang.ref.WeakReference;

public class SchemeLoginRunnable implements Runnable {
    private boolean operateAfterLogin;
    private boolean passExtras;
    private String scheme;
    private Class<?> targetClass;
    private WeakReference<Context> weakReference;

    public SchemeLoginRunnable(Context context, Class<?> cls) {
        this.weakReference = new WeakReference<>(context);
        this.targetClass = cls;
    }

    public SchemeLoginRunnable(Context context, Class<?> targetClass, boolean operateAfterLogin, boolean passExtras, String scheme) {
        this.weakReference = new WeakReference<>(context);
        this.targetClass = targetClass;
        this.operateAfterLogin = operateAfterLogin;
        this.passExtras = passExtras;
        this.scheme = scheme;
    }

    @Override // java.lang.Runnable
    public void run() {
        LogUtil2.debug("SchemeLoginRunnable", " run called.");
        WeakReference<Context> weakReference2 = this.weakReference;
        // A cleared reference is not an error: the work still runs, just from the application
        // context.
        if (weakReference2 == null || weakReference2.get() == null) {
            LogUtil2.debug("SchemeLoginRunnable", " run doNothing on Context null use applicationContext instead.");
            dispatchAfterLogin(AppComponentImpl.getInstance().getContext());
            return;
        }
        dispatchAfterLogin(this.weakReference.get());
    }

    private void dispatchAfterLogin(Context context) {
        LogUtil2.debug("SchemeLoginRunnable", " run: dispatch operate after login.");
        if (context == null) {
            LogUtil2.debug("SchemeLoginRunnable", " dispatchAfterLogin context is null");
            return;
        }
        try {
            if (this.operateAfterLogin) {
                // passExtras selects openWebPageWithTitle, called with an empty string and null,
                // instead of plain openWebPage.
                if (this.passExtras) {
                    CloudUtils.openWebPageWithTitle(context, this.scheme, "", null);
                } else {
                    CloudUtils.openWebPage(context, this.scheme, "");
                }
            } else {
                Intent intent = new Intent(context, this.targetClass);
                // Starting an activity from a non-activity context, such as the application
                // context fallback, requires FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Exceptions from opening the page or starting the activity are only logged, not
            // rethrown to the caller.
            LogHelper.logWithBuilder(e, LogHelper.newBuilder("startActivity fail! e= "), "SchemeLoginRunnable");
        }
    }
}
