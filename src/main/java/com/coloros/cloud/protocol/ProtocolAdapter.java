/*
 * Defines one contract for cloud calls: a caller passes a Bundle to execute and gets back a
 * CloudResponse of any payload type, or a CloudException. The interface also holds a table of
 * integer operation codes and two string constants. As interface fields, all of these are
 * implicitly public static final, so they are compile-time constants shared by every implementer
 * and caller. Nothing here ties a given code to a given Bundle layout or response type.
 */
package com.coloros.cloud.protocol;

import android.os.Bundle;

import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.response.CloudResponse;

/**
 * Implementers supply only execute. Because the response is typed CloudResponse<?>, callers must
 * know the concrete payload type from context before casting.
 */
public interface ProtocolAdapter {

    /**
     * Codes run from 1 upward but are not contiguous: 20 has no constant, and nothing is declared
     * between 93 and 117 or between 124 and 212. Every value in the table is distinct. A new code
     * must be checked against the whole list, not just the last line.
     */
    int OPERATION_BACKUP = 1;
    int OPERATION_RECOVERY = 2;
    int OPERATION_RECOVERY_CONFIRM = 3;
    int OPERATION_FILE_UPLOAD = 4;
    int OPERATION_FILE_DOWNLOAD = 5;
    int OPERATION_AUTHORITY = 6;
    int OPERATION_CLOUD_DATA_MIGRATE = 7;
    int OPERATION_CLEAN_MIGRATE_HISTORY = 8;
    int OPERATION_SERVER_DATA_QUERY = 9;
    int OPERATION_APPLY_SPACE = 10;
    int OPERATION_CANCEL_SPACE = 11;
    int OPERATION_QUERY_SPACE = 12;
    int OPERATION_DIRECTORY_CONFIG = 13;
    int OPERATION_PAY_QUERY = 14;
    int OPERATION_PAY_PACKAGE_BUY = 15;
    int OPERATION_PAY_PACKAGE_MY = 16;
    int OPERATION_PAY_NOTIFY = 17;
    int OPERATION_PAY_DETAIL = 18;
    int OPERATION_PAY_UPDATE_SPACE = 19;
    int OPERATION_UPDATE_PACKAGE = 21;
    int OPERATION_ORDER_EXPIRE = 22;
    int OPERATION_PAY_FEATURE_PACKAGE = 23;
    int OPERATION_PAY_SIGN = 24;
    int OPERATION_TIMELINE_CONTACT_NUM = 25;
    int OPERATION_TIMELINE_CONTACT_HISTORY = 26;
    int OPERATION_TIMELINE_CONTACT_RECOVERY = 27;
    int OPERATION_GET_BACKUP_DEVICES = 28;
    int OPERATION_DELETE_BACKUP_DEVICES = 29;
    int OPERATION_RECOVERY_BACKUP_DEVICES = 30;
    int OPERATION_UPDATE_SCENE_OCR = 31;
    int OPERATION_UPDATE_DICT = 32;
    int OPERATION_GET_DICT_SECRET_KEY = 33;
    int OPERATION_CLUSTER_TRIGGER = 34;
    int OPERATION_CLUSTER_GET_RESULT = 35;
    int OPERATION_DEVICE_HAS_BACKUP_DATA = 36;
    int OPERATION_TOKEN_VALIDATE = 37;
    int OPERATION_GET_REAL_TIME_OCR = 38;
    int OPERATION_GET_FAMILY_SPACE = 39;
    int OPERATION_GET_DETAIL_SPACE = 40;
    int OPERATION_ADD_SPACE_FAMILY_GROUP = 41;
    int OPERATION_CREATE_SPACE_FAMILY_GROUP = 42;
    int OPERATION_RETREAT_SPACE_FAMILY_GROUP = 43;
    int OPERATION_GET_HOME_BANNER = 44;
    int OPERATION_GET_USER_CUR_ORDER_AUTO_STATUS = 45;
    int OPERATION_GET_USER_ROUTE = 46;
    int OPERATION_CREATE_SHARED_ALBUM = 47;
    int OPERATION_DELETE_SHARED_ALBUM = 48;
    int OPERATION_GET_ALL_SHARED_ALBUM = 49;
    /**
     * Named without the OPERATION_ prefix, but it sits in the same numbering as its neighbours and
     * must stay distinct from them.
     */
    int SHARED_ALBUM_DYNAMIC_NUMBER = 50;
    int OPERATION_CANCEL_INVITE = 51;
    int OPERATION_INVITE_GROUP_MEMBER = 52;
    int OPERATION_DELETE_INVALID_GROUP_MEMBER = 53;
    int OPERATION_REMOVE_GROUP_MEMBER = 54;
    int OPERATION_MEMBER_QUIT_GROUP = 55;
    int OPERATION_GET_CURRENT_GROUP_MEMBERS = 56;
    int OPERATION_GET_USER_BASIC_INFO = 57;
    int OPERATION_GET_USERS_DETAIL_INFO = 58;
    int OPERATION_GET_USERS_BASIC_INFO = 59;
    int OPERATION_INVITE_BATCH_MEMBERS = 60;
    int OPERATION_BATCH_INVITE_USERS = 61;
    int OPERATION_QUERY_SHARE_ALBUM_HAS_NEW = 62;
    int OPERATION_FIND_SHARE_INFOS = 63;
    int OPERATION_GET_SHARE_CALENDAR_INVITED_STATUS = 64;
    int OPERATION_GET_SHARE_CALENDAR_LOCAL_SSOID = 65;

    /**
     * Numbering continues from 65 despite the blank line, so this group shares the same value
     * space as the codes above.
     */
    int OPERATION_GET_PC_USER_ROUTE = 66;
    int OPERATION_GET_USERAGREEMENT = 67;
    int OPERATION_GET_PRIVACY = 68;
    int OPERATION_COMFIRM_INVITE = 69;
    int CLOUD_DISK_PULL_LIST = 70;
    int CLOUD_DISK_CREATE_DIR = 71;
    int CLOUD_DISK_RENAME_DIR = 72;
    int CLOUD_DISK_RENAME_FILE = 73;
    int CLOUD_DISK_MOVE_FILE_DIR = 74;
    int CLOUD_DISK_DELETE_FILE_DIR = 75;
    int CLOUD_DISK_RESTORE_LIST = 76;
    int CLOUD_DISK_RECOVERY_FILES = 77;
    int CLOUD_DISK_RESTORE_DELETE_FLIES = 78;
    int CLOUD_DISK_GET_ALL_ROUTE = 79;
    int CLOUD_DISK_GET_THUMB_SIGNATURE = 80;
    int CLOUD_DISK_GET_CLIENT_CONFIG = 81;
    int CLOUD_DISK_FILE_IS_EXIST = 82;
    int CLOUD_DISK_APPLY_SPACE = 83;
    int CLOUD_DISK_SET_USEINFO = 84;
    int CLOUD_DISK_SAVE_SRC_FILE_INFO = 85;
    int CLOUD_DISK_DOWNLOAD_DIR_INFO = 86;
    int CLOUD_DISK_DOWNLOAD_FILE_INFO = 87;
    int OPERATION_GET_PUSH_CONTENT = 88;
    int CLOUD_DISK_GET_SPACE_LEFT = 89;
    int RECALL_USER_UP_RESULT = 90;
    int RECALL_USER_GET_MODULE = 91;
    int SWITCH_EXCEPTION_UPLOAD = 92;
    int SWITCH_EXCEPTION_DOWNLOAD = 93;

    // Account Control Start
    int ACCOUNT_CONTROL_CHECK_MUTI_DEVICES = 117;
    int ACCOUNT_CONTROL_GET_DEVICES = 118;
    int ACCOUNT_CONTROL_CLOSE_DEVICE = 119;
    int ACCOUNT_CONTROL_CHECK_ACCOUNT = 120;
    int ACCOUNT_CONTROL_CONFIRM_CLOSE_SUCCESS = 121;
    // Account Control End
    
    int GET_ABTEST_INFO = 123;

    /**
     * Declared after 123 although its value is lower, so source order does not follow numeric
     * order.
     */
    int OPERATION_GET_HOME_POPUP_WINDOW = 122;
    int OPERATION_CALL_BACK_POPUP = 124;

    /**
     * Stands alone at 212, far above every other code.
     */
    int IMAGE_GLOBAL_ID_TO_FILE_ID = 212;

    /**
     * The string's value is identical to the constant's name.
     */
    String KEY_OPERATION = "KEY_OPERATION";

    /**
     * Also carries its own name as its value.
     */
    String KEY_CONTENT = "KEY_CONTENT";

    /**
     * Takes the Bundle named paramsOld as its only input. Failures surface as the checked
     * CloudException rather than as a null result from this signature.
     */
    CloudResponse<?> execute(Bundle paramsOld) throws CloudException;
}
