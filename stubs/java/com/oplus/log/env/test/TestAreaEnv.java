/*
 * Stand-in for the log SDK's test-environment settings (com.oplus.log, not available here): the
 * test host of the log upload is the system property "log.test.host" ("" when unset).
 */
package com.oplus.log.env.test;

public final class TestAreaEnv {
    private TestAreaEnv() {
    }

    public static String getHostTest() {
        return System.getProperty("log.test.host", "");
    }
}
