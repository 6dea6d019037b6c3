/*
 * Translates sync outcomes into short string tags, and those tags into integer result codes.
 * getSyncResultMsg reads a SyncResult's exception fields and picks a tag. getSyncResultCode turns
 * a tag into one of the RESULT_ constants, so chaining the two gives a code for a finished sync.
 * The class keeps no state, and both methods are static and only log besides computing their
 * result.
 */
package com.coloros.cloud.sdk;

import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.util.LogUtil2;

public class SyncResultHelper {
    private static final String TAG = "SyncResultHelper";

    /**
     * getSyncResultCode can return only codes 0 to 13; this class never produces the remaining
     * constants, and the values 22 and 24 are not defined.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;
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
    public static final int RESULT_SPEED_LIMIT = 17;
    public static final int RESULT_TEMPERATURE_HIGH = 18;
    public static final int RESULT_BATTERY_CONSUME_TOO_MUCH = 19;
    public static final int RESULT_RECOVERING_FROM_SERVER = 20;
    public static final int RESULT_RECOVERING_2_APP = 21;
    public static final int RESULT_TOP_SCREEN_FULL = 23;
    public static final int RESULT_LOW_BATTERY_CHARGING = 25;
    public static final int RESULT_BACKUP_META_DATA_SUCCESS = 26;
    public static final int RESULT_BACKUP_META_DATA_FAIL = 27;

    /**
     * Any unmatched input, including null and the tag "fail", falls through to RESULT_FAIL.
     * Putting the literal on the left of equals keeps a null type from throwing. Example:
     * "traffic_limit" yields 12.
     */
    public static int getSyncResultCode(String type) {
        LogUtil2.i(TAG, "getSyncResultCode " + type);
        int resultCode = RESULT_FAIL;

        if ("success".equals(type)) {
            resultCode = RESULT_SUCCESS;
        } else if ("cancel".equals(type)) {
            resultCode = RESULT_CANCEL;
        } else if ("server_error".equals(type)) {
            resultCode = RESULT_SERVER_ERROR;
        } else if ("network_no_connect".equals(type)) {
            resultCode = RESULT_NETWORK_NO_CONNECT;
        } else if ("network_error".equals(type)) {
            resultCode = RESULT_NETWORK_ERROR;
        } else if ("insufficient_space".equals(type)) {
            resultCode = RESULT_INSUFFICIENT_SPACE;
        } else if ("auth_error".equals(type)) {
            resultCode = RESULT_AUTH_ERROR;
        } else if ("permission_denied".equals(type)) {
            resultCode = RESULT_PERMISSION_DENIED;
        } else if ("power_saving_mode".equals(type)) {
            resultCode = RESULT_POWER_SAVING_MODE;
        } else if ("low_battery".equals(type)) {
            resultCode = RESULT_LOW_BATTERY;
        } else if ("local_insufficient_space".equals(type)) {
            resultCode = RESULT_LOCAL_INSUFFICIENT_SPACE;
        } else if ("traffic_limit".equals(type)) {
            resultCode = RESULT_TRAFFIC_LIMIT;
        } else if ("network_type_mismatch".equals(type)) {
            resultCode = RESULT_NETWORK_TYPE_MISMATCH;
        }
        LogUtil2.i(TAG, "getSyncResultMsg resultCode = " + resultCode);
        return resultCode;
    }

    /**
     * Returns null for a null result and "success" when the result is empty. Otherwise the tag
     * comes from the first nonzero exception field, checked network first, then server response,
     * then local, and later fields are ignored once one matches. If all three are zero but the
     * result is not empty, the default "fail" stays.
     */
    public static String getSyncResultMsg(SyncResult result) {
        if (result == null) {
            return null;
        }
        LogUtil2.i(TAG, "getSyncResultMsg " + result.toString());

        String errorMsgType = "fail";

        if (result.isEmpty()) {
            errorMsgType = "success";
        } else {
            // Example: networkException 8 gives "network_type_mismatch", which getSyncResultCode
            // maps to 13; any nonzero value other than 6 or 8 gives "network_error", which maps to
            // 5.
            if (result.networkException != 0) {
                switch (result.networkException) {
                    case 6:
                        errorMsgType = "network_no_connect";
                        break;
                    case 8:
                        errorMsgType = "network_type_mismatch";
                        break;
                    default:
                        errorMsgType = "network_error";
                        break;
                }
            } else if (result.serverRspException != 0) {
                // Only 22 and 3 get their own tags here; any other nonzero value becomes
                // "server_error", which maps to code 3.
                switch (result.serverRspException) {
                    case 22:
                        errorMsgType = "insufficient_space";
                        break;
                    case 3:
                        errorMsgType = "auth_error";
                        break;
                    default:
                        errorMsgType = "server_error";
                        break;
                }
            } else if (result.localException != 0) {
                // Local value 15 yields "cancel", which maps to code 2; unlisted values keep
                // "fail", which maps to RESULT_FAIL.
                switch (result.localException) {
                    case 21:
                        errorMsgType = "permission_denied";
                        break;
                    case 15:
                        errorMsgType = "cancel";
                        break;
                    case 17:
                        errorMsgType = "local_insufficient_space";
                        break;
                    default:
                        errorMsgType = "fail";
                        break;
                }
            }
        }
        LogUtil2.i(TAG, "getSyncResultMsg errorMsgType = " + errorMsgType);
        return errorMsgType;
    }
}
