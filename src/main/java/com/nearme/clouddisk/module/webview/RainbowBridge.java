/*
 * Singleton entry point that hands class registration on to the NativeMethodInjectHelper
 * singleton.
 */
package com.nearme.clouddisk.module.webview;

import com.coloros.cloud.annotation.Keep;

@Keep
public class RainbowBridge {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static RainbowBridge sInstance;

    private RainbowBridge() {
    }

    public static RainbowBridge getInstance() {
        if (sInstance == null) {
            synchronized (RainbowBridge.class) {
                if (sInstance == null) {
                    sInstance = new RainbowBridge();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the helper's own result, so callers can keep chaining on it.
     */
    public NativeMethodInjectHelper clazz(Class<?> clz) {
        return NativeMethodInjectHelper.getInstance().clazz(clz);
    }
}
