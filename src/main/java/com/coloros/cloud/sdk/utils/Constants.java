/*
 * Groups the string and int constants used across the cloud sync SDK into nested holder classes:
 * keys and numeric method ids, sync mode and operation names, file-sync parameter names, recovery
 * data types and result messages. Nothing here holds state or runs code. Every member is a
 * compile-time constant, so callers that compare against these values depend on the exact strings
 * and numbers. Compile-time constants are inlined into the classes that use them, so a changed
 * value only takes effect in code recompiled against it.
 */
package com.coloros.cloud.sdk.utils;

/**
 * Constants.
 */
public class Constants {

    /**
     * A permission name in the dotted Android permission format; it is a plain string, so every
     * sender or receiver that matches on it must spell it exactly the same.
     */
    public static final String BROADCAST_OPPO_PERMISSION_COMPONENT_SAFE =
        "oppo.permission.OPPO_COMPONENT_SAFE";

    /**
     * 云服务包名.
     */
    public static final String OPPO_CLOUD_PACKAGE_NAME = "com.coloros.cloud";

    /**
     * Messager class constants.
     */
    public static final class MessagerConstants {

        /**
         * ASYNC is 0 and SYNC is 1; code that branches on these values relies on the two numbers
         * staying distinct.
         */
        public static final int ASYNC = 0;

        public static final int SYNC = 1;

        /********************************************* KEY值 ***********************************************/

        public static final String KEY_SYNC_TYPE = "key_sync_type";

        /**
         * The KEY_ strings are lowercase names that mostly repeat the constant name without its
         * prefix; both sides of an exchange must use the same string, so changing a value breaks
         * any lookup made with the old one.
         */
        public static final String KEY_HANDLE_MSG_RESULT = "handle_msg_result";

        public static final String KEY_HANDLE_MSG_RESULT_MSG = "handle_msg_result_msg";

        public static final String KEY_SYNC_MODULE_NAME = "sync_module_name";

        public static final String KEY_META_DATA_COUNT = "meta_data_count";

        public static final String KEY_NOT_SYNC_META_DATA_COUNT = "not_sync_meta_data_count";

        public static final String KEY_MAX_NUMBER = "max_number";

        public static final String KEY_MAX_SIZE = "max_size";

        public static final String KEY_MODULE_META_DATA_VERSION = "module_meta_data_version";

        public static final String KEY_DOWNLOAD_STATE = "download_state";

        public static final String KEY_UPLOAD_STATE = "upload_state";

        public static final String KEY_RECOVERY_PROCESS_DATA_TYPE = "recovery_process_data_type";

        public static final String KEY_OCR_RECOVERY_SERVER_RESULT_CODE = "ocr_recovery_server_result_code";

        public static final String KEY_SYNC_FILE_PARAMS = "sync_file_params";

        public static final String KEY_NEED_DELETE_DATA = "need_delete_data";

        public static final String KEY_STREAM_ONE_BATCH_UPLOAD_FILES = "stream_one_batch_upload_files";

        public static final String KEY_STREAM_ONE_BATCH_DOWNLOAD_FILES = "stream_one_batch_download_files";

        public static final String KEY_DICTIONARY_VERSION = "dictionary_version";

        public static final String KEY_SYNC_RESULT = "sync_result";

        /**
         * Server and client SDK versions sit under separate keys, so both values can be carried at
         * once without one replacing the other.
         */
        public static final String KEY_SERVER_OCR_SDK_VERSION = "server_ocr_sdk_version";

        public static final String KEY_CLIENT_OCR_SDK_VERSION = "client_ocr_sdk_version";

        public static final String KEY_HAS_DIRTY_DATA = "has_dirty_data";

        public static final String KEY_SERVER_SCENE_SDK_VERSION = "server_scene_sdk_version";

        public static final String KEY_CLIENT_SCENE_SDK_VERSION = "client_scene_sdk_version";

        public static final String KEY_SERVER_SCENE_OCR_VERSION = "server_scene_ocr_version";

        public static final String KEY_FILE_PATH = "file_path";

        public static final String KEY_ACCOUNT = "account";

        public static final String KEY_PACKAGE_VERSION = "package_version";

        public static final String KEY_SYNC_PROGRESS = "sync_progress";

        /**
         * Both action strings begin with the same text as OPPO_CLOUD_PACKAGE_NAME followed by
         * .action., the usual Android form for naming intent actions under a package.
         */
        public static final String ACTION_UPDATE_SCENE_OCR_DATA = "com.coloros.cloud.action.UPDATE_SCENE_OCR_DATA";

        public static final String ACTION_UPDATE_DICTIONARY_DATA = "com.coloros.cloud.action.UPDATE_DICTIONARY_DATA";

        /**
         * Method ids 0 to 26 run without gaps from BACKUP_START to GET_NOT_SYNC_META_DATA_COUNT;
         * each value must stay unique, because anything that dispatches on the number cannot tell
         * two equal ids apart.
         */
        public static final int METHOD_ID_BACKUP_START = 0;

        public static final int METHOD_ID_GET_ALL_DATA = 1;

        public static final int METHOD_ID_HAS_DIRTY_DATA = 2;

        public static final int METHOD_ID_GET_DIRTY_DATA = 3;

        public static final int METHOD_ID_PROCESS_BACKUP_RESULT = 4;

        public static final int METHOD_ID_BACKUP_END = 5;

        public static final int METHOD_ID_RECOVERY_START = 6;

        public static final int METHOD_ID_PROCESS_RECOVERY_DATA = 7;

        public static final int METHOD_ID_RECOVERY_END = 8;

        public static final int METHOD_ID_ACCOUNT_LOGIN = 9;

        public static final int METHOD_ID_ACCOUNT_LOGOUT = 10;

        public static final int METHOD_ID_SMALL_BINARY_SYNC_START = 11;

        public static final int METHOD_ID_GET_UPLOAD_DATA = 12;

        public static final int METHOD_ID_PROCESS_UPLOAD_RESULT = 13;

        public static final int METHOD_ID_GET_DOWNLOAD_REQUEST_DATA = 14;

        public static final int METHOD_ID_PROCESS_DOWNLOAD_RESULT = 15;

        public static final int METHOD_ID_SMALL_BINARY_SYNC_END = 16;

        public static final int METHOD_ID_GET_META_DATA_COUNT = 17;

        public static final int METHOD_ID_GET_META_DATA_VERSION = 18;

        public static final int METHOD_ID_OCR_RECOVERY_START = 19;

        public static final int METHOD_ID_OCR_RECOVERY_PROCESS_DATA = 20;

        public static final int METHOD_ID_OCR_RECOVERY_END = 21;

        public static final int METHOD_ID_DICT_UPDATE_START = 22;

        public static final int METHOD_ID_DICT_UPDATE_PROCESS_DATA = 23;

        public static final int METHOD_ID_DICT_UPDATE_END = 24;

        /**
         * CANCEL takes 25 inside the numbered run rather than a value of its own at the end, so a
         * new id takes the next free number instead of renumbering existing ones.
         */
        public static final int METHOD_ID_CANCEL = 25;

        public static final int METHOD_ID_GET_NOT_SYNC_META_DATA_COUNT = 26;

        /**
         * The file-transfer ids restart at 51 and run without gaps to 61, leaving 27 to 50
         * unassigned in this class; a new id must avoid every value already used in either range.
         */
        public static final int METHOD_ID_GET_UPLOAD_FILES = 51;

        public static final int METHOD_ID_ON_UPLOAD_PROGRESS = 52;

        public static final int METHOD_ID_ON_UPLOAD_RESULT = 53;

        public static final int METHOD_ID_ON_UPLOAD_RESULTS = 54;

        public static final int METHOD_ID_GET_DOWNLOAD_FILES = 55;

        public static final int METHOD_ID_ON_DOWNLOAD_PROGRESS = 56;

        public static final int METHOD_ID_ON_DOWNLOAD_RESULT = 57;

        public static final int METHOD_ID_ON_DOWNLOAD_RESULTS = 58;

        public static final int METHOD_ID_UPDATE_SYNC_STATE = 59;

        public static final int METHOD_ID_ON_FOREGROUND_DOWNLOAD_PROGRESS = 60;

        public static final int METHOD_ID_ON_FOREGROUND_DOWNLOAD_RESULT = 61;

    }

    /**
     * 同步模式类型定义.
     */
    public static class SyncType {

        /**
         * Full and incremental variants exist for both directions; the restore values say restore
         * while RECOVERY below says recovery, so code matching on text must use the exact string
         * rather than the direction it stands for.
         */
        public static final String BACKUP_FULL = "backup_full";

        public static final String BACKUP_INCR = "backup_incr";

        public static final String RESTORE_FULL = "restore_full";

        public static final String RESTORE_INCR = "restore_incr";

        /**
         * BACKUP and RECOVERY carry no full or incremental suffix and are different strings from
         * the four values above.
         */
        public static final String BACKUP = "backup";

        public static final String RECOVERY = "recovery";

    }

    /**
     * 同步操作类型定义.
     */
    public static class OperationType {

        /**
         * The first five values equal the leading word of the matching *_METADATA_URI keys in
         * FileProviderUtils, such as add and add_metadata_uri.
         */
        public static final String ADD = "add";

        public static final String UPDATE = "update";

        public static final String DELETE = "delete";

        public static final String SYNCDELETE = "syncdelete";

        public static final String OVERWRITE = "overwrite";

        /**
         * UPLOAD_FILE and DOWNLOAD_FILE hold upload and download, without the _FILE part of their
         * names, so string comparisons must use those short values.
         */
        public static final String UPLOAD_FILE = "upload";

        public static final String DOWNLOAD_FILE = "download";

    }

    /**
     * 文件同步参数类型定义.
     */
    public static class FileSyncConstants {

        /**
         * Parameter names for file sync: the content, its md5 and a file URL, all lowercase
         * strings.
         */
        public static final String CONTENT = "content";

        public static final String MD5 = "md5";

        public static final String FILE_URL = "file_url";
    }

    /**
     * 不同类型的恢复过程传回的数据类型定义.
     */
    public static class RecoveryProcessDataType {

        /**
         * Unlike the other holders, these values are uppercase and identical to their constant
         * names.
         */
        public static final String TYPE_DEFAULT = "TYPE_DEFAULT";

        public static final String TYPE_LOCAL = "TYPE_LOCAL";

        public static final String TYPE_REMOTE = "TYPE_REMOTE";

        public static final String TYPE_MERGE = "TYPE_MERGE";

    }


    /**
     * 同步结果类型定义。
     */
    public static class ResultMessage {
        /**
         * 联网成功
         */
        public static final String RESULT_SUCCESS = "success";

        /**
         * 联网失败
         */
        public static final String RESULT_FAIL = "fail";


        /**
         * 服务端内部错误
         */
        public static final String RESULT_SERVER_ERROR = "server_error";

        /**
         * 存储空间不足
         */
        public static final String RESULT_INSUFFICIENT_SPACE = "insufficient_space";

        /**
         * 本地存储空间不足
         */
        public static final String RESULT_LOCAL_INSUFFICIENT_SPACE = "local_insufficient_space";

        /**
         * 服务端无任何数据
         */
        public static final String RESULT_NO_ANY_DATA = "no_any_data";

        /**
         * 联网异常
         */
        public static final String RESULT_NETWORK_ERROR = "network_error";

        /**
         * 无可用网络
         */
        public static final String RESULT_NETWORK_NO_CONNECT = "network_no_connect";

        /**
         * 无修改
         */
        public static final String RESULT_UNMODIFIED = "unmodified";

        /**
         * 权限被拒绝
         */
        public static final String RESULT_PERMISSION_DENIED = "permission_denied";

        /**
         * 取消
         */
        public static final String RESULT_CANCEL = "cancel";

        /**
         * 低电量提示
         */
        public static final String RESULT_LOW_BATTERY = "low_battery";

        /**
         * 流量超限
         */
        public static final String RESULT_TRAFFIC_LIMIT = "traffic_limit";

        /**
         * 网络类型不符
         */
        public static final String RESULT_NETWORK_TYPE_MISMATCH = "network_type_mismatch";

        /**
         * Uses the same lowercase snake form as the other result strings and is a different value
         * from RESULT_PERMISSION_DENIED, so the two outcomes stay distinguishable.
         */
        public static final String RESULT_AUTH_ERROR = "auth_error";

        /**
         * 省电模式
         */
        public static final String RESULT_POWER_SAVING_MODE  = "power_saving_mode";

        /**
         * 忽略服务端结果
         */
        public static final String RESULT_IGNORE_SERVER_RESULT  = "ignore_server_result";

        /**
         * 清掉本地场景记录
         */
        public static final String RESULT_DROP_SCENE_HISTORY  = "drop_scene_history";

        /**
         * 清掉本地文本记录
         */
        public static final String RESULT_DROP_OCR_HISTORY  = "drop_ocr_history";

        /**
         * Like every result here it is compared as text, so its exact spelling matters to any code
         * that checks it.
         */
        public static final String RESULT_MODEL_UPGRADING = "model_upgrading";
    }
}
