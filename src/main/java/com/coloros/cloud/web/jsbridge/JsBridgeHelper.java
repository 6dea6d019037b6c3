/*
 * Keeps the registry of native methods that pages may call. Classes queued by addClass wait in a
 * pending list until prepare() scans them; findMethod then looks methods up by the class's simple
 * name and the method name. All three methods synchronize on the one shared instance, so queuing,
 * scanning and lookup never interleave. A class queued after prepare() cannot be found until
 * prepare() runs again.
 */
package com.coloros.cloud.web.jsbridge;

import android.os.Handler;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The native methods web pages may call: the classes added through RainbowBridge are scanned by
 * prepare(), which registers each public static method taking
 * (WebView, JSONObject, JsBridgeCallback, Handler) under its class's simple name and its name.
 */
public final class JsBridgeHelper {
    private static volatile JsBridgeHelper sInstance;

    /**
     * Classes queued but not yet scanned; the contains() check keeps a class from being queued
     * twice.
     */
    private final List<Class<?>> pending = new ArrayList<>();
    /**
     * Maps simple class name to method name to method. A later class with the same simple name
     * replaces the earlier class's whole entry.
     */
    private final Map<String, Map<String, Method>> methods = new HashMap<>();

    private JsBridgeHelper() {
    }

    public static JsBridgeHelper getInstance() {
        if (sInstance == null) {
            synchronized (JsBridgeHelper.class) {
                if (sInstance == null) {
                    sInstance = new JsBridgeHelper();
                }
            }
        }
        return sInstance;
    }

    synchronized JsBridgeHelper addClass(Class<?> clazz) {
        if (clazz != null && !pending.contains(clazz)) {
            pending.add(clazz);
        }
        return this;
    }

    public synchronized void prepare() {
        for (Class<?> clazz : pending) {
            Map<String, Method> found = new HashMap<>();
            for (Method method : clazz.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // The == checks accept only these exact parameter types, so a method whose first
                // parameter is a WebView subclass is not registered.
                if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
                        && types.length == 4 && types[0] == WebView.class && types[1] == JSONObject.class
                        && types[2] == JsBridgeCallback.class && types[3] == Handler.class) {
                    found.put(method.getName(), method);
                }
            }
            methods.put(clazz.getSimpleName(), found);
        }
        // Clearing the list means a later prepare() scans only newly queued classes and keeps the
        // entries already found.
        pending.clear();
    }

    /**
     * Null when no such method was prepared.
     */
    synchronized Method findMethod(String className, String methodName) {
        Map<String, Method> classMethods = methods.get(className);
        // A scanned class with no matching method has an empty map, so it also gives null here.
        return classMethods == null ? null : classMethods.get(methodName);
    }
}
