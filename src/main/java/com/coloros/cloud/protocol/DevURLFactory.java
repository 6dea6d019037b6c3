/*
 * Turns a numeric operation code and a data-module name into a full request URL for the cloud
 * service, and hands out the base hosts for web, payment and shared-album pages. The host fields
 * on each instance start empty, and checkHost fills them lazily from the DNS result returned by
 * CloudDataModel.getDns. Each public method calls checkHost first when the field it needs is
 * empty, and get always calls it. get maps the module name to a path segment, an API version and a
 * host. A switch on the operation code then picks the endpoint path, and one of three buildUrl
 * overloads joins the pieces. Hosts for space, payment, OCR, clustering, config and feedback
 * endpoints are fixed constants, but get still returns an empty string for them until the DNS
 * hosts are known.
 */
package com.coloros.cloud.protocol;

import android.os.Looper;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.protocol.dns.GetDnsProtocol;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

/**
 * Keeps the resolved hosts on the instance and reuses them once all five are set.
 */
public class DevURLFactory implements URLFactory {
    private static final String TAG = "DevURLFactory";

    /**
     * Version segments that the four-argument buildUrl places after the module segment; get picks
     * one per module, e.g. v3 only for "calendar".
     */
    private static final String HTTP_VERSION_1 = "v1";

    private static final String HTTP_VERSION_2 = "v2";
    private static final String HTTP_VERSION_3 = "v3";

    /**
     * Fixed host for the configuration-version endpoint (case 13), independent of the DNS result.
     */
    private static final String DIRECTORY_CONFIG_HOST = "http://settings.staging.example:8002";
    private static final String ALBUM_CONFIG = "/v3/get_config_version";

    /**
     * Fixed host for the space query (case 12) and the route lookups (cases 46 and 66); applying
     * and cancelling space use HOST_NEW_SPACE instead.
     */
    private static final String SPACE_HOST = "http://quota.staging.example:8002";

    private static final String QUERY_SPACE = "/v1/mySpace";

    private static final String APPLY_SPACE = "/v1/applySpace";

    private static final String CANCEL_SPACE = "/v1/cancelApplySpace";

    private static final String PAY_PACKAGE_QUERY = "/v1/packageList.json";

    private static final String PAY_PACKAGE_BUY = "/v1/saveOrder.json";

    private static final String PAY_PACKAGE_MY = "/v1/orderList.json";

    private static final String PAY_PACKAGE_NOTIFY = "/v1/payNotify.json";

    private static final String PAY_PAY_SIGN = "/v1/isSigned.json";

    private static final String PAY_DETAIL = "/v1/payDetail";

    private static final String PAY_UPDATE_SPACE = "/v1/updateSpace";

    private static final String PAY_FEATURE_PACKAGE = "/v1/orderSelect.json";

    private static final String PAY_UPDATE_PACKAGE = "/v1/updateOrder.json";

    private static final String PAY_ORDER_EXPIRE = "/v1/orderExpire.json";

    /**
     * Paths appended under RECALL_HOST and RECALL_MODULE by cases 91 (GET_MODULE) and 90
     * (UP_RESULT).
     */
    private static final String GET_MODULE = "/ticket/validate";

    private static final String UP_RESULT = "/result/report";

    /**
     * Host and paths for album clustering; get switches to this host only for the "cluster"
     * module, and case 34 then builds HOST_ALBUM_CLUSTER + "/albumai" +
     * "/cluster_web/v1/req_cluster".
     */
    private static final String HOST_ALBUM_CLUSTER = "http://vision.staging.example:8002";
    private static final String ALBUM_CLUSTER_START = "/cluster_web/v1/req_cluster";
    private static final String ALBUM_CLUSTER_GET_RESULT = "/tag_web/v1/req_cluster_result";

    /**
     * Paths for sync, backup, recovery, authority and migration calls; they start with "/" because
     * buildUrl adds no separator before the command.
     */
    private static final String CHANGE_QUERY = "/v1/has_new_data";
    private static final String GET_PC_USER_ROOT = "/v1/getAllRoute";
    private static final String GET_USER_ROOT = "/v1/getRouteByUserId";
    private static final String BACKUP = "/backup.json";
    private static final String MANUAL_BACKUP = "/manual_backup.json";
    private static final String RECOVERY = "/recovery.json";
    private static final String RECOVERY_CONFIRM = "/confirm.json";
    private static final String AUTHORITY = "/v1/token_get_user.json";
    private static final String MIGRATE = "/v1/migrate_record";
    private static final String CLEAN_MIGRATE = "/v1/cleanup.json";

    /**
     * The two "/pub" paths are appended straight to HOST by cases 28 and 29, while the "/v2" ones
     * go under the module segment in cases 30 and 36.
     */
    private static final String GET_DEVICE_BACKUP_INFO = "/pub/v1/get_user_devices";
    private static final String RECOVERY_DEVICE_BACKUP_INFO = "/v2/recovery_by_device";
    private static final String DELETE_DEVICE_BACKUP_INFO = "/pub/v1/device_data_del";
    private static final String DEVICE_HAS_BACKUP_DATA = "/v2/has_backup_data";

    /**
     * Contact timeline endpoints for cases 25 to 27, always under HOST with the module segment,
     * e.g. HOST + "/contact/v2/timeline_count" when webModule is "contact".
     */
    private static final String TIMELINE_CONTACT_NUM = "/v2/timeline_count";
    private static final String TIMELINE_CONTACT_HISTORY = "/v2/timeline_list";
    private static final String TIMELINE_CONTACT_RECOVERY = "/v2/timeline_recovery";

    /**
     * Cases 4 and 5 put these paths under a fixed "file" segment on the module's host; case 212
     * appends the thumbnail check straight to the host.
     */
    private static final String FILE_UPLOAD = "/file_upload";
    private static final String FILE_DOWNLOAD = "/file_download";
    private static final String IMAGE_GLOBAL_ID_TO_FILE_ID = "/relay/file/thumbnailExist";

    private static final String DEVICE_TOKEN_VALIDATE = "/pub/v1/token_validate.json";

    /**
     * For the "album" and "album_share" modules, cases 1 and 2 use these paths in place of BACKUP
     * and RECOVERY.
     */
    private static final String ALBUM_RECOVERY = "/recovery";
    private static final String ALBUM_BACKUP = "/backup";
    private static final String ALBUM_CHANGE_QUERY = "/v1/has_new";
    private static final String QUERY_SHARE_ALBUM_HAS_NEW = "/has_new";
    private static final String QUERY_FIND_SHARE_INFOS = "/find_share_infos";

    /**
     * Cloud-disk command paths, placed after host/module/version by most cases from 70 to 87.
     */
    private static final String CLOUD_DISK_GET_LIST = "/list";
    private static final String CLOUD_DISK_APPLY_SPACE = "/applySpace";
    private static final String CLOUD_DISK_MOVE_FILE_DIR = "/shift";
    private static final String CLOUD_DISK_SET_USEINFO_DIR = "/portal/getAccountDetail";
    private static final String CLOUD_DISK_DELETE_FILE_DIR = "/delete";
    private static final String CLOUD_DISK_CREATE_DIR = "/saveDir";
    private static final String CLOUD_DISK_RENAME_FILE = "/updateFileName";
    private static final String CLOUD_DISK_RENAME_DIR = "/updateDirName";
    private static final String CLOUD_DISK_RESTORE_LIST_DIR = "/gcList";
    private static final String CLOUD_DISK_RECOVERY_FILES_DIR = "/recoveryGC";
    private static final String CLOUD_DISK_DELETE_FLIES_DIR = "/deleteGC";
    private static final String CLOUD_DISK_SAVE_SRC_FILE_INFO_DIR = "/saveItemInfo";
    private static final String CLOUD_DISK_GET_CLIENT_CONFIG = "/clientConfig";
    private static final String CLOUD_DISK_DOWNLOAD_FILE_INFO_DIR = "/downloadFile";
    private static final String CLOUD_DISK_DOWNLOAD_DIR_INFO_DIR = "/downloadDir";
    private static final String CLOUD_DISK_FILE_IS_EXIST = "/fileIsExist";
    private static final String CLOUD_DISK_GET_SPACE_LEFT = "/mySpaceContainApply";

    /**
     * Family-space paths carry their own full prefix; cases 39 to 43 append them directly to
     * HOST_NEW_SPACE.
     */
    private static final String CREATE_SPACE_FAMILY_GROUP = "/newspace/v1/share/createGroup";
    private static final String RETREAT_SPACE_FAMILY_GROUP = "/newspace/v1/share/memberRetreatShareGroup";
    private static final String ADD_SPACE_FAMILY_GROUP = "/newspace/v1/share/memberAddSpaceShareGroup";
    private static final String GET_DETAIL_SPACE = "/newspace/v1/statistic/getUsedSpaceModule";
    private static final String GET_FAMILY_SPACE = "/newspace/v1/share/getUserStatusUrl";

    /**
     * Cases 79 and 80 also append these directly to HOST_NEW_SPACE, with no module or version
     * segment.
     */
    private static final String CLOUD_DISK_GET_ALL_ROUTE = "/space/v1/getAllRoute";
    private static final String CLOUD_DISK_GET_THUMB_SIGNATURE = "/security/v1/signature/mediaThumb";

    /**
     * Cases 117 to 121 build device-management URLs as HOST + "/valve-sync/v1" + path, whatever
     * module was passed.
     */
    private static final String IS_MULTI_DEVICES_USER = "/t1/cloud-multi-devices-user";
    private static final String GET_ACTIVE_DEVICES = "/t2/get-active-devices";
    private static final String CLOSE_INACTIVE_DEVICES = "/t2/close-inactive-devices";
    private static final String GET_USER_STATUS = "/t2/get-user-status";
    private static final String DEVICE_CLOSE_RESULT = "/t2/device-close-result";

    //scene ocr
    private static final String GET_REAL_TIME_OCR = "/sceneocr/scan-web/v1/ocr_recognize";

    //get scene ocr updated module and get ocr secretkey
    private static final String UPDATE_SCENE_OCR = "/receive_web/v1/results/get";
    private static final String UPDATE_DICTIONARY = "/dict_web/v1/dict/get";
    private static final String UPDATE_DICTIONARY_SECRET_KEY = "/dict_web/v1/security/get_secretkey";

    /**
     * Fixed hosts for OCR, new-space, payment and package requests; get uses them regardless of
     * webModule.
     */
    private static final String HOST_SCENE_OCR = "http://textscan.staging.example:8002";
    private static final String HOST_NEW_SPACE = "http://storage.staging.example:8002";
    private static final String HOST_PAY = "http://billing.staging.example:8002";
    private static final String HOST_PACKAGE = "http://plans.staging.example:8002";

    /**
     * Host and segment for cases 90 and 91, which produce RECALL_HOST + "/recall" + the path.
     */
    private static final String RECALL_HOST = "http://feedback.qa.example";
    private static final String RECALL_MODULE = "recall";

    private static final String GET_USER_CUR_ORDER_AUTO_STATUS = "/pay/order/v2/userCurOrderAutoStatus";

    private static final String GET_HOME_BANNER = "/banner/getHomeBanners";

    private static final String GET_PUSH_CONTENT = "/pushTemplate/getPushContent";

    /**
     * Static pages that getWebUrl appends to HOST_WEB for codes 67 and 68.
     */
    private static final String GET_USER_AGREEMENT = "/useragreement.html";
    private static final String GET_PRIVACY = "/privacystatement.html";

    /**
     * Shared-album group paths. Cases 47 to 49 use HOST_SHARE_ALBUM with a fixed "v1"; the others
     * use the module's host and version under "album-share-group".
     */
    private static final String GET_CREATE_SHARED_ALBUM = "/createShareGroup";
    private static final String GET_DELETE_SHARED_ALBUM = "/deleteShareGroup";
    private static final String GET_ALL_SHARED_ALBUM = "/findUserGroups"; //取每个用户的所有共享相册
    private static final String GET_USERS_BASIC_INFO = "/users/basic-info"; //获取账号信息列表
    private static final String GET_USER_BASIC_INFO = "/basic-info"; //获取当前账号信息

    private static final String GET_USERS_DETAIL_INFO = "/users/detail-info"; //按名称搜索账号信息
    private static final String GET_BATCH_INVITE_USERS = "/batchInviteUsers"; // 群建发起邀请
    private static final String GET_INVITE_BATCH_MEMBERS = "/inviteBatchMembers"; // 通过邀请码的邀请方式
    private static final String GET_CANCEL_INVITE = "/cancelInvite"; // 取消邀请操作
    private static final String GET_SHARE_CONFIRM_INVITE = "/confirmInvitePush"; //通知受邀者邀请已处理
    private static final String GET_INVITE_GROUP_MEMBER = "/inviteGroupMember"; // 发起邀请
    private static final String GET_DELETE_INVALID_GROUP_MEMBER = "/deleteInvalidIGroupMember"; // 发起邀请(删除无效账号)
    private static final String GET_REMOVE_GROUP_MEMBER = "/removeGroupMember"; // 管理员拉出成员操作
    private static final String GET_MEMBER_QUIT_GROUP = "/memberQuitGroup"; // 成员退出群组操作
    private static final String GET_CURRENT_GROUP_MEMBERS = "/getGroupMember"; // 获取当前共享群组成员
    private static final String GET_SHARED_ALBUM_DYNAMIC_NUMBER = "/album/v1/dynamics/unread-number/to-user"; //  获取用户未读动态数
    private static final String SHARED_ALBUM_DYNAMIC_HOST = "http://activity.staging.example:8002";

    /**
     * Resolved hosts, empty until checkHost copies them from the DNS result; get builds no URL
     * while HOST or HOST_ALBUM is still empty.
     */
    private String HOST = "";
    private String HOST_ALBUM = "";
    private String HOST_WEB_PAY_URL = "";
    private String HOST_WEB = "";
    private String HOST_SHARE_ALBUM = "";

    /**
     * Returns the URL for operation code urlType within webModule. It returns "" while the main
     * hosts are unresolved, and null when a needed part such as the module segment or a host is
     * empty. An unknown code throws UnsupportedOperationException. Only case 1 reads flag. The
     * call may block on a DNS fetch, and it throws on the main thread once the license or network
     * statement has been shown.
     */
    @Override
    public String get(int urlType, int flag, String webModule) {
        LogUtil2.debug(TAG, "operation is " + urlType + ", type is " + webModule);

        // If the user has seen neither the license nor the network statement, checkHost makes no
        // lookup, so this call returns "" when nothing is cached.
        checkHost();

        String url;
        // Both main hosts must be known; URLs for fixed-host cases such as payment are also
        // withheld until then.
        if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(HOST_ALBUM)) {
            return "";
        }

        // Defaults to HOST. An unlisted webModule keeps an empty module and gets v2 in the final
        // else, so any case that puts module into the URL returns null for it, e.g. get(6, 0,
        // "other").
        String host = HOST;
        String module = "";
        String version;

        // Maps the client module name to its server segment, version and host. Most modules share
        // HOST and v2. "album", "news", "wifi", "record" and "app_layout" move to HOST_ALBUM,
        // "album_share" to HOST_SHARE_ALBUM, and "cluster" to the fixed clustering host.
        if ("note".equals(webModule)) {
            module = "note";
            version = HTTP_VERSION_2;
        } else if ("contact".equals(webModule)) {
            module = "contact";
            version = HTTP_VERSION_2;
        } else if ("calllogs".equals(webModule)) {
            module = "call";
            version = HTTP_VERSION_2;
        } else if ("setting".equals(webModule)) {
            module = "setting";
            version = HTTP_VERSION_2;
        } else if ("album".equals(webModule)) {
            module = "sync";
            // Album backups (code 1) use v2 and every other album call uses v1, so get(1, 0,
            // "album") gives HOST_ALBUM + "/sync/v2/backup" while get(2, 0, "album") gives
            // HOST_ALBUM + "/sync/v1/recovery".
            version = 1 == urlType ? HTTP_VERSION_2 : HTTP_VERSION_1;
            host = HOST_ALBUM;
        } else if ("bookmark".equals(webModule)) {
            module = "bookmark";
            version = HTTP_VERSION_2;
        } else if ("sms".equals(webModule)) {
            module = "sms";
            version = HTTP_VERSION_2;
        } else if ("authority".equals(webModule)) {
            module = "pub";
            version = HTTP_VERSION_2;
        } else if ("calendar".equals(webModule)) {
            module = "calendar";
            version = HTTP_VERSION_3;
        } else if ("cluster".equals(webModule)) {
            host = HOST_ALBUM_CLUSTER;
            module = "albumai";
            version = HTTP_VERSION_2;
        } else if ("news".equals(webModule)) {
            module = "news";
            version = HTTP_VERSION_1;
            host = HOST_ALBUM;
        } else if ("wifi".equals(webModule)) {
            module = "wifi";
            version = HTTP_VERSION_1;
            host = HOST_ALBUM;
        } else if ("record".equals(webModule)) {
            module = "record";
            version = HTTP_VERSION_1;
            host = HOST_ALBUM;
        } else if ("album_share".equals(webModule)) {
            module = "share";
            version = HTTP_VERSION_1;
            // The early return does not check HOST_SHARE_ALBUM, so if the DNS result left it
            // empty, every buildUrl on this host returns null.
            host = HOST_SHARE_ALBUM;
        } else if ("app_layout".equals(webModule)) {
            module = "app_layout";
            version = HTTP_VERSION_2;
            host = HOST_ALBUM;
        } else if ("cloud_disk".equals(webModule)) {
            module = "drive";
            version = HTTP_VERSION_1;
        } else {
            version = HTTP_VERSION_2;
        }
        // Each case picks a host, a segment and a path. Several cases use HOST or a fixed host
        // directly and ignore the host chosen above; the rest use the local host and follow the
        // module.
        switch (urlType) {
        //===========================上传下载相关====================================================//
            case 4:
                // Upload and download always use the "file" segment on the module's host, e.g.
                // HOST_ALBUM + "/file/file_upload" for "album".
                url = buildUrl(host, "file", FILE_UPLOAD);
                break;

            case 212:
                url = buildUrl(host, IMAGE_GLOBAL_ID_TO_FILE_ID);
                break;

            case 5:
                url = buildUrl(host, "file", FILE_DOWNLOAD);
                break;

        //=======================================================================//

            case 6:
                // For "authority" this gives HOST + "/pub/v1/token_get_user.json".
                url = buildUrl(host, module, AUTHORITY);
                break;

        //========================================迁移==========================================//

            case 7:
                url = buildUrl(host, "migrate", MIGRATE);
                break;

            case 8:
                url = buildUrl(host, "migrate", CLEAN_MIGRATE);
                break;

        //===========================================有无数据========================================//
            case 9:
                // If RuntimeEnvironment.isSyncableModule accepts the module, the query uses its
                // own segment, e.g. HOST + "/note/v1/has_new" for "note". All other modules share
                // HOST + "/pub/v1/has_new_data".
                if (RuntimeEnvironment.isSyncableModule(webModule)) {
                    url = buildUrl(host, module, ALBUM_CHANGE_QUERY);
                } else {
                    url = buildUrl(host, "pub", CHANGE_QUERY);
                }
                break;

            case 66:
                // Route lookup on the fixed space host: SPACE_HOST + "/space/v1/getAllRoute".
                url = buildUrl(SPACE_HOST, "space", GET_PC_USER_ROOT);
                break;

        //=================================备份恢复===============================================//
            case 1:
                // Album modules use the shorter "/backup" path, e.g. "album_share" gives
                // HOST_SHARE_ALBUM + "/share/v1/backup".
                if ("album".equals(webModule) || "album_share".equals(webModule)) {
                    url = buildUrl(host, module, version, ALBUM_BACKUP);
                } else {
                    // 131072 marks a backup started by the user
                    if (flag == 131072) {
                        // get(1, 131072, "note") gives HOST + "/note/v2/manual_backup.json"; any
                        // other flag, including 0, gives HOST + "/note/v2/backup.json".
                        url = buildUrl(host, module, version, MANUAL_BACKUP);
                    } else {
                        url = buildUrl(host, module, version, BACKUP);
                    }
                }
                break;

            case 2:
                if ("album".equals(webModule) || "album_share".equals(webModule)) {
                    url = buildUrl(host, module, version, ALBUM_RECOVERY);
                } else {
                    url = buildUrl(host, module, version, RECOVERY);
                }
                break;

            // Confirmation uses the module's own segment and version, so "album" gets HOST_ALBUM +
            // "/sync/v1/confirm.json".
            case 3:
                url = buildUrl(host, module, version, RECOVERY_CONFIRM);
                break;

            // Uses HOST even for modules whose host was switched above, e.g. "album" gives HOST +
            // "/sync/v2/has_backup_data".
            case 36:
                url = buildUrl(HOST, module, DEVICE_HAS_BACKUP_DATA);
                break;

            case 28:
                // Plain concatenation with no empty check; the early return already ensures HOST
                // is non-empty, so this yields HOST + "/pub/v1/get_user_devices".
                url = HOST + GET_DEVICE_BACKUP_INFO;
                break;

            case 30:
                url = buildUrl(host, module, RECOVERY_DEVICE_BACKUP_INFO);
                break;

            case 29:
                url = HOST + DELETE_DEVICE_BACKUP_INFO;
                break;

            case 25:
                url = buildUrl(HOST, module, TIMELINE_CONTACT_NUM);
                break;

            case 26:
                url = buildUrl(HOST, module, TIMELINE_CONTACT_HISTORY);
                break;

            case 27:
                url = buildUrl(HOST, module, TIMELINE_CONTACT_RECOVERY);
                break;

            //=======================================配置表====================================================//
            case 13:
                // The config lookup ignores webModule and gives the fixed host plus
                // "/config/v3/get_config_version".
                url = buildUrl(DIRECTORY_CONFIG_HOST, "config", ALBUM_CONFIG);
                break;

            //=======================================public接口==================================================//
            case 37:
                url = HOST + DEVICE_TOKEN_VALIDATE;
                break;

            //=======================================相册聚类结果==================================================//
            case 34:
                url = buildUrl(host, module, ALBUM_CLUSTER_START);
                break;

            case 35:
                url = buildUrl(host, module, ALBUM_CLUSTER_GET_RESULT);
                break;
        case 38:
            // The OCR path already carries its "/sceneocr" prefix, so it is appended directly;
            // cases 31 to 33 add the "sceneocr" segment themselves.
            url = buildUrl(HOST_SCENE_OCR, GET_REAL_TIME_OCR);
            break;
        case 31:
            url = buildUrl(HOST_SCENE_OCR, "sceneocr", UPDATE_SCENE_OCR);
            break;
        case 32:
            url = buildUrl(HOST_SCENE_OCR, "sceneocr", UPDATE_DICTIONARY);
            break;
        case 33:
            url = buildUrl(HOST_SCENE_OCR, "sceneocr", UPDATE_DICTIONARY_SECRET_KEY);
            break;
        case 10:
            url = buildUrl(HOST_NEW_SPACE, "space", APPLY_SPACE);
            break;
        case 11:
            url = buildUrl(HOST_NEW_SPACE, "space", CANCEL_SPACE);
            break;
        case 12:
            url = buildUrl(SPACE_HOST, "space", QUERY_SPACE);
            break;
        case 46:
            url = buildUrl(SPACE_HOST, "space", GET_USER_ROOT);
            break;
        case 117:
            // buildUrl puts the segment before the version, giving HOST +
            // "/valve-sync/v1/t1/cloud-multi-devices-user".
            url = buildUrl(HOST, "valve-sync", HTTP_VERSION_1, IS_MULTI_DEVICES_USER);
            break;
        case 119:
            url = buildUrl(HOST, "valve-sync", HTTP_VERSION_1, CLOSE_INACTIVE_DEVICES);
            break;
        case 120:
            url = buildUrl(HOST, "valve-sync", HTTP_VERSION_1, GET_USER_STATUS);
            break;
        case 118:
            url = buildUrl(HOST, "valve-sync", HTTP_VERSION_1, GET_ACTIVE_DEVICES);
            break;
        case 121:
            url = buildUrl(HOST, "valve-sync", HTTP_VERSION_1, DEVICE_CLOSE_RESULT);
            break;
        case 14:
            // Package and payment URLs put the segment before the path, e.g. case 15 gives
            // HOST_PAY + "/pay/order/v1/saveOrder.json".
            url = buildUrl(HOST_PACKAGE, "package", "/v1/packageList.json");
            break;
        case 21:
            url = buildUrl(HOST_PAY, "pay/order", "/v1/updateOrder.json");
            break;
        case 16:
            url = buildUrl(HOST_PAY, "pay/order", "/v1/orderList.json");
            break;
        case 17:
            url = buildUrl(HOST_PAY, "pay", "/v1/payNotify.json");
            break;
        case 18:
            url = buildUrl(HOST_PAY, "pay", "/v1/payDetail");
            break;
        case 15:
            url = buildUrl(HOST_PAY, "pay/order", "/v1/saveOrder.json");
            break;
        case 19:
            url = buildUrl(HOST_PAY, "pay/order", "/v1/updateSpace");
            break;
        case 22:
            url = buildUrl(HOST_PAY, "pay/order", "/v1/orderExpire.json");
            break;
        case 23:
            url = buildUrl(HOST_PAY, "pay/order", "/v1/orderSelect.json");
            break;
        case 24:
            url = buildUrl(HOST_PAY, "pay/order", "/v1/isSigned.json");
            break;
        case 45:
            // The auto-renew status path carries its full prefix and is appended directly to
            // HOST_PAY.
            url = buildUrl(HOST_PAY, GET_USER_CUR_ORDER_AUTO_STATUS);
            break;

        case 57:
            // For "album_share" this gives HOST_SHARE_ALBUM +
            // "/album-share-group/account-api/v1/basic-info"; any other module uses its own host
            // and version.
            url = buildUrl(host, "album-share-group/account-api", version, GET_USER_BASIC_INFO);
            break;
        case 58:
            url = buildUrl(host, "album-share-group/account-api", version, GET_USERS_DETAIL_INFO);
            break;
        case 59:
            url = buildUrl(host, "album-share-group/account-api", version, GET_USERS_BASIC_INFO);
            break;
        case 60:
            // Invitation calls sit under "album-share-group" with the module's version, e.g.
            // HOST_SHARE_ALBUM + "/album-share-group/v1/inviteBatchMembers" for "album_share".
            url = buildUrl(host, "album-share-group", version, GET_INVITE_BATCH_MEMBERS);
            break;
        case 61:
            url = buildUrl(host, "album-share-group", version, GET_BATCH_INVITE_USERS);
            break;
        case 62:
            // Share-update queries use the module segment, so "album_share" yields
            // HOST_SHARE_ALBUM + "/share/v1/has_new".
            url = buildUrl(host, module, version, QUERY_SHARE_ALBUM_HAS_NEW);
            break;
        case 63:
            url = buildUrl(host, module, version, QUERY_FIND_SHARE_INFOS);
            break;
        case 47:
            // Group creation, deletion and listing always go to HOST_SHARE_ALBUM with version
            // "v1", whatever webModule was passed.
            url = buildUrl(HOST_SHARE_ALBUM, "album-share-group", "v1", GET_CREATE_SHARED_ALBUM);
            break;
        case 48:
            url = buildUrl(HOST_SHARE_ALBUM, "album-share-group", "v1", GET_DELETE_SHARED_ALBUM);
            break;
        case 49:
            url = buildUrl(HOST_SHARE_ALBUM, "album-share-group", "v1", GET_ALL_SHARED_ALBUM);
            break;
        case 51:
            url = buildUrl(host, "album-share-group", version, GET_CANCEL_INVITE);
            break;
        case 52:
            url = buildUrl(host, "album-share-group", version, GET_INVITE_GROUP_MEMBER);
            break;
        case 53:
            url = buildUrl(host, "album-share-group", version, GET_DELETE_INVALID_GROUP_MEMBER);
            break;
        case 54:
            url = buildUrl(host, "album-share-group", version, GET_REMOVE_GROUP_MEMBER);
            break;
        case 55:
            url = buildUrl(host, "album-share-group", version, GET_MEMBER_QUIT_GROUP);
            break;
        case 56:
            url = buildUrl(host, "album-share-group", version, GET_CURRENT_GROUP_MEMBERS);
            break;
        case 69:
            url = buildUrl(host, "album-share-group", version, GET_SHARE_CONFIRM_INVITE);
            break;
        case 50:
            // The unread-count path is appended straight to its own fixed host.
            url = buildUrl(SHARED_ALBUM_DYNAMIC_HOST, GET_SHARED_ALBUM_DYNAMIC_NUMBER);
            break;
        case 91:
            url = buildUrl(RECALL_HOST, RECALL_MODULE, GET_MODULE);
            break;
        case 90:
            url = buildUrl(RECALL_HOST, RECALL_MODULE, UP_RESULT);
            break;
        case 44:
            // The banner path is appended directly to HOST with no module or version.
            url = buildUrl(HOST, GET_HOME_BANNER);
            break;
        case 39:
            url = buildUrl(HOST_NEW_SPACE, GET_FAMILY_SPACE);
            break;
        case 40:
            url = buildUrl(HOST_NEW_SPACE, GET_DETAIL_SPACE);
            break;
        case 41:
            url = buildUrl(HOST_NEW_SPACE, ADD_SPACE_FAMILY_GROUP);
            break;
        case 42:
            url = buildUrl(HOST_NEW_SPACE, CREATE_SPACE_FAMILY_GROUP);
            break;
        case 43:
            url = buildUrl(HOST_NEW_SPACE, RETREAT_SPACE_FAMILY_GROUP);
            break;
        case 80:
            url = buildUrl(HOST_NEW_SPACE, CLOUD_DISK_GET_THUMB_SIGNATURE);
            break;
        case 79:
            url = buildUrl(HOST_NEW_SPACE, CLOUD_DISK_GET_ALL_ROUTE);
            break;
        case 81:
            // Most cloud-disk cases follow host/module/version/command, so "cloud_disk" gives e.g.
            // HOST + "/drive/v1/clientConfig".
            url = buildUrl(host, module, version, CLOUD_DISK_GET_CLIENT_CONFIG);
            break;
        case 82:
            url = buildUrl(host, module, version, CLOUD_DISK_FILE_IS_EXIST);
            break;
        case 86:
            url = buildUrl(host, module, version, CLOUD_DISK_DOWNLOAD_DIR_INFO_DIR);
            break;
        case 87:
            url = buildUrl(host, module, version, CLOUD_DISK_DOWNLOAD_FILE_INFO_DIR);
            break;
        case 85:
            url = buildUrl(host, module, version, CLOUD_DISK_SAVE_SRC_FILE_INFO_DIR);
            break;
        case 84:
            // Account detail uses the module's host with no module or version segment, e.g. HOST +
            // "/portal/getAccountDetail" for "cloud_disk".
            url = buildUrl(host, CLOUD_DISK_SET_USEINFO_DIR);
            break;
        case 78:
            url = buildUrl(host, module, version, CLOUD_DISK_DELETE_FLIES_DIR);
            break;
        case 77:
            url = buildUrl(host, module, version, CLOUD_DISK_RECOVERY_FILES_DIR);
            break;
        case 76:
            url = buildUrl(host, module, version, CLOUD_DISK_RESTORE_LIST_DIR);
            break;
        case 75:
            url = buildUrl(host, module, version, CLOUD_DISK_DELETE_FILE_DIR);
            break;
        case 89:
            // Cloud-disk space calls go to HOST_ALBUM under "space" with the module's version,
            // e.g. HOST_ALBUM + "/space/v1/mySpaceContainApply" for "cloud_disk".
            url = buildUrl(HOST_ALBUM, "space", version, CLOUD_DISK_GET_SPACE_LEFT);
            break;
        case 72:
            url = buildUrl(host, module, version, CLOUD_DISK_RENAME_DIR);
            break;
        case 73:
            url = buildUrl(host, module, version, CLOUD_DISK_RENAME_FILE);
            break;
        case 74:
            url = buildUrl(host, module, version, CLOUD_DISK_MOVE_FILE_DIR);
            break;
        case 71:
            url = buildUrl(host, module, version, CLOUD_DISK_CREATE_DIR);
            break;
        case 83:
            url = buildUrl(HOST_ALBUM, "space", version, CLOUD_DISK_APPLY_SPACE);
            break;
        case 70:
            url = buildUrl(host, module, version, CLOUD_DISK_GET_LIST);
            break;
        case 88:
            // Push content always uses segment "push" and version "v2" on the module's host, e.g.
            // HOST + "/push/v2/pushTemplate/getPushContent".
            url = buildUrl(host, "push", "v2", GET_PUSH_CONTENT);
            break;
        default:
            // Every code not handled above ends here, including 67 and 68, which only getWebUrl
            // handles.
            throw new UnsupportedOperationException("no this operation.");
        }
        return url;
    }

    /**
     * Joins host + "/" + second argument + "/" + third argument + cmd, in call order. get passes
     * the module segment second and the version third, so ("h", "note", "v2", "/x") gives
     * "h/note/v2/x". Any empty part makes the result null.
     */
    private static String buildUrl(String host, String version, String module, String cmd) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(version) || TextUtils.isEmpty(module)
                || TextUtils.isEmpty(cmd)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(host).append("/").append(version).append("/").append(module).append(cmd);
        return sb.toString();
    }

    /**
     * Gives host + "/" + module + cmd with no slash before cmd, so cmd must start with "/"; null
     * if any part is empty.
     */
    private static String buildUrl(String host, String module, String cmd) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(module) || TextUtils.isEmpty(cmd)) {
            return null;
        }
        return host + "/" + module + cmd;
    }

    /**
     * Appends uri to host unchanged; null if either is empty.
     */
    private static String buildUrl(String host, String uri) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(uri)) {
            return null;
        }
        return host + uri;
    }

    /**
     * Fills the five host fields from the DNS result when any of them is empty, but only after the
     * license or network statement has been shown.
     */
    private void checkHost() {
        // Before either statement has been shown, no lookup is made and the fields stay as they
        // are.
        if (!PersistPrefUtils.isLicenseShown(CloudApplication.appContext) && !PersistPrefUtils.isNetworkStatementShown(CloudApplication.appContext)) {
            LogUtil2.info(TAG, "checkHost.      return");
            return;
        }
        LogUtil2.debug(TAG, "checkHost.");
        // This check runs whenever a statement has been shown, even if every host is cached, so
        // get must be called off the main thread. The getters below reach it only when their field
        // is empty.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("cannot running in main thread.");
        }
        if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(HOST_ALBUM) || TextUtils.isEmpty(HOST_WEB_PAY_URL) || TextUtils.isEmpty(HOST_WEB)
                || TextUtils.isEmpty(HOST_SHARE_ALBUM)) {
            GetDnsProtocol.GetDnsResult dns = CloudDataModel.getDns();
            // The result is used only if it has both the main and the album host; otherwise
            // nothing changes and callers see empty fields.
            if (dns == null || TextUtils.isEmpty(dns.mOcloudDNS) || TextUtils.isEmpty(dns.mAlbumDNS)) {
                return;
            }
            // All five fields are overwritten together. The pay, web and share-album values are
            // not checked, so if any of them comes back empty, the next checkHost fetches again
            // and replaces all five.
            HOST = dns.mOcloudDNS;
            HOST_ALBUM = dns.mAlbumDNS;
            HOST_WEB_PAY_URL = dns.mPayUrlDNS;
            HOST_WEB = dns.mWebDNS;
            HOST_SHARE_ALBUM = dns.mShareAlbumDNS;
        }
    }

    /**
     * Returns HOST, resolving it first when empty; gives "" if resolution is skipped or fails.
     */
    @Override
    public String getCloudHost() {
        if (TextUtils.isEmpty(HOST)) {
            checkHost();
        }
        return HOST;
    }

    /**
     * Returns the payment page with "back_refresh=true" added, joined with "&" if the base already
     * contains "?" and with "?" otherwise. An empty base comes back as "" unchanged.
     */
    @Override
    public String getWebPayUrl() {
        if (TextUtils.isEmpty(HOST_WEB_PAY_URL)) {
            checkHost();
        }
        String webPayUrl = HOST_WEB_PAY_URL;
        if (!TextUtils.isEmpty(webPayUrl)) {
            if (webPayUrl.contains("?")) {
                webPayUrl += "&";
            } else {
                webPayUrl += "?";
            }
            webPayUrl += "back_refresh" + "=" + String.valueOf(true);
        }
        return webPayUrl;
    }

    /**
     * Works like the no-argument version but uses from as the flag name, so from "banner" adds
     * "banner=true"; a null from becomes "null=true" through string concatenation.
     */
    @Override
    public String getWebPayUrl(String from) {
        if (TextUtils.isEmpty(HOST_WEB_PAY_URL)) {
            checkHost();
        }
        String webPayUrl = HOST_WEB_PAY_URL;
        if (!TextUtils.isEmpty(webPayUrl)) {
            if (webPayUrl.contains("?")) {
                webPayUrl += "&";
            } else {
                webPayUrl += "?";
            }
            webPayUrl += from + "=" + String.valueOf(true);
        }
        return webPayUrl;
    }

    /**
     * Returns HOST_ALBUM, resolved lazily like getCloudHost.
     */
    @Override
    public String getAlbumHost() {
        if (TextUtils.isEmpty(HOST_ALBUM)) {
            checkHost();
        }
        return HOST_ALBUM;
    }

    /**
     * Returns HOST_WEB, resolved lazily like getCloudHost.
     */
    @Override
    public String getWebHost() {
        if (TextUtils.isEmpty(HOST_WEB)) {
            checkHost();
        }
        return HOST_WEB;
    }

    /**
     * Code 67 gives HOST_WEB + "/useragreement.html", 68 gives the privacy page, and any other
     * code gives HOST_WEB itself. If HOST_WEB is still empty, 67 and 68 return only the bare path.
     */
    @Override
    public String getWebUrl(int urlType) {
        if (TextUtils.isEmpty(HOST_WEB)) {
            checkHost();
        }
        StringBuilder sb = new StringBuilder();
        switch (urlType) {
            case 67:
                sb.append(HOST_WEB).append(GET_USER_AGREEMENT);
                return sb.toString();
            case 68:
                sb.append(HOST_WEB).append(GET_PRIVACY);
                return sb.toString();
            default:
                return HOST_WEB;
        }
    }

    /**
     * Returns HOST_SHARE_ALBUM, resolved lazily; it can stay "" even after a lookup that filled
     * HOST.
     */
    @Override
    public String getShareAlbumHost() {
        if (TextUtils.isEmpty(HOST_SHARE_ALBUM)) {
            checkHost();
        }
        return HOST_SHARE_ALBUM;
    }

}
