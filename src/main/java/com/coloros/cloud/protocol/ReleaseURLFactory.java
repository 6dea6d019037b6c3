/*
 * Turns numeric operation codes and data-type names into full request URLs for the cloud service,
 * using hosts that are looked up lazily from a DNS result. Each public getter first checks whether
 * the host it needs is still empty and, if so, calls checkHost, which asks CloudDataModel for a
 * DNS result and copies all five hosts at once when the cloud and album entries are both present.
 * get picks a default host, module and version from the type, then a switch on the operation picks
 * the path and one of three buildUrl overloads that join the parts. Once the license or network
 * statement has been shown, host lookups must run off the main thread.
 */
package com.coloros.cloud.protocol;

import android.os.Looper;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.protocol.dns.GetDnsProtocol;
import com.coloros.cloud.util.EnvConfig;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

/**
 * Keeps the resolved hosts in mutable instance fields, so each instance does its own lookup; the
 * path constants below are fixed and shared by all instances.
 */
class ReleaseURLFactory implements URLFactory {

    private static final String TAG = "ReleaseURLFactory";

    // 域名定义
    private static final String HOST_ALBUM_CLUSTER = "https://photo-grouping.example";

    /**
     * Protected, unlike the other path constants, so subclasses and classes in this package can
     * read it; operation 124 joins it directly to the type's default host with no module or
     * version.
     */
    protected static final String CALL_BACK_POPUP = "/banner/callback/v1/callbackPopup";

    // 时间线
    private static final String TIMELINE_CONTACT_NUM = "/v2/timeline_count";
    private static final String TIMELINE_CONTACT_HISTORY = "/v2/timeline_list";
    private static final String TIMELINE_CONTACT_RECOVERY = "/v2/timeline_recovery";

    // 版本定义
    private static final String HTTP_VERSION_1 = "v1";
    /**
     * v2 is the default version in get; v3 is the calendar default, v4 is forced only for calendar
     * backup, and v1 is used by most album-host and cloud-disk types.
     */
    private static final String HTTP_VERSION_2 = "v2";
    private static final String HTTP_VERSION_3 = "v3";
    private static final String HTTP_VERSION_4 = "v4";

    /**
     * Module segment for operations 92, 93 and 117 to 121, always paired with v1.
     */
    private static final String SWITCH_EXCEPTION_MODULE = "valve-sync";

    /**
     * ==================URL定义开始，请勿修改^_^===============================
     **/

    private static final String AUTHORITY = "/v1/token_get_user.json";

    /**
     * Operation 37 appends this directly to the cloud host, with no module or version segment.
     */
    private static final String DEVICE_TOKEN_VALIDATE = "/pub/v1/token_validate.json";

    // 数据备份
    private static final String BACKUP = "/backup.json";
    private static final String CONFIRM = "/confirm.json";
    private static final String RECOVERY = "/recovery.json";
    private static final String MANUAL_BACKUP = "/manual_backup.json";
    private static final String UP_RESULT = "/result/report";

    // 空间查询
    private static final String QUERY_SPACE = "/v1/mySpace";

    // 空间变更
    private static final String APPLY_SPACE = "/v1/applySpace";
    private static final String CANCEL_SPACE = "/v1/cancelApplySpace";

    //迁移记录上传
    private static final String MIGRATE = "/v1/migrate_record.json";

    // 上传下载
    private static final String FILE_UPLOAD = "/file_upload";
    private static final String FILE_DOWNLOAD = "/file_download";
    /**
     * Fallback for operation 9 when the type is not a syncable module; it always goes under the
     * pub module with no version segment.
     */
    private static final String CHANGE_QUERY = "/v1/has_new_data";

    // 计费
    private static final String PAY_PACKAGE_QUERY = "/v1/packageList.json";
    private static final String PAY_PACKAGE_BUY = "/v1/saveOrder.json";
    private static final String PAY_PACKAGE_MY = "/v1/orderList.json";
    private static final String PAY_PACKAGE_NOTIFY = "/v1/payNotify.json";
    private static final String PAY_FEATURE_PACKAGE = "/v1/orderSelect.json";
    private static final String PAY_ORDER_EXPIRE = "/v1/orderExpire.json";
    private static final String PAY_UPDATE_PACKAGE = "/v1/updateOrder.json";
    private static final String PAY_UPDATE_SPACE = "/v1/updateSpace";
    private static final String PAY_PAY_SIGN = "/v1/isSigned.json";
    private static final String PAY_DETAIL = "/v1/payDetail";

    private static final String IMAGE_GLOBAL_ID_TO_FILE_ID = "/relay/file/thumbnailExist";

    // 设备备份信息管理
    private static final String GET_DEVICE_BACKUP_INFO = "/pub/v1/get_user_devices";
    private static final String DELETE_DEVICE_BACKUP_INFO = "/pub/v1/device_data_del";
    private static final String DEVICE_HAS_BACKUP_DATA = "/v2/has_backup_data";
    private static final String RECOVERY_DEVICE_BACKUP_INFO = "/v2/recovery_by_device";

    // 拍照搜题 实时识别
    private static final String HOST_REAL_TIME_OCR = "https://realtime-reader.example";
    /**
     * Operation 38 joins this to HOST_REAL_TIME_OCR after EnvConfig.getDnsUrl maps it; the type,
     * the DNS result and the module and version segments play no part in the URL.
     */
    private static final String GET_REAL_TIME_OCR = "/sceneocr/scan-web/v1/ocr_recognize";

    // 拍照搜题 场景识别
    private static final String HOST_SCENE_OCR = "https://scene-reader.example";
    private static final String UPDATE_SCENE_OCR = "/sceneocr/receive_web/v1/results/get";
    private static final String UPDATE_DICTIONARY = "/sceneocr/dict_web/v1/dict/get";
    private static final String UPDATE_DICTIONARY_SECRET_KEY =
            "/sceneocr/dict_web/v1/security/get_secretkey";

    /**
     * Operation 84 joins this directly to the type's default host, without module or version.
     */
    private static final String CLOUD_DISK_SET_USEINFO_DIR = "/portal/getAccountDetail";
    // 云盘
    private static final String CLOUD_DISK_APPLY_SPACE = "/applySpace";
    private static final String CLOUD_DISK_CREATE_DIR = "/saveDir";
    private static final String CLOUD_DISK_RENAME_DIR = "/updateDirName";
    private static final String CLOUD_DISK_RENAME_FILE = "/updateFileName";
    private static final String CLOUD_DISK_MOVE_FILE_DIR = "/shift";
    private static final String CLOUD_DISK_GET_LIST = "/list";
    private static final String CLOUD_DISK_DELETE_FILE_DIR = "/delete";
    private static final String CLOUD_DISK_RESTORE_LIST_DIR = "/gcList";
    private static final String CLOUD_DISK_RECOVERY_FILES_DIR = "/recoveryGC";
    private static final String CLOUD_DISK_DELETE_FLIES_DIR = "/deleteGC";
    /**
     * Operation 79 always pairs this with HOST_ALBUM, whatever the type.
     */
    private static final String CLOUD_DISK_GET_ALL_ROUTE = "/space/v1/getAllRoute";
    private static final String CLOUD_DISK_GET_THUMB_SIGNATURE = "/security/v1/signature/mediaThumb";
    private static final String CLOUD_DISK_GET_CLIENT_CONFIG = "/clientConfig";
    private static final String CLOUD_DISK_FILE_IS_EXIST = "/fileIsExist";
    private static final String CLOUD_DISK_SAVE_SRC_FILE_INFO_DIR = "/saveItemInfo";
    private static final String CLOUD_DISK_DOWNLOAD_FILE_INFO_DIR = "/downloadFile";
    private static final String CLOUD_DISK_DOWNLOAD_DIR_INFO_DIR = "/downloadDir";
    private static final String CLOUD_DISK_GET_SPACE_LEFT = "/mySpaceContainApply";

    /**
     * Operation 88 places this after the push module and a fixed v2, giving
     * host/push/v2/pushTemplate/getPushContent.
     */
    private static final String GET_PUSH_CONTENT = "/pushTemplate/getPushContent";

    // 活跃设备相关
    private static final String CLOSE_INACTIVE_DEVICES = "/t2/close-inactive-devices";
    private static final String DEVICE_CLOSE_RESULT = "/t2/device-close-result";
    private static final String GET_ACTIVE_DEVICES = "/t2/get-active-devices";
    /**
     * The t1 and t2 prefixes are part of the path; buildUrl adds only the module and v1 in front
     * of them.
     */
    private static final String IS_MULTI_DEVICES_USER = "/t1/cloud-multi-devices-user";
    private static final String GET_USER_STATUS = "/t2/get-user-status";
    private static final String DOWNLOAD_STATE = "/t1/active-device-download";
    private static final String UPLOAD_STATE = "/t1/active-device-upload";

    /**
     * Both route paths go under the space module on the type's host: operation 66 uses this one
     * and operation 46 the per-user one below.
     */
    private static final String GET_PC_USER_ROOT = "/v1/getAllRoute";
    private static final String GET_USER_ROOT = "/v1/getRouteByUserId";

    // 云控
    private static final String GET_MODULE = "/ticket/validate";
    private static final String RECALL_HOST = "http://recall-test.example";
    /**
     * Module segment for operations 90 and 91, which join it to HOST_ALBUM with literal paths and
     * no version.
     */
    private static final String RECALL_MODULE = "recall";

    /**
     * Operations 39 to 43 join these family-space paths directly to HOST_ALBUM, with no module or
     * version.
     */
    private static final String CREATE_SPACE_FAMILY_GROUP = "/newspace/v1/share/createGroup";
    private static final String RETREAT_SPACE_FAMILY_GROUP = "/newspace/v1/share/memberRetreatShareGroup";
    private static final String ADD_SPACE_FAMILY_GROUP = "/newspace/v1/share/memberAddSpaceShareGroup";
    private static final String GET_FAMILY_SPACE = "/newspace/v1/share/getUserStatusUrl";
    private static final String GET_DETAIL_SPACE = "/newspace/v1/statistic/getUsedSpaceModule";

    // 隐私协议
    private static final String GET_PRIVACY = "/privacystatement.html";

    // 影集管家首页banner
    private static final String GET_HOME_BANNER = "/banner/v2/getHomeBanners";
    // 用户协议
    private static final String GET_USER_AGREEMENT = "/useragreement.html";
    // 自动续费开关状态查询
    private static final String GET_USER_CUR_ORDER_AUTO_STATUS = "/pay/order/v2/userCurOrderAutoStatus";

    // 首页弹窗
    private static final String GET_HOME_POPUP_WINDOW = "/banner/v2/getHomePopupWindow";

    // abTest 细分流量请求
    private static final String GET_ABTEST_INFO = "/divert";

    // 共享影集的相关接口
    private static final String GET_ALL_SHARED_ALBUM = "/findUserGroups";
    /**
     * Operations 47 to 49 pin their paths to HOST_SHARE_ALBUM with v1; the other share-group
     * operations use the type's host and version, so they reach the share host only when the type
     * is album_share.
     */
    private static final String GET_CANCEL_INVITE = "/cancelInvite";
    private static final String GET_CREATE_SHARED_ALBUM = "/createShareGroup";
    private static final String GET_CURRENT_GROUP_MEMBERS = "/getGroupMember";
    private static final String GET_DELETE_INVALID_GROUP_MEMBER = "/deleteInvalidIGroupMember";
    private static final String GET_DELETE_SHARED_ALBUM = "/deleteShareGroup";
    private static final String GET_INVITE_BATCH_MEMBERS = "/inviteBatchMembers";
    private static final String GET_BATCH_INVITE_USERS = "/batchInviteUsers";
    private static final String GET_INVITE_GROUP_MEMBER = "/inviteGroupMember";
    private static final String GET_MEMBER_QUIT_GROUP = "/memberQuitGroup";
    private static final String GET_REMOVE_GROUP_MEMBER = "/removeGroupMember";
    /**
     * Operation 50 uses the dynamics module with no version segment, because the path itself
     * already starts with v1.
     */
    private static final String GET_SHARED_ALBUM_DYNAMIC_NUMBER = "/v1/unread-number/to-user";
    private static final String GET_USERS_BASIC_INFO = "/users/basic-info";
    private static final String GET_USER_BASIC_INFO = "/basic-info";
    private static final String GET_USERS_DETAIL_INFO = "/users/detail-info";
    private static final String GET_SHARE_CONFIRM_INVITE = "/confirmInvitePush";

    // 有新变化
    private static final String ALBUM_CHANGE_QUERY = "/v1/has_new";
    /**
     * Operation 62 puts this under the type's module and version, for example share/v1 on the
     * share host for album_share.
     */
    private static final String QUERY_SHARE_ALBUM_HAS_NEW = "/has_new";

    // 查询邀请过分享日的信息
    private static final String QUERY_FIND_SHARE_INFOS = "/find_share_infos";
    // 查询共享日程邀请状态
    private static final String QUERY_SHARE_CALENDAR_INVITED_STATUS = "/change_status";

    // 获取本地ssoid
    private static final String GET_SHARE_CALENDAR_LOCAL_SSOID = "/user_id";


    // 配置版本
    private static final String ALBUM_CONFIG = "/v3/get_config_version";

    // 相册备份
    private static final String ALBUM_BACKUP = "/backup";

    // 相册恢复
    private static final String ALBUM_RECOVERY = "/recovery";

    // 相册聚类 请求聚类结果
    private static final String ALBUM_CLUSTER_GET_RESULT = "/tag_web/v1/req_cluster_result";

    // 相册聚类 启动云端聚类
    private static final String ALBUM_CLUSTER_START = "/cluster_web/v1/req_cluster";

    /**
     * ==================URL定义结束，请勿修改^_^===============================
     **/

    private String HOST_CLOUD = "";

    /**
     * Stays empty until checkHost copies a DNS result in; an empty value is what makes each getter
     * try the lookup again.
     */
    private String HOST_ALBUM = "";

    /**
     * Can stay empty even after a lookup that succeeds, because checkHost requires only the cloud
     * and album entries; getWebPayUrl then returns it without the query suffix.
     */
    private String HOST_WEB_PAY_URL = "";

    /**
     * Read by getWebUrl and getWebHost; it plays no part in get.
     */
    private String HOST_WEB = "";

    /**
     * Chosen by get for type album_share and for operations 47 to 50; while it is empty those
     * branches return null from buildUrl.
     */
    private String HOST_SHARE_ALBUM = "";


    /**
     * Returns "" when the cloud or album host is still unknown after one lookup attempt, returns
     * null from any branch whose buildUrl sees an empty part, and throws for unknown operations.
     * Example: type "album" with operation 2 picks HOST_ALBUM, module sync and version v1 (the
     * operation is not 1), and the switch adds /recovery, giving HOST_ALBUM/sync/v1/recovery.
     */
    @Override
    public String get(int operation, int flags, String type) {
        LogUtil2.warning(TAG, "operation is " + operation + ", type is " + type);
        // Only the cloud and album hosts decide whether to look up again, so a missing share, web
        // or pay host does not cause a lookup here.
        if (TextUtils.isEmpty(HOST_CLOUD) || TextUtils.isEmpty(HOST_ALBUM)) {
            checkHost();
        }

        // Checked again because checkHost can return without filling anything, either before
        // consent has been shown or when the DNS result lacks a required entry.
        if (TextUtils.isEmpty(HOST_CLOUD) || TextUtils.isEmpty(HOST_ALBUM)) {
            return "";
        }

        // Defaults for a null or unmatched type: the cloud host, an empty module and v2.
        // Operations that need the module then get null, since buildUrl rejects an empty module.
        String host = HOST_CLOUD;
        String module = "";
        String version = HTTP_VERSION_2;
        // Calendar defaults to v3 here, but its backup branch below overrides that with v4.
        if ("calendar".equals(type)) {
            version = HTTP_VERSION_3;
            module = "calendar";
        } else if ("contact".equals(type)) {
            module = "contact";
        } else if ("calllogs".equals(type)) {
            module = "call";
        } else if ("setting".equals(type)) {
            module = "setting";
        } else if ("note".equals(type)) {
            module = "note";
        } else if ("sms".equals(type)) {
            module = "sms";
        } else if ("bookmark".equals(type)) {
            module = "bookmark";
        } else if ("authority".equals(type)) {
            module = "pub";
        } else if ("album".equals(type)) {
            module = "sync";
            host = HOST_ALBUM;
            // 仅相册备份使用 v2
            if (1 != operation) {
                version = HTTP_VERSION_1;
            }
        } else if ("cluster".equals(type)) {
            module = "albumai";
            // The cluster host is a fixed constant and does not come from the DNS result (the env
            // setting may point it elsewhere). It is still only reached after the cloud and album
            // hosts resolve.
            host = EnvConfig.getDnsUrl(HOST_ALBUM_CLUSTER);
        } else if ("app_layout".equals(type)) {
            module = "app_layout";
            host = HOST_ALBUM;
        } else if ("news".equals(type)) {
            module = "news";
            host = HOST_ALBUM;
            version = HTTP_VERSION_1;
        } else if ("wifi".equals(type)) {
            module = "wifi";
            host = HOST_ALBUM;
            version = HTTP_VERSION_1;
        } else if ("record".equals(type)) {
            module = "record";
            host = HOST_ALBUM;
            version = HTTP_VERSION_1;
        } else if ("album_share".equals(type)) {
            // The only type that moves the host to HOST_SHARE_ALBUM; its module and version also
            // feed operations 51 to 65.
            module = "share";
            host = HOST_SHARE_ALBUM;
            version = HTTP_VERSION_1;
        } else if ("calendar_share".equals(type)) {
            module = "calendar_share";
            host = HOST_ALBUM;
            version = HTTP_VERSION_1;
        } else if ("cloud_disk".equals(type)) {
            // Cloud disk stays on the cloud host, so operation 70 gives HOST_CLOUD/drive/v1/list.
            module = "drive";
            version = HTTP_VERSION_1;
        }
        // Cases that name HOST_CLOUD, HOST_ALBUM or HOST_SHARE_ALBUM ignore the host chosen from
        // the type; the others use it. Case labels are not in numeric order, so look them up by
        // value.
        switch (operation) {
            case 1:
                // Tested before flags, so album, album_share and calendar backups ignore flags;
                // album_share gives HOST_SHARE_ALBUM/share/v1/backup.
                if ("album".equals(type) || "album_share".equals(type)) {
                    return buildUrl(host, module, version, ALBUM_BACKUP);
                } else if ("calendar".equals(type)) {
                    // Forces v4 whatever the calendar default, giving
                    // HOST_CLOUD/calendar/v4/backup.json.
                    return buildUrl(host, module, HTTP_VERSION_4, BACKUP);
                } else if (flags == 131072) {
                    return buildUrl(host, module, version, MANUAL_BACKUP);
                }
                return buildUrl(host, module, version, BACKUP);
            case 3:
                return buildUrl(host, module, version, CONFIRM);
            case 2:
                if ("album".equals(type) || "album_share".equals(type)
                        || "calendar_share".equals(type)) {
                    return buildUrl(host, module, version, ALBUM_RECOVERY);
                }
                return buildUrl(host, module, version, RECOVERY);
            case 212:
                // Joins the cloud host and path directly, with no module, whatever the type.
                return buildUrl(HOST_CLOUD, "/relay/file/thumbnailExist");
            case 4:
                // Upload and download use the fixed file module with no version, on the type's
                // host: HOST_CLOUD/file/file_upload for most types, HOST_ALBUM/file/file_upload
                // for album.
                return buildUrl(host, "file", FILE_UPLOAD);
            case 5:
                return buildUrl(host, "file", FILE_DOWNLOAD);
            case 6:
                // Uses the type's module, so type authority gives
                // HOST_CLOUD/pub/v1/token_get_user.json and an unmatched type returns null.
                return buildUrl(host, module, AUTHORITY);
            case 7:
                return buildUrl(host, "migrate", MIGRATE);
            case 9:
                // Syncable types ask under their own module with /v1/has_new; all other types ask
                // the shared pub module.
                if (RuntimeEnvironment.isSyncableModule(type)) {
                    return buildUrl(host, module, ALBUM_CHANGE_QUERY);
                }
                return buildUrl(host, "pub", CHANGE_QUERY);
            case 10:
                return buildUrl(host, "space", APPLY_SPACE);
            case 11:
                return buildUrl(host, "space", CANCEL_SPACE);
            case 12:
                return buildUrl(host, "space", QUERY_SPACE);
            case 13:
                return buildUrl(host, "config", ALBUM_CONFIG);
            case 14:
                return buildUrl(host, "package", PAY_PACKAGE_QUERY);
            case 15:
                return buildUrl(host, "pay/order", PAY_PACKAGE_BUY);
            case 16:
                return buildUrl(host, "pay/order", PAY_PACKAGE_MY);
            case 17:
                return buildUrl(host, "pay", PAY_PACKAGE_NOTIFY);
            case 18:
                return buildUrl(host, "pay", PAY_DETAIL);
            case 19:
                return buildUrl(host, "pay/order", PAY_UPDATE_SPACE);
            case 21:
                return buildUrl(host, "pay/order", PAY_UPDATE_PACKAGE);
            case 22:
                return buildUrl(host, "pay/order", PAY_ORDER_EXPIRE);
            case 23:
                return buildUrl(host, "pay/order", PAY_FEATURE_PACKAGE);
            case 24: // pay_pay_sign
                return buildUrl(host, "pay/order", PAY_PAY_SIGN);
            case 25: // 时间线数量
                // Timeline requests force the cloud host but keep the type's module, so type
                // contact gives HOST_CLOUD/contact/v2/timeline_count.
                return buildUrl(HOST_CLOUD, module, TIMELINE_CONTACT_NUM);
            case 26: // 联系人时间线
                return buildUrl(HOST_CLOUD, module, TIMELINE_CONTACT_HISTORY);
            case 27: // 时间线恢复
                return buildUrl(HOST_CLOUD, module, TIMELINE_CONTACT_RECOVERY);
            case 28: // 获取设备信息
                // Plain concatenation rather than buildUrl, so these never return null; by this
                // point the cloud host is known to be non-empty.
                return HOST_CLOUD + GET_DEVICE_BACKUP_INFO;
            case 29: // 删除设备信息
                return HOST_CLOUD + DELETE_DEVICE_BACKUP_INFO;
            case 36: // 是否有备份数据
                return buildUrl(HOST_CLOUD, module, DEVICE_HAS_BACKUP_DATA);
            case 30:  // 云端设备恢复
                return buildUrl(host, module, RECOVERY_DEVICE_BACKUP_INFO);
            case 31: // 拍照搜题 场景识别
                // The OCR paths ignore the type, yet they still return "" while the cloud or album
                // host is unknown, because of the checks at the top.
                return buildUrl(EnvConfig.getDnsUrl(HOST_SCENE_OCR), UPDATE_SCENE_OCR);
            case 32: // 更新词典
                return buildUrl(EnvConfig.getDnsUrl(HOST_SCENE_OCR), UPDATE_DICTIONARY);
            case 33: // 更新加密Key
                return buildUrl(EnvConfig.getDnsUrl(HOST_SCENE_OCR), UPDATE_DICTIONARY_SECRET_KEY);
            case 34:  // 相册聚类 启动聚类
                // With type cluster this gives the mapped cluster host plus albumai plus the
                // cluster path; with other types the path goes under that type's own host and
                // module.
                return buildUrl(host, module, ALBUM_CLUSTER_START);
            case 35: // 相册聚类 请求聚类结果
                return buildUrl(host, module, ALBUM_CLUSTER_GET_RESULT);
            case 37:
                return HOST_CLOUD + DEVICE_TOKEN_VALIDATE;
            case 38:
                return buildUrl(EnvConfig.getDnsUrl(HOST_REAL_TIME_OCR), GET_REAL_TIME_OCR);
            case 39:
                return buildUrl(HOST_ALBUM, GET_FAMILY_SPACE);
            case 40:
                return buildUrl(HOST_ALBUM, GET_DETAIL_SPACE);
            case 41:
                return buildUrl(HOST_ALBUM, ADD_SPACE_FAMILY_GROUP);
            case 42:
                return buildUrl(HOST_ALBUM, CREATE_SPACE_FAMILY_GROUP);
            case 43:
                return buildUrl(HOST_ALBUM, RETREAT_SPACE_FAMILY_GROUP);
            case 44:
                return buildUrl(HOST_CLOUD, GET_HOME_BANNER);
            case 45:
                return buildUrl(HOST_ALBUM, GET_USER_CUR_ORDER_AUTO_STATUS);
            case 46:
                return buildUrl(host, "space", GET_USER_ROOT);
            case 49:
                // Operations 47 to 49 fix host, module and version, so the type has no effect on
                // them.
                return buildUrl(HOST_SHARE_ALBUM, "album-share-group", HTTP_VERSION_1, GET_ALL_SHARED_ALBUM);
            case 48:
                return buildUrl(HOST_SHARE_ALBUM, "album-share-group", HTTP_VERSION_1, GET_DELETE_SHARED_ALBUM);
            case 47:
                return buildUrl(HOST_SHARE_ALBUM, "album-share-group", HTTP_VERSION_1, GET_CREATE_SHARED_ALBUM);
            case 56:
                // Uses the type's host and version: album_share gives HOST_SHARE_ALBUM and v1, an
                // unmatched type gives HOST_CLOUD and v2.
                return buildUrl(host, "album-share-group", version, GET_CURRENT_GROUP_MEMBERS);
            case 50:
                return buildUrl(HOST_SHARE_ALBUM, "dynamics", GET_SHARED_ALBUM_DYNAMIC_NUMBER);
            case 55:
                return buildUrl(host, "album-share-group", version, GET_MEMBER_QUIT_GROUP);
            case 54:
                return buildUrl(host, "album-share-group", version, GET_REMOVE_GROUP_MEMBER);
            case 53:
                return buildUrl(host, "album-share-group", version, GET_DELETE_INVALID_GROUP_MEMBER);
            case 52:
                return buildUrl(host, "album-share-group", version, GET_INVITE_GROUP_MEMBER);
            case 57:
                // The module contains its own slash, so type album_share gives
                // HOST_SHARE_ALBUM/album-share-group/account-api/v1/basic-info.
                return buildUrl(host, "album-share-group/account-api", version, GET_USER_BASIC_INFO);
            case 58:
                return buildUrl(host, "album-share-group/account-api", version, GET_USERS_DETAIL_INFO);
            case 59:
                return buildUrl(host, "album-share-group/account-api", version, GET_USERS_BASIC_INFO);
            case 51:
                return buildUrl(host, "album-share-group", version, GET_CANCEL_INVITE);
            case 60:
                return buildUrl(host, "album-share-group",version, GET_INVITE_BATCH_MEMBERS);
            case 61:
                return buildUrl(host, "album-share-group", version, GET_BATCH_INVITE_USERS);
            case 62:
                // Operations 62 to 65 use the type's module; calendar_share gives
                // HOST_ALBUM/calendar_share/v1/has_new.
                return buildUrl(host, module, version, QUERY_SHARE_ALBUM_HAS_NEW);
            case 63:
                return buildUrl(host, module, version, QUERY_FIND_SHARE_INFOS);
            case 64:
                return buildUrl(host, module, version, QUERY_SHARE_CALENDAR_INVITED_STATUS);
            case 65:
                return buildUrl(host, module, version, GET_SHARE_CALENDAR_LOCAL_SSOID);
            case 66:
                return buildUrl(host, "space", GET_PC_USER_ROOT);
            case 69:
                return buildUrl(host, "album-share-group", version, GET_SHARE_CONFIRM_INVITE);
            case 79:
                return buildUrl(HOST_ALBUM, CLOUD_DISK_GET_ALL_ROUTE);
            case 80:
                return buildUrl(HOST_ALBUM, CLOUD_DISK_GET_THUMB_SIGNATURE);
            case 84:
                // No module or version, just the type's host and the account-detail path.
                return buildUrl(host, CLOUD_DISK_SET_USEINFO_DIR);
            case 71:
                return buildUrl(host, module, version, CLOUD_DISK_CREATE_DIR);
            case 72:
                return buildUrl(host, module, version, CLOUD_DISK_RENAME_DIR);
            case 73:
                return buildUrl(host, module, version, CLOUD_DISK_RENAME_FILE);
            case 74:
                return buildUrl(host, module, version, CLOUD_DISK_MOVE_FILE_DIR);
            case 70:
                return buildUrl(host, module, version, CLOUD_DISK_GET_LIST);
            case 75:
                return buildUrl(host, module, version, CLOUD_DISK_DELETE_FILE_DIR);
            case 76:
                return buildUrl(host, module, version, CLOUD_DISK_RESTORE_LIST_DIR);
            case 77:
                return buildUrl(host, module, version, CLOUD_DISK_RECOVERY_FILES_DIR);
            case 78:
                return buildUrl(host, module, version, CLOUD_DISK_DELETE_FLIES_DIR);
            case 81:
                return buildUrl(host, module, version, CLOUD_DISK_GET_CLIENT_CONFIG);
            case 82:
                return buildUrl(host, module, version, CLOUD_DISK_FILE_IS_EXIST);
            case 83:
                // Operations 83 and 89 pin HOST_ALBUM and the space module but keep the type's
                // version, so cloud_disk gives HOST_ALBUM/space/v1/applySpace.
                return buildUrl(HOST_ALBUM, "space", version, CLOUD_DISK_APPLY_SPACE);
            case 85:
                return buildUrl(host, module, version, CLOUD_DISK_SAVE_SRC_FILE_INFO_DIR);
            case 87:
                return buildUrl(host, module, version, CLOUD_DISK_DOWNLOAD_FILE_INFO_DIR);
            case 86:
                return buildUrl(host, module, version, CLOUD_DISK_DOWNLOAD_DIR_INFO_DIR);
            case 88:
                return buildUrl(host, "push", HTTP_VERSION_2, GET_PUSH_CONTENT);
            case 89:
                return buildUrl(HOST_ALBUM, "space", version, CLOUD_DISK_GET_SPACE_LEFT);
            case 123:
                return buildUrl(HOST_CLOUD, "abtest", HTTP_VERSION_1, GET_ABTEST_INFO);
            case 91:
                // No version segment, giving HOST_ALBUM/recall/ticket/validate.
                return buildUrl(HOST_ALBUM, RECALL_MODULE, "/ticket/validate");
            case 90:
                return buildUrl(HOST_ALBUM, RECALL_MODULE, "/result/report");
            case 92:
                // Operations 92 and 93 use the type's host, unlike 117 to 121, which always use
                // the cloud host.
                return buildUrl(host, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, UPLOAD_STATE);
            case 93:
                return buildUrl(host, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, DOWNLOAD_STATE);
            case 122:
                // The popup paths are joined straight to the type's host, with no module.
                return buildUrl(host, GET_HOME_POPUP_WINDOW);
            case 124:
                return buildUrl(host, CALL_BACK_POPUP);
            case 117: // 是否为多云用户
                // Operations 117 to 121 always use the cloud host, valve-sync and v1, whatever the
                // type.
                return buildUrl(HOST_CLOUD, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, IS_MULTI_DEVICES_USER);
            case 118: // 获取与当前设备属于同一个云的活跃设备
                return buildUrl(HOST_CLOUD, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, GET_ACTIVE_DEVICES);
            case 119: // 删除当前类型备份数据
                return buildUrl(HOST_CLOUD, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, CLOSE_INACTIVE_DEVICES);
            case 120: // 判断云盘/共享影集版本是否支持活跃设备功能
                return buildUrl(HOST_CLOUD, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, GET_USER_STATUS);
            case 121: // 上报删除当前类型设备备份数据的结果
                return buildUrl(HOST_CLOUD, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, DEVICE_CLOSE_RESULT);
            default:
                // Unknown codes throw a RuntimeException, so callers cannot treat an empty string
                // as the only failure result.
                throw new UnsupportedOperationException("no this operation.");
        }
    }

    /**
     * 拼接 URL
     *
     * @param host    host地址
     * @param model   模块
     * @param version 版本号
     * @param url     路径url
     * @return 连接
     */
    private static String buildUrl(String host, String model, String version, String url) {
        // Returns null, not "", when any part is empty, so a caller of get can see either value
        // for an unusable URL. Slashes are added after host and model but not before url, so each
        // path must start with "/": host "h", model "sync", version "v1" and url "/backup" give
        // h/sync/v1/backup.
        if (TextUtils.isEmpty(host) || TextUtils
                .isEmpty(model) || TextUtils
                .isEmpty(url) || TextUtils
                .isEmpty(version)) {
            return null;
        }
        return new StringBuilder().append(host).append("/").append(model).append("/").append(version).append(url).toString();
    }

    /**
     * Same join without a version: "h", "file" and "/file_upload" give h/file/file_upload; null if
     * any part is empty.
     */
    private static String buildUrl(String host, String model, String url) {
        if (TextUtils.isEmpty(host) || TextUtils
                .isEmpty(model) || TextUtils
                .isEmpty(url)) {
            return null;
        }
        return new StringBuilder().append(host).append("/").append(model).append(url).toString();
    }

    /**
     * Plain join of host and path, so the path must carry its leading slash; null if either part
     * is empty.
     */
    private static String buildUrl(String host, String url) {
        if (TextUtils.isEmpty(host) || TextUtils
                .isEmpty(url)) {
            return null;
        }
        return new StringBuilder().append(host).append(url).toString();
    }


    /**
     * Synchronized on this instance, so concurrent getters wait for one lookup at a time; a thread
     * that was waiting still runs its own lookup when any of the five hosts is still empty.
     */
    private synchronized void checkHost() {
        // If neither the license nor the network statement has been shown, this returns quietly
        // before the main-thread check. The hosts stay empty, so get() returns "" and the host
        // getters return empty values.
        if (!PersistPrefUtils.isLicenseShown(CloudApplication.appContext)
                && !PersistPrefUtils.isNetworkStatementShown(CloudApplication.appContext)) {
            LogUtil2.info(TAG, "checkHost.      return");
            return;
        }
        LogUtil2.info(TAG, "checkHost.");
        // Checked only after the consent gate, so main-thread calls return quietly before consent
        // and throw after it; the exception reaches the caller of get and of every host getter.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("cannot running in main thread.");
        }
        // All five hosts must be non-empty to skip the lookup, so a single missing pay, web or
        // share host makes every later call run getDns again.
        boolean domainValid = !TextUtils.isEmpty(HOST_CLOUD)
                && !TextUtils.isEmpty(HOST_ALBUM)
                && !TextUtils.isEmpty(HOST_WEB_PAY_URL)
                && !TextUtils.isEmpty(HOST_WEB)
                && !TextUtils.isEmpty(HOST_SHARE_ALBUM);
        if (!domainValid) {
            GetDnsProtocol.GetDnsResult getDnsResult = CloudDataModel.getDns();
            // Only the cloud and album entries are required; the other three are copied without a
            // check. A null result or an empty required entry leaves every field as it was.
            if (getDnsResult != null && !TextUtils.isEmpty(getDnsResult.mOcloudDNS) && !TextUtils.isEmpty(getDnsResult.mAlbumDNS)) {
                this.HOST_CLOUD = getDnsResult.mOcloudDNS;
                this.HOST_ALBUM = getDnsResult.mAlbumDNS;
                this.HOST_WEB_PAY_URL = getDnsResult.mPayUrlDNS;
                this.HOST_WEB = getDnsResult.mWebDNS;
                this.HOST_SHARE_ALBUM = getDnsResult.mShareAlbumDNS;
            }
        }
    }

    /**
     * Returns "" rather than null until a lookup succeeds, because the field is only ever replaced
     * by a non-empty DNS entry.
     */
    @Override
    public String getCloudHost() {
        if (TextUtils.isEmpty(HOST_CLOUD)) {
            checkHost();
        }
        return HOST_CLOUD;
    }

    @Override
    public String getAlbumHost() {
        if (TextUtils.isEmpty(HOST_ALBUM)) {
            checkHost();
        }
        return HOST_ALBUM;
    }

    /**
     * Looks up again whenever the share host is empty, even when the cloud and album hosts are
     * already known.
     */
    @Override
    public String getShareAlbumHost() {
        if (TextUtils.isEmpty(HOST_SHARE_ALBUM)) {
            checkHost();
        }
        return HOST_SHARE_ALBUM;
    }

    /**
     * Adds back_refresh=true as a query parameter, using "&" if the URL already has "?": "p?a=1"
     * becomes "p?a=1&back_refresh=true" and "p" becomes "p?back_refresh=true". An empty pay host
     * is returned unchanged.
     */
    @Override
    public String getWebPayUrl() {
        if (TextUtils.isEmpty(HOST_WEB_PAY_URL)) {
            checkHost();
        }
        String url = HOST_WEB_PAY_URL;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }
            url += "back_refresh"
                    + "=" + String.valueOf(true);
        }
        return url;
    }

    /**
     * Like the overload above, but the caller's extra string becomes the parameter name as it is,
     * so extra "x" turns "p" into "p?x=true".
     */
    @Override
    public String getWebPayUrl(String extra) {
        if (TextUtils.isEmpty(HOST_WEB_PAY_URL)) {
            checkHost();
        }
        String url = HOST_WEB_PAY_URL;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }
            url += extra
                    + "=" + String.valueOf(true);
        }
        return url;
    }

    /**
     * Operation 68 gives the privacy page and 67 the user agreement; any other code returns the
     * bare web host. If the web host is still empty, 68 and 67 return just the path.
     */
    @Override
    public String getWebUrl(int operation) {
        if (TextUtils.isEmpty(HOST_WEB)) {
            checkHost();
        }
        switch (operation) {
            case 68:
                return HOST_WEB + GET_PRIVACY;
            case 67:
                return HOST_WEB + GET_USER_AGREEMENT;
        }
        return HOST_WEB;
    }

    /**
     * Looks up again only when the web host is empty and then returns the field as it stands.
     */
    @Override
    public String getWebHost() {
        if (TextUtils.isEmpty(HOST_WEB)) {
            checkHost();
        }
        return HOST_WEB;
    }
}
