/*
 * Picks one of three URL factories, all built once at class load, from the environment type
 * string: 1 gives release, 0 debug, 2 dev, and any other value falls back to release.
 */
package com.coloros.cloud.protocol;

import com.coloros.cloud.util.EnvConfig;

/**
 * 根据环境选择工厂
 */

public abstract class DefaultURLFactory {
    private static final URLFactory sDebugInstance = new DebugURLFactory();
    private static final URLFactory sReleaseInstance = new ReleaseURLFactory();
    private static final URLFactory sDevInstance = new DevURLFactory();

    /**
     * Read once at class load; a null from getEnvType would make the switch and RELEASE_BUILD's
     * equals throw.
     */
    private static final String env = EnvConfig.getEnvType();
    public static final boolean RELEASE_BUILD = EnvConfig.getEnvType().equals("1");

    private DefaultURLFactory() {
        throw new RuntimeException("Do not initiate instance of this class!");
    }

    public static URLFactory getInstance() {
        switch (env) {
            case "1":
                return sReleaseInstance;
            case "0":
                return sDebugInstance;
            case "2":
                return sDevInstance;
            default:
                return sReleaseInstance;
        }
    }
}
