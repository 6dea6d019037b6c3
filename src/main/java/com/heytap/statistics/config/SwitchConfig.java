/*
 * Process-wide flags written by StatisticsConfig.apply and read when uploading or building bodies.
 */
package com.heytap.statistics.config;

public class SwitchConfig {

    public static boolean switchOn;

    public static boolean ctaPassed = true;

    public static String channel;

    public static boolean uploadTimeEnabled;

}
