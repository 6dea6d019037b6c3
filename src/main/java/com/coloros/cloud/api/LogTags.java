package com.coloros.cloud.api;

/**
 * 日志打印TAG集合
 */
public class LogTags {
    /**
     * 日志打印TAG
     */
    public static final String TAG = "d";
}
