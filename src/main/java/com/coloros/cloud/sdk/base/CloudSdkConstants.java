/*
 * Shared constants for the cloud SDK: the cloud package name, module names sent to the cloud app,
 * result and method codes, bundle keys, and the pieces from which CloudBaseUtils.getOldPkg
 * assembles a fallback package name.
 */
package com.coloros.cloud.sdk.base;

public class CloudSdkConstants {
    /**
     * CloudJumpHelper pins its intents to this package, and CloudBaseUtils.getCloudPackageName
     * tries it before the fallback name.
     */
    public static final String OPPO_CLOUD_PACKAGE_NAME = "com.coloros.cloud";

    /**
     * These hold the same values as Module.GALLERY, NOTE and RECORD; CloudJumpHelper compares
     * against the Module copies.
     */
    public static final String GALLERY = "album";
    public static final String NOTE = "note";
    public static final String RECORD = "record";

    /**
     * Cloud module names.
     */
    public interface Module {
        /**
         * CloudJumpHelper sends these as the module extra or the module query parameter; only
         * GALLERY, RECORD and NOTE change the action it chooses.
         */
        String GALLERY = "album";
        String ALBUM_SHARE = "album_share";
        String GALLERY_DIR = "album_dir";
        String APP = "app_layout";
        String RECORD = "record";
        String NOTE = "note";
        String BOOKMARK = "bookmark";
        String CALENDAR = "calendar";
        String CALENDAR_QUERY_SERVER = "cal";
        String CALENDAR_SHARE = "calendar_share";
        String WIFI = "wifi";
        String CLUSTER = "cluster";
        String MSG = "sms";
        String ALBUM_TV = "album-tv";
        String CALLLOGS = "calllogs";
        String CONTACT = "contact";
        String NEWS = "news";
        String AUTHORITY = "authority";
        String SETTING = "setting";
    }

    /**
     * getOldPkg reverses SO followed by RO, joins DOMAIN, that reversed part and FUNCTION with
     * SEPARATOR, and caches the result.
     */
    public static final String DOMAIN = "com";
    public static final String FUNCTION = "cloud";
    public static final String SO = "so";
    public static final String RO = "roloc";
    public static final String SEPARATOR = ".";

    /**
     * String result codes, separate from the integer codes in SyncResultHelper.
     */
    public static class ResultCode {

        /**
         * Operation is failed.
         */
        public static final String FAILED = "FAILED";

        /**
         * Operation is successful.
         */
        public static final String SUCCESS = "SUCCESS";

        /**
         * Operation is cancelled.
         */
        public static final String CANCEL = "CANCEL";

        /**
         * Present cloud version is low and cannot support this operation.
         */
        public static final String UNSUPPORTED = "UNSUPPORTED";

        /**
         * Third party need to update token and pass up
         */
        public static final String TOKEN_INVALID = "TOKEN_INVALID";
    }

    public static class TunnelMethodCode {

        /**
         * query whether there is enough space
         */
        public static final int METHOD_CODE_QUERY_SPCACE_ENOUGH = 101;

    }

    /**
     * Bundle key to retrieve the message between module and cloud sdk
     */
    public static final String KEY_CLOUD_INFO_REQUEST = "key_cloud_info_request";
    public static final String KEY_CLOUD_INFO_RESULT = "key_cloud_info_result";
    public static final String KEY_CURRENT_PACKAGE_NAME = "key_current_package_name";

    public static final String TUNNEL_QUERY_SPACE_ENOUGH = "query_space_enough";

    public static class MessageId {

        public static final int CLOUD_GET_MODULE_SWITCH_STATE = 118001;

    }
}
