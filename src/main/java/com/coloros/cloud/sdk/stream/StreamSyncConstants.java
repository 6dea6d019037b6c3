/*
 * Integer codes shared across the stream sync API, in three groups: overall sync results, per-file
 * transfer results, and method codes named after the IStreamSyncRemoteCall operations.
 */
package com.coloros.cloud.sdk.stream;

/**
 * 流式API 相关常量
 */
public class StreamSyncConstants {

    /**
     * Each value from 0 to 16 is used once, with 0 for success. These are compile-time constants,
     * so they are copied into calling classes and a change needs those classes recompiled.
     */
    public static final class SyncReuslt {
        public static final int RESULT_CANCEL = 2;
        public static final int RESULT_FAIL = 1;
        public static final int RESULT_SERVER_ERROR = 3;
        public static final int RESULT_NETWORK_NO_CONNECT = 4;
        public static final int RESULT_NETWORK_ERROR = 5;
        public static final int RESULT_INSUFFICIENT_SPACE = 6;
        public static final int RESULT_AUTH_ERROR = 7;
        public static final int RESULT_PERMISSION_DENIED = 8;
        public static final int RESULT_POWER_SAVING_MODE = 9;
        public static final int RESULT_LOW_BATTERY = 10;
        public static final int RESULT_LOCAL_INSUFFICIENT_SPACE = 11;
        public static final int RESULT_TRAFFIC_LIMIT = 12;
        public static final int RESULT_NETWORK_TYPE_MISMATCH = 13;
        public static final int RESULT_RECOVERY_META_DATA_START = 14;
        public static final int RESULT_RECOVERY_META_DATA_SUCCESS = 15;
        public static final int RESULT_RECOVERY_META_DATA_FAIL = 16;
        public static final int RESULT_SUCCESS = 0;
    }

    /**
     * Per-file outcomes use only the values 2 to 6; 0 and 1 are not defined in this group.
     */
    public static final class FileSyncReuslt {
        public static final int FILE_STATE_CANCEL = 4;
        public static final int FILE_STATE_FAIL = 3;
        public static final int FILE_STATE_SUCCESS = 2;
        public static final int FILE_STATE_MANUAL_CANCEL = 5;
        public static final int FILE_STATE_PAUSE_CANCEL = 6;
    }

    /**
     * One code for each of the eight IStreamSyncRemoteCall methods, with values 2 to 9 and 1 left
     * unused.
     */
    public static final class BizCallAidlMethodCode {
        public static final int METHOD_CODE_isSupport = 9;
        public static final int METHOD_CODE_recovery = 3;
        public static final int METHOD_CODE_backup = 2;
        public static final int METHOD_CODE_isLogin = 6;
        public static final int METHOD_CODE_downloadForegroundFiles = 4;
        public static final int METHOD_CODE_cancelDownloadFiles = 5;
        public static final int METHOD_CODE_login = 7;
        public static final int METHOD_CODE_resign = 8;
    }


}
