package com.nearme.clouddisk.module.webview;

import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native methods a web page may call through the prompt bridge: the classes named with
 * clazz(...) are scanned by inject(), which registers each public static method taking
 * (WebView, JSONObject) under its class's simple name and its own name.
 */
public final class NativeMethodInjectHelper {

    private static volatile NativeMethodInjectHelper sInstance;

    private final List<Class<?>> mPending = new ArrayList<>();
    private final Map<String, Map<String, Method>> mMethods = new HashMap<>();

    private NativeMethodInjectHelper() {
    }

    public static NativeMethodInjectHelper getInstance() {
        if (sInstance == null) {
            synchronized (NativeMethodInjectHelper.class) {
                if (sInstance == null) {
                    sInstance = new NativeMethodInjectHelper();
                }
            }
        }
        return sInstance;
    }

    public synchronized NativeMethodInjectHelper clazz(Class<?> clazz) {
        if (clazz != null && !mPending.contains(clazz)) {
            mPending.add(clazz);
        }
        return this;
    }

    public synchronized void inject() {
        for (Class<?> clazz : mPending) {
            Map<String, Method> methods = new HashMap<>();
            for (Method method : clazz.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
                        && types.length == 2 && types[0] == WebView.class && types[1] == JSONObject.class) {
                    methods.put(method.getName(), method);
                }
            }
            mMethods.put(clazz.getSimpleName(), methods);
        }
        mPending.clear();
    }

    /**
     * Null when no such method was injected.
     */
    public synchronized Method findMethod(String className, String methodName) {
        Map<String, Method> methods = mMethods.get(className);
        return methods == null ? null : methods.get(methodName);
    }
}
