/*
 * Shared result codes, transfer codes, an action string and request error messages; each nested
 * interface numbers its own values.
 */
package com.nearme.clouddisk.util;

public interface CloudDiskConstants {
    /**
     * REPEAT and FAILED are both negative, so only SUCCESS is 0.
     */
    int SUCCESS = 0;
    int REPEAT = -2;
    int FAILED = -1;
    String MIME_TYPE = "text/plain";
    /**
     * 禁止使用移动数据网络
     */
    String ACTION_FORBID_MOBILE_DATA_NETWORK = "action_forbid_mobile_data_network";
    /**
     * Values here are separate from TransferStatusType: NET_ERROR is 7 here but 6 there.
     */
    interface TransferWarn {
        int SOURCE_FILE_NOT_EXIST = 0;
        int CLOUD_SPACE_INSUFFICIENT = 1;
        int FILE_NOT_EXIST = 2;
        int LOCAL_SPACE_INSUFFICIENT = 3;
        int OTHER_FAIL = 4;
        int APPLY_FAIL = 5;
        int MD5_IS_EMPTY = 6;
        int NET_ERROR = 7;
        int DOWNLOAD_FAILED = 8;
        int FILE_UP_LOAD_IS_EXIST_FAIL = 9;
        int SRC_SAVA_FAIL = 10;
        int WAIT_NET = 11;
        int WAIT_WIFI = 12;
        int SRC_SAVE_FAIL_STR = 13;
        int SRC_SAVE_FAIL_STR_ILLEGAL_NAME = 14;
        int SRC_SAVE_FAIL_STR_DUPLICATION_FILE_NAME = 15;
        int FILE_CHANGE = 16;
    }

    interface TransferStatusType {
        int WAIT_LOAD = 0;
        int DOWN_LOADING = 1;
        int UP_LOADING = 2;
        int PAUSE = 3;
        int LOAD_FAIL = 4;
        int SAVE_SRC_FILE = 5;
        int NET_ERROR = 6;
        int FILE_NOT_UPLOAD = 7;
        int PREPARE = 8;
        /**
         * No status uses 9.
         */
        int LOAD_FINISH = 10;
    }

    /**
     * Upload is 0 and download is 1.
     */
    interface TransferType {
        int TYPE_DOWNLOAD = 1;
        int TYPE_UPLOAD = 0;
    }

    interface NetRequestErrorMsg {
        String NET_MSG_REQUEST_PARAMS_ERROR = "params error";
        String NET_MSG_RESPONSE_IS_NULL = "response is null";
        String NET_MSG_EMPTY_DIR_ERROR = "empty dirs";
    }

    interface TransferServerError {
        int BLOCK_ERROR = 598;
    }
}
