/*
 * Intent constants shared between screens: a license action and a from-page extra, plus nested
 * groups for file operations (copy, move, choose path, upload, system share), for choosing files
 * to upload and for the web-view screen.
 */
package com.nearme.clouddisk.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IntentParams {
    public static final String ACTION_LICENSE = "cloud_action_license";
    public static final String FROM_PAGE = "from_page";

    /**
     * Request code 101 opens the operation screen; the 2xx result codes and the string keys carry
     * the outcome and the ids, navigation path, entities and upload URIs back and forth.
     */
    public interface OperateModule {
        int REQUEST_CODE_OPERATE_JUMP = 101;
        int RESULT_CODE_OPERATE_MOVE = 201;
        int RESULT_CODE_OPERATE_CHOOSE_PATH = 202;
        int RESULT_CODE_OPERATE_UPLOAD = 203;
        String KEY_INTENT_OPERATE_TYPE = "intent_operate_type";
        String KEY_MOVE_ORIGIN_PAGE_ID = "origin_page_id";
        /* 本次移动的所有文件id  */
        String KEY_MOVE_OPERATE_IDS = "operate_ids";
        String KEY_NAVIGATE_LIST = "navigate_list";
        String KEY_ENTITY_LIST = "key_entity_list";
        String KEY_UPLOAD_URI_LIST = "upload_uri_list";
        String KEY_OPERATE_RESULT = "key_operate_result";

        /**
         * Source-retained IntDef, so lint checks that an int used as an OperateType is one of
         * these values; nothing of it exists at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({OperateType.COPY, OperateType.MOVE, OperateType.CHOOSE_PATH, OperateType.UPLOAD,
                OperateType.SYSTEM_SHARE, OperateType.UNKNOW})
        @interface OperateType {
            int COPY = 0;
            int MOVE = 1;
            int CHOOSE_PATH = 2;
            int UPLOAD = 3;
            int SYSTEM_SHARE = 4;
            // UNKNOW is -1, outside the 0 to 4 range used by the named operations.
            int UNKNOW = -1;
        }
    }

    /**
     * Request code 103 and result code 204 differ from the operation module's codes, so a result
     * handler can tell the two flows apart by code alone.
     */
    public interface ChooseFileUpload {
        int REQUEST_CODE_CHOOSE_FILE = 103;
        /**选择文件上传，任务即返回*/
        int RESULT_CODE_CHOOSE_FILE = 204;
        String KEY_UPLOAD_TASK_NUM = "upload_task_num";
    }

    /**
     * Extra keys for launching the web-view screen with a URL, a header title and a set of class
     * names.
     */
    public interface WebViewModule {
        String EXTRA_URL = "extra_url";
        String EXTRA_HEAD_VIEW_TITLE = "extra_head_view_title";
        String EXTRA_METHOD_CLASS_NAMES = "method_class_names";
    }
}
