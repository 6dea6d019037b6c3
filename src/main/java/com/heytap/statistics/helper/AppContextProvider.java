/*
 * Supplies an application Context to code that has none. init stores a caller's application
 * context; otherwise getContext fetches the running Application through reflection on
 * ActivityThread.currentApplication.
 */
package com.heytap.statistics.helper;

import android.app.Application;
import android.content.Context;

import com.heytap.statistics.reflect.Reflector;

import java.lang.reflect.Method;

/**
 * 获取context
 */
public class AppContextProvider {

    private static Context context = null;

    public static Context getContext() {
        if (context == null) {
            synchronized (AppContextProvider.class) {
                if (context == null) {
                    try {
                        Class classActivityThread = Reflector.getInstance().loadClass("android.app.ActivityThread", false);
                        Method methodCurrentApplication = Reflector.getInstance().
                                getMethod(classActivityThread, "currentApplication");
                        context = ((Application) methodCurrentApplication.invoke(null)).getApplicationContext();
                    } catch (Exception ex) {
                        // On failure the field stays null, so the next call tries the reflection
                        // again, and callers must handle null.
                        context = null;
                    }
                }
            }
        }
        return context;
    }

    /**
     * Does nothing once a context is stored, whether by an earlier init or by getContext.
     */
    public static void init(Context appContext) {
        if (context == null) {
            context = appContext.getApplicationContext();
        }
    }


}
