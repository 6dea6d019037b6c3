/*
 * Exposes the registration step of the bridge through a lazily created singleton: clazz() queues a
 * class in JsBridgeHelper and returns the helper, so a call can chain straight into prepare().
 */
package com.coloros.cloud.web.jsbridge;

import com.coloros.cloud.annotation.Keep;

/**
 * Entry for the classes whose methods web pages may call; see {@link JsBridgeHelper}.
 */
@Keep
public class RainbowBridge {
    private static volatile RainbowBridge sInstance;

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
     * A null class is ignored by addClass, and the helper is still returned.
     */
    public JsBridgeHelper clazz(Class<?> clazz) {
        return JsBridgeHelper.getInstance().addClass(clazz);
    }
}
