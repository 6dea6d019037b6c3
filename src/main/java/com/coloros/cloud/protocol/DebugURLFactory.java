/*
 * Builds request URLs for the cloud service from an integer operation code and a module name. It
 * draws on five host fields resolved lazily from a DNS lookup and on several fixed hosts. get()
 * first calls checkHost(), which fills any empty host fields from CloudDataModel.getDns() on a
 * worker thread. It then maps the module name to a host, a version segment and a module segment,
 * and switches on the operation to join them with an endpoint path through one of three buildUrl
 * overloads. The host getters and web helpers call checkHost() only while their own field is
 * empty, so the fields act as a per-instance cache.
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
 * Instances keep the resolved hosts in mutable fields that nothing here resets. After a lookup
 * succeeds, later calls reuse them without querying again. If the lookup gives an empty pay, web
 * or share-album host, the emptiness test in checkHost stays true, so each later call queries
 * again.
 */
class DebugURLFactory implements URLFactory {
    private static final String TAG = "DebugURLFactory";

    /**
     * The cloud-disk paths are used by operations 70 to 87 with the host, module and version
     * chosen in get(). With module "cloud_disk" they resolve under HOST/drive/v1, e.g.
     * HOST/drive/v1/list.
     */
    private static final String CLOUD_DISK_GET_LIST = "/list";
    private static final String CLOUD_DISK_CREATE_DIR = "/saveDir";
    private static final String CLOUD_DISK_RENAME_DIR = "/updateDirName";
    private static final String CLOUD_DISK_RENAME_FILE = "/updateFileName";
    private static final String CLOUD_DISK_MOVE_FILE_DIR = "/shift";
    private static final String CLOUD_DISK_DELETE_FILE_DIR = "/delete";
    private static final String CLOUD_DISK_RESTORE_LIST_DIR = "/gcList";
    private static final String CLOUD_DISK_RECOVERY_FILES_DIR = "/recoveryGC";
    private static final String CLOUD_DISK_DELETE_FLIES_DIR = "/deleteGC";
    private static final String CLOUD_DISK_SAVE_SRC_FILE_INFO_DIR = "/saveItemInfo";
    private static final String CLOUD_DISK_DOWNLOAD_DIR_INFO_DIR = "/downloadDir";
    private static final String CLOUD_DISK_DOWNLOAD_FILE_INFO_DIR = "/downloadFile";
    private static final String CLOUD_DISK_FILE_IS_EXIST = "/fileIsExist";
    private static final String CLOUD_DISK_APPLY_SPACE = "/applySpace";
    /**
     * Unlike its neighbours, this path carries its own "/space/v1" prefix. It is joined to
     * HOST_ALBUM by the two-argument buildUrl with no module or version.
     */
    private static final String CLOUD_DISK_GET_ALL_ROUTE = "/space/v1/getAllRoute";
    /**
     * The recall paths (result report and ticket validate) are joined to RECALL_HOST and
     * RECALL_MODULE without a version segment.
     */
    private static final String UP_RESULT = "/result/report";
    /**
     * The "/t1" and "/t2" paths are placed under SWITCH_EXCEPTION_MODULE with version v1 by cases
     * 92, 93 and 117 to 121.
     */
    private static final String GET_USER_STATUS = "/t2/get-user-status";
    private static final String GET_ACTIVE_DEVICES = "/t2/get-active-devices";
    private static final String CLOSE_INACTIVE_DEVICES = "/t2/close-inactive-devices";
    private static final String DEVICE_CLOSE_RESULT = "/t2/device-close-result";
    private static final String GET_PUSH_CONTENT = "/pushTemplate/getPushContent";
    private static final String GET_MODULE = "/ticket/validate";
    private static final String UPLOAD_STATE = "/t1/active-device-upload";
    private static final String DOWNLOAD_STATE = "/t1/active-device-download";
    private static final String IS_MULTI_DEVICES_USER = "/t1/cloud-multi-devices-user";
    private static final String CLOUD_DISK_GET_CLIENT_CONFIG = "/clientConfig";
    private static final String CLOUD_DISK_GET_THUMB_SIGNATURE = "/security/v1/signature/mediaThumb";
    private static final String CLOUD_DISK_GET_SPACE_LEFT = "/mySpaceContainApply";
    private static final String CLOUD_DISK_SET_USEINFO_DIR = "/portal/getAccountDetail";

    // 在调用URLFactory接口的时候会判断是否空，这里都初始化为空值，统一在接口中判空
    private String HOST = "";
    /**
     * checkHost writes these five fields together, and only when the DNS result has non-empty main
     * and album hosts. The pay, web and share-album values are copied as given and may still be
     * empty afterwards.
     */
    private String HOST_ALBUM = "";
    private String HOST_WEB_PAY_URL = "";
    private String HOST_WEB = "";
    private String HOST_SHARE_ALBUM = "";

    /**
     * The four-argument buildUrl inserts these segments between module and path; get() picks one
     * per module, defaulting to v2.
     */
    private static final String HTTP_VERSION_1 = "v1";
    private static final String HTTP_VERSION_2 = "v2";
    private static final String HTTP_VERSION_3 = "v3";
    private static final String HTTP_VERSION_4 = "v4";

    /**
     * These paths already contain their version, so they go through the three-argument buildUrl,
     * which adds none.
     */
    private static final String APPLY_SPACE = "/v1/applySpace";
    private static final String CANCEL_SPACE = "/v1/cancelApplySpace";

    private static final String CHANGE_QUERY = "/v1/has_new_data";
    /**
     * Paths without a version, such as BACKUP and RECOVERY, rely on the four-argument buildUrl to
     * add one. Paths starting with "/v1" or "/v2" are used with overloads that add none.
     */
    private static final String BACKUP = "/backup.json";
    private static final String MANUAL_BACKUP = "/manual_backup.json";
    private static final String RECOVERY = "/recovery.json";
    private static final String RECOVERY_CONFIRM = "/confirm.json";
    private static final String MIGRATE = "/v1/migrate_record";
    private static final String CLEAN_MIGRATE = "/v1/cleanup.json";
    private static final String AUTHORITY = "/v1/token_get_user.json";
    private static final String QUERY_SPACE = "/v1/mySpace";
    private static final String FILE_UPLOAD = "/file_upload";
    private static final String FILE_DOWNLOAD = "/file_download";
    private static final String ALBUM_BACKUP = "/backup";
    private static final String ALBUM_RECOVERY = "/recovery";
    private static final String ALBUM_CHANGE_QUERY = "/v1/has_new";
    private static final String GET_HOME_BANNER = "/banner/v2/getHomeBanners";
    private static final String GET_HOME_POPUP_WINDOW = "/banner/v2/getHomePopupWindow";

    /**
     * ALBUM_CONFIG is used with DIRECTORY_CONFIG_HOST and module "config", giving <config
     * host>/config/v3/get_config_version.
     */
    private static final String ALBUM_CONFIG = "/v3/get_config_version";
    private static final String PAY_PACKAGE_QUERY = "/v1/packageList.json";
    private static final String PAY_PACKAGE_BUY = "/v1/saveOrder.json";
    private static final String PAY_PACKAGE_MY = "/v1/orderList.json";
    private static final String PAY_PACKAGE_NOTIFY = "/v1/payNotify.json";
    private static final String PAY_DETAIL = "/v1/payDetail";
    private static final String PAY_UPDATE_SPACE = "/v1/updateSpace";
    private static final String PAY_UPDATE_PACKAGE = "/v1/updateOrder.json";
    private static final String PAY_ORDER_EXPIRE = "/v1/orderExpire.json";
    private static final String PAY_PAY_SIGN = "/v1/isSigned.json";

    private static final String PAY_FEATURE_PACKAGE = "/v1/orderSelect.json";
    private static final String DEVICE_TOKEN_VALIDATE = "/pub/v1/token_validate.json";

    private static final String TIMELINE_CONTACT_NUM = "/v2/timeline_count";
    private static final String TIMELINE_CONTACT_HISTORY = "/v2/timeline_list";
    private static final String TIMELINE_CONTACT_RECOVERY = "/v2/timeline_recovery";

    private static final String GET_DEVICE_BACKUP_INFO = "/pub/v1/get_user_devices";
    private static final String DELETE_DEVICE_BACKUP_INFO = "/pub/v1/device_data_del";
    private static final String RECOVERY_DEVICE_BACKUP_INFO = "/v2/recovery_by_device";

    private static final String UPDATE_SCENE_OCR = "/receive_web/v1/results/get";
    private static final String UPDATE_DICTIONARY = "/dict_web/v1/dict/get";
    private static final String UPDATE_DICTIONARY_SECRET_KEY = "/dict_web/v1/security/get_secretkey";

    private static final String ALBUM_CLUSTER_START = "/cluster_web/v1/req_cluster";
    private static final String ALBUM_CLUSTER_GET_RESULT = "/tag_web/v1/req_cluster_result";

    private static final String DEVICE_HAS_BACKUP_DATA = "/v2/has_backup_data";
    private static final String GET_ABTEST_INFO = "/divert";
    private static final String GET_USER_CUR_ORDER_AUTO_STATUS = "/pay/order/v2/userCurOrderAutoStatus";
    private static final String GET_REAL_TIME_OCR = "/sceneocr/scan-web/v1/ocr_recognize";
    /**
     * CALL_BACK_POPUP is protected rather than private, so it is reachable from the package and
     * subclasses. Here it is joined to the module host directly by case 124.
     */
    protected static final String CALL_BACK_POPUP = "/banner/callback/v1/callbackPopup";
    private static final String IMAGE_GLOBAL_ID_TO_FILE_ID = "/relay/file/thumbnailExist";

    // space
    private static final String GET_FAMILY_SPACE = "/newspace/v1/share/getUserStatusUrl";
    private static final String GET_DETAIL_SPACE = "/newspace/v1/statistic/getUsedSpaceModule";
    /**
     * Although listed under "space", the four member paths below are joined under the
     * "album-share-group" module by cases 53, 54, 56 and 60.
     */
    private static final String GET_INVITE_BATCH_MEMBERS = "/inviteBatchMembers";
    private static final String GET_REMOVE_GROUP_MEMBER = "/removeGroupMember";
    private static final String GET_DELETE_INVALID_GROUP_MEMBER = "/deleteInvalidIGroupMember";
    private static final String GET_CURRENT_GROUP_MEMBERS = "/getGroupMember";
    private static final String GET_USER_ROOT = "/v1/getRouteByUserId";
    private static final String GET_SHARED_ALBUM_DYNAMIC_NUMBER = "/v1/unread-number/to-user";

    private static final String ADD_SPACE_FAMILY_GROUP = "/newspace/v1/share/memberAddSpaceShareGroup";
    private static final String CREATE_SPACE_FAMILY_GROUP = "/newspace/v1/share/createGroup";
    private static final String RETREAT_SPACE_FAMILY_GROUP = "/newspace/v1/share/memberRetreatShareGroup";
    private static final String GET_PC_USER_ROOT = "/v1/getAllRoute";

    // share album
    private static final String GET_CREATE_SHARED_ALBUM = "/createShareGroup";
    private static final String GET_DELETE_SHARED_ALBUM = "/deleteShareGroup";
    private static final String GET_ALL_SHARED_ALBUM = "/findUserGroups";
    private static final String GET_BATCH_INVITE_USERS = "/batchInviteUsers";
    private static final String GET_INVITE_GROUP_MEMBER = "/inviteGroupMember";
    private static final String GET_CANCEL_INVITE = "/cancelInvite";
    private static final String GET_SHARE_CONFIRM_INVITE = "/confirmInvitePush";
    private static final String GET_MEMBER_QUIT_GROUP = "/memberQuitGroup";
    private static final String GET_USERS_BASIC_INFO = "/users/basic-info";
    private static final String GET_USERS_DETAIL_INFO = "/users/detail-info";
    private static final String GET_USER_BASIC_INFO = "/basic-info";

    // share calendar
    private static final String QUERY_SHARE_ALBUM_HAS_NEW = "/has_new";
    private static final String QUERY_FIND_SHARE_INFOS = "/find_share_infos";
    private static final String QUERY_SHARE_CALENDAR_INVITED_STATUS = "/change_status";
    private static final String GET_SHARE_CALENDAR_LOCAL_SSOID = "/user_id";

    /**
     * getWebUrl appends these pages directly to HOST_WEB.
     */
    private static final String GET_PRIVACY = "/privacystatement.html";
    private static final String GET_USER_AGREEMENT = "/useragreement.html";

    // 图库配置数据的url地址
    private static final String DIRECTORY_CONFIG_HOST = "http://dir-config.sandbox.example";
    private static final String SPACE_HOST = "http://space.sandbox.example";
    // 新云空间单独域名的相关请求url
    private static final String HOST_NEW_SPACE = "http://space.sandbox.example";
    // Remove 连接服务器Host和Module
    private static final String RECALL_HOST = "http://space.sandbox.example";
    /**
     * RECALL_MODULE is used by operations 90 and 91.
     */
    private static final String RECALL_MODULE = "recall";

    private static final String HOST_ALBUM_CLUSTER = "http://cluster.sandbox.example";
    private static final String HOST_SCENE_OCR = "http://ocr.sandbox.example";
    // package服务
    private static final String HOST_PACKAGE =  "http://package.sandbox.example";
    // pay服务
    private static final String HOST_PAY =  "http://pay.sandbox.example";
    private static final String HOST_CALENDAR_SHARE = "http://calendar-share.sandbox.example";
    /**
     * SWITCH_EXCEPTION_MODULE is used with version v1 for operations 92, 93, 117, 118, 119, 120
     * and 121.
     */
    private static final String SWITCH_EXCEPTION_MODULE = "valve-sync";

    /**
     * Returns null if any part is empty, otherwise schema/module/version followed by path. For
     * example, "H", "contact", "v2", "/backup.json" gives "H/contact/v2/backup.json". An
     * unrecognised module leaves httpModule empty in get(), so every case that passes it here
     * yields null.
     */
    private static String buildUrl(String schema, String module, String httpVersion, String path) {
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(module) || TextUtils.isEmpty(path) || TextUtils.isEmpty(httpVersion)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(schema)
                .append("/")
                .append(module)
                .append("/")
                .append(httpVersion)
                .append(path);
        return sb.toString();
    }

    /**
     * 判断Host是否获取
     */
    private void checkHost() {
        // Without either consent flag, checkHost leaves the fields untouched, so get() returns ""
        // and the getters return their empty values.
        if (!PersistPrefUtils.isLicenseShown(CloudApplication.appContext)
                && !PersistPrefUtils.isNetworkStatementShown(CloudApplication.appContext)) {
            LogUtil2.error(TAG, "checkHost.      return");
            return;
        }
        LogUtil2.error(TAG, "checkHost.");
        // 进行过主线程判断, 不会出现ANR
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The DNS result is fetched synchronously, so a main-thread call that reaches this
            // point throws. Callers must use a worker thread whenever a host may still be empty.
            // This check comes after the consent test, so without consent a main-thread call
            // returns quietly.
            throw new RuntimeException("cannot running in main thread.");
        }

        // checkHost refetches only while at least one of the five fields is empty; once all are
        // filled it does no work.
        if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(HOST_ALBUM) || TextUtils.isEmpty(HOST_WEB_PAY_URL)
                || TextUtils.isEmpty(HOST_WEB) || TextUtils.isEmpty(HOST_SHARE_ALBUM)) {
            GetDnsProtocol.GetDnsResult dns = CloudDataModel.getDns();
            // The result is accepted only when it is non-null and has non-empty main and album
            // hosts. Otherwise nothing is stored and the next call tries again.
            if ((dns != null) && !TextUtils.isEmpty(dns.mOcloudDNS) && !TextUtils.isEmpty(dns.mAlbumDNS)) {
                this.HOST = dns.mOcloudDNS;
                this.HOST_ALBUM = dns.mAlbumDNS;
                this.HOST_WEB_PAY_URL = dns.mPayUrlDNS;
                this.HOST_WEB = dns.mWebDNS;
                this.HOST_SHARE_ALBUM = dns.mShareAlbumDNS;
            }
        }
    }

    /**
     * Maps an operation code and module name to a URL. It returns "" when the main or album host
     * is unresolved and null when buildUrl finds an empty part. It throws
     * UnsupportedOperationException for codes without a case, and may throw RuntimeException from
     * checkHost on the main thread.
     */
    @Override
    public String get(int operation, int action, String module) {
        LogUtil2.debug(TAG, "operation is " + operation + ", type is " + module);

        checkHost();
        // Only HOST and HOST_ALBUM are required here. Empty share-album or pay-related fields pass
        // this point and surface later as null from buildUrl.
        if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(HOST_ALBUM)) {
            return "";
        }

        // These are the defaults for modules not matched below: the main host, v2 and an empty
        // module segment. "host" differs from HOST only when the module branch reassigns it.
        String host = HOST;
        String httpVersion = HTTP_VERSION_2;
        String httpModule = "";
        if ("calendar".equals(module)) {
            httpVersion = HTTP_VERSION_3;
            httpModule = "calendar";
        } else if ("contact".equals(module)) {
            httpVersion = HTTP_VERSION_2;
            httpModule = "contact";
        } else if ("calllogs".equals(module)) {
            httpVersion = HTTP_VERSION_2;
            httpModule = "call";
        } else if ("setting".equals(module)) {
            httpVersion = HTTP_VERSION_2;
            httpModule = "setting";
        } else if ("note".equals(module)) {
            httpVersion = HTTP_VERSION_2;
            httpModule = "note";
        } else if ("sms".equals(module)) {
            httpVersion = HTTP_VERSION_2;
            httpModule = "sms";
        } else if ("bookmark".equals(module)) {
            httpVersion = HTTP_VERSION_2;
            httpModule = "bookmark";
        } else if ("authority".equals(module)) {
            httpModule = "pub";
            httpVersion = HTTP_VERSION_2;
        } else if ("album".equals(module)) {
            // For album, operation 1 uses v2 and every other operation uses v1, e.g.
            // HOST_ALBUM/sync/v2/backup versus HOST_ALBUM/sync/v1/recovery.
            if (1 == operation) {
                httpVersion = HTTP_VERSION_2;
            } else {
                httpVersion = HTTP_VERSION_1;
            }
            host = HOST_ALBUM;
            httpModule = "sync";
        } else if ("cluster".equals(module)) {
            httpVersion = HTTP_VERSION_2;
            // Cluster requests go to a fixed host rather than a DNS-resolved one.
            host = HOST_ALBUM_CLUSTER;
            httpModule = "albumai";
        } else if ("app_layout".equals(module)) {
            host = HOST_ALBUM;
            httpModule = "app_layout";
            httpVersion = HTTP_VERSION_2;
        } else if ("news".equals(module)) {
            host = HOST_ALBUM;
            httpModule = "news";
            httpVersion = HTTP_VERSION_1;
        } else if ("wifi".equals(module)) {
            host = HOST_ALBUM;
            httpModule = "wifi";
            httpVersion = HTTP_VERSION_1;
        } else if ("record".equals(module)) {
            host = HOST_ALBUM;
            httpModule = "record";
            httpVersion = HTTP_VERSION_1;
        } else if ("album_share".equals(module)) {
            host = HOST_SHARE_ALBUM;
            httpModule = "share";
            httpVersion = HTTP_VERSION_1;
        } else if ("calendar_share".equals(module)) {
            // calendar_share also uses a fixed host, so its URLs do not depend on the share-album
            // field.
            host = HOST_CALENDAR_SHARE;
            httpModule = "calendar_share";
            httpVersion = HTTP_VERSION_1;
        } else if ("cloud_disk".equals(module)) {
            // cloud_disk keeps the main host, giving HOST/drive/v1 as the base for operations 70
            // to 87.
            httpVersion = HTTP_VERSION_1;
            httpModule = "drive";
        }

        // Some cases use the module-derived host, version and module. Others name a host field or
        // fixed host directly and ignore the module mapping entirely.
        switch (operation) {
            case 1: {
                if ("album".equals(module) ||
                        "album_share".equals(module)) {
                    // Album backups use "/backup" instead of "/backup.json". With album_share this
                    // gives HOST_SHARE_ALBUM/share/v1/backup.
                    return buildUrl(host, httpModule, httpVersion, ALBUM_BACKUP);
                }
                if ("calendar".equals(module)) {
                    // Calendar backup forces v4, overriding the v3 that the module branch set.
                    return buildUrl(host, httpModule, HTTP_VERSION_4, BACKUP);
                }
                // Only action value 131072 selects the manual path. For module "sms" that gives
                // HOST/sms/v2/manual_backup.json; any other action falls through to backup.json.
                if (action == 131072) {
                    return buildUrl(host, httpModule, httpVersion, MANUAL_BACKUP);
                }
                return buildUrl(host, httpModule, httpVersion, BACKUP);
            }

            case 2: {
                if ("album".equals(module) ||
                        "album_share".equals(module) ||
                        "calendar_share".equals(module)) {
                    // With calendar_share this yields <calendar share
                    // host>/calendar_share/v1/recovery.
                    return buildUrl(host, httpModule, httpVersion, ALBUM_RECOVERY);
                }
                return buildUrl(host, httpModule, httpVersion, RECOVERY);
            }

            case 3: {
                return buildUrl(host, httpModule, httpVersion, RECOVERY_CONFIRM);

            }

            case 4: {
                // No version is inserted, giving host/file/file_upload. The host still follows the
                // module, so "album" sends it to HOST_ALBUM.
                return buildUrl(host, "file", FILE_UPLOAD);
            }

            case 5: {
                return buildUrl(host, "file", FILE_DOWNLOAD);
            }

            case 6: {
                // Only module "authority" sets httpModule to "pub", giving
                // HOST/pub/v1/token_get_user.json. Another known module substitutes its own
                // segment, and an unknown one yields null.
                return buildUrl(host, httpModule, AUTHORITY);
            }

            case 7: {
                return buildUrl(host, "migrate", MIGRATE);
            }

            case 8: {
                return buildUrl(host, "migrate", CLEAN_MIGRATE);
            }

            case 9: {
                // Non-syncable modules query HOST/pub/v1/has_new_data. Syncable ones use their own
                // module segment with "/v1/has_new".
                if (!RuntimeEnvironment.isSyncableModule(module)) {
                    return buildUrl(host, "pub", CHANGE_QUERY);
                }
                return buildUrl(host, httpModule, ALBUM_CHANGE_QUERY);
            }
            case 10:
                // Cases 10 to 12 ignore the module; an empty share-album host makes 10 and 11
                // return null.
                return buildUrl(HOST_SHARE_ALBUM, "space", APPLY_SPACE);

            case 11:
                return buildUrl(HOST_SHARE_ALBUM, "space", CANCEL_SPACE);

            case 12:
                return buildUrl(SPACE_HOST, "space", QUERY_SPACE);

            case 13:
                return buildUrl(DIRECTORY_CONFIG_HOST, "config", ALBUM_CONFIG);

            case 14:
                // The module argument may contain a slash, e.g. <pay
                // host>/pay/order/v1/saveOrder.json.
                return buildUrl(HOST_PACKAGE, "package", PAY_PACKAGE_QUERY);
            case 15:
                return buildUrl(HOST_PAY, "pay/order", PAY_PACKAGE_BUY);
            case 16:
                return buildUrl(HOST_PAY, "pay/order", PAY_PACKAGE_MY);
            case 17:
                return buildUrl(HOST_PAY, "pay", PAY_PACKAGE_NOTIFY);
            case 18:
                return buildUrl(HOST_PAY, "pay", PAY_DETAIL);
            case 19:
                return buildUrl(HOST_PAY, "pay/order", PAY_UPDATE_SPACE);
            // Codes that have no case, such as 20, reach the default branch and throw.
            case 21:
                return buildUrl(HOST_PAY, "pay/order", PAY_UPDATE_PACKAGE);
            case 22:
                return buildUrl(HOST_PAY, "pay/order", PAY_ORDER_EXPIRE);
            case 23:
                return buildUrl(HOST_PAY, "pay/order", PAY_FEATURE_PACKAGE);
            case 24:
                return buildUrl(HOST_PAY, "pay/order", PAY_PAY_SIGN);

            case 25:
                // The timeline cases always use HOST, even when the module branch moved "host"
                // elsewhere.
                return buildUrl(HOST, httpModule, TIMELINE_CONTACT_NUM);
            case 26:
                return buildUrl(HOST, httpModule, TIMELINE_CONTACT_HISTORY);
            case 27:
                return buildUrl(HOST, httpModule, TIMELINE_CONTACT_RECOVERY);

            case 28:
                // This is plain concatenation with no empty check. HOST is known to be non-empty
                // here, so the result is HOST + "/pub/v1/get_user_devices".
                return HOST + GET_DEVICE_BACKUP_INFO;
            case 29:
                return HOST + DELETE_DEVICE_BACKUP_INFO;
            case 30:
                // Unlike cases 28 and 29, this uses the module-derived host and segment, so an
                // unknown module yields null.
                return buildUrl(host, httpModule, RECOVERY_DEVICE_BACKUP_INFO);

            case 31:
                return buildUrl(HOST_SCENE_OCR, "sceneocr", UPDATE_SCENE_OCR);

            case 32:
                return buildUrl(HOST_SCENE_OCR, "sceneocr", UPDATE_DICTIONARY);

            case 33:
                return buildUrl(HOST_SCENE_OCR, "sceneocr", UPDATE_DICTIONARY_SECRET_KEY);

            case 34:
                // With module "cluster" this gives <cluster
                // host>/albumai/cluster_web/v1/req_cluster.
                return buildUrl(host, httpModule, ALBUM_CLUSTER_START);

            case 35:
                return buildUrl(host, httpModule, ALBUM_CLUSTER_GET_RESULT);

            case 36:
                return buildUrl(HOST, httpModule, DEVICE_HAS_BACKUP_DATA);

            case 37:
                // This concatenates directly onto HOST, as cases 28 and 29 do.
                return HOST + DEVICE_TOKEN_VALIDATE;
            case 39:
                // The two-argument buildUrl joins host and path only. If the share-album host was
                // stored empty, these family-space cases return null.
                return buildUrl(HOST_SHARE_ALBUM, GET_FAMILY_SPACE);
            case 40:
                return buildUrl(HOST_SHARE_ALBUM, GET_DETAIL_SPACE);
            case 41:
                return buildUrl(HOST_SHARE_ALBUM, ADD_SPACE_FAMILY_GROUP);
            case 42:
                return buildUrl(HOST_SHARE_ALBUM, CREATE_SPACE_FAMILY_GROUP);
            case 43:
                return buildUrl(HOST_SHARE_ALBUM, RETREAT_SPACE_FAMILY_GROUP);
            case 46:
                return buildUrl(SPACE_HOST, "space", GET_USER_ROOT);
            case 50:
                return buildUrl(HOST_SHARE_ALBUM, "dynamics", GET_SHARED_ALBUM_DYNAMIC_NUMBER);
            case 51:
                // The version comes from the module: with album_share this is
                // HOST_SHARE_ALBUM/album-share-group/v1/cancelInvite.
                return buildUrl(host, "album-share-group", httpVersion, GET_CANCEL_INVITE);
            case 66:
                return buildUrl(SPACE_HOST, "space", GET_PC_USER_ROOT);

            // share album
            case 49:
                // These three cases pin "v1" and the share-album host regardless of the module
                // passed in.
                return buildUrl(HOST_SHARE_ALBUM, "album-share-group", "v1", GET_ALL_SHARED_ALBUM);
            case 47:
                return buildUrl(HOST_SHARE_ALBUM, "album-share-group", "v1", GET_CREATE_SHARED_ALBUM);
            case 48:
                return buildUrl(HOST_SHARE_ALBUM, "album-share-group", "v1", GET_DELETE_SHARED_ALBUM);
            case 69:
                return buildUrl(host, "album-share-group", httpVersion, GET_SHARE_CONFIRM_INVITE);
            case 52:
                return buildUrl(host, "album-share-group", httpVersion, GET_INVITE_GROUP_MEMBER);
            case 53:
                return buildUrl(host, "album-share-group", httpVersion, GET_DELETE_INVALID_GROUP_MEMBER);
            case 54:
                return buildUrl(host, "album-share-group", httpVersion, GET_REMOVE_GROUP_MEMBER);
            case 55:
                return buildUrl(host, "album-share-group", httpVersion, GET_MEMBER_QUIT_GROUP);
            case 56:
                return buildUrl(host, "album-share-group", httpVersion, GET_CURRENT_GROUP_MEMBERS);
            case 57:
                return buildUrl(host, "album-share-group/account-api", httpVersion, GET_USER_BASIC_INFO);
            case 58:
                // Cases 58 and 59 use a literal account host instead of a field.
                return buildUrl("http://account.sandbox.example", "album-share-group/account-api", httpVersion,
                        GET_USERS_DETAIL_INFO);
            case 59:
                return buildUrl("http://account.sandbox.example", "album-share-group/account-api", httpVersion,
                        GET_USERS_BASIC_INFO);
            case 60:
                return buildUrl(host, "album-share-group", httpVersion, GET_INVITE_BATCH_MEMBERS);
            case 61:
                return buildUrl(host, "album-share-group", httpVersion, GET_BATCH_INVITE_USERS);
            case 62:
                // With album_share this gives HOST_SHARE_ALBUM/share/v1/has_new.
                return buildUrl(host, httpModule, httpVersion, QUERY_SHARE_ALBUM_HAS_NEW);

            // share calendar
            case 63:
                // With calendar_share this gives <calendar share
                // host>/calendar_share/v1/find_share_infos.
                return buildUrl(host, httpModule, httpVersion, QUERY_FIND_SHARE_INFOS);
            case 64:
                return buildUrl(host, httpModule, httpVersion, QUERY_SHARE_CALENDAR_INVITED_STATUS);
            case 65:
                return buildUrl(host, httpModule, httpVersion, GET_SHARE_CALENDAR_LOCAL_SSOID);
            // Remove 状态/结果上传
            case 90:
                // The three-argument form gives RECALL_HOST/recall/result/report with no version.
                return buildUrl(RECALL_HOST, RECALL_MODULE, UP_RESULT);
            // Remove 获取状态
            case 91:
                return buildUrl(RECALL_HOST, RECALL_MODULE, GET_MODULE);
            case 45:
                // This yields <pay host>/pay/order/v2/userCurOrderAutoStatus, with the version
                // carried in the path.
                return buildUrl(HOST_PAY, GET_USER_CUR_ORDER_AUTO_STATUS);
            // 查询状态
            case 120:
                // Cases 117 to 121 use HOST, giving HOST/valve-sync/v1/t2/get-user-status. Cases
                // 92 and 93 use the module-derived host instead.
                return buildUrl(HOST, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, GET_USER_STATUS);
            // 上传活跃用户信息
            case 92:
                return buildUrl(host, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, UPLOAD_STATE);
            // 下载活跃用户信息
            case 93:
                return buildUrl(host, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, DOWNLOAD_STATE);
            case 117:
                return buildUrl(HOST, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, IS_MULTI_DEVICES_USER);
            case 118:
                return buildUrl(HOST, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, GET_ACTIVE_DEVICES);
            // 上传静默用户信息
            case 119:
                return buildUrl(HOST, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, CLOSE_INACTIVE_DEVICES);
            // 上传静默用户结果
            case 121:
                return buildUrl(HOST, SWITCH_EXCEPTION_MODULE, HTTP_VERSION_1, DEVICE_CLOSE_RESULT);
            case 44:
                // The banner request is tied to HOST, while the popup at 122 follows the module
                // host.
                return buildUrl(HOST, GET_HOME_BANNER);
            case 122:
                return buildUrl(host, GET_HOME_POPUP_WINDOW);
            case 88:
                // Push content pins module "push" and version v2 on the module-derived host.
                return buildUrl(host, "push", "v2", GET_PUSH_CONTENT);
            case 70:
                // For module cloud_disk this gives HOST/drive/v1/list; the other disk cases differ
                // only in path.
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_GET_LIST);
            case 71:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_CREATE_DIR);
            case 72:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_RENAME_DIR);
            case 73:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_RENAME_FILE);
            case 74:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_MOVE_FILE_DIR);
            case 75:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_DELETE_FILE_DIR);
            case 76:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_RESTORE_LIST_DIR);
            case 77:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_RECOVERY_FILES_DIR);
            case 78:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_DELETE_FLIES_DIR);
            case 79:
                // Cases 79 and 80 bypass the module mapping and join the full path to HOST_ALBUM.
                return buildUrl(HOST_ALBUM, CLOUD_DISK_GET_ALL_ROUTE);
            case 80:
                return buildUrl(HOST_ALBUM, CLOUD_DISK_GET_THUMB_SIGNATURE);
            case 81:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_GET_CLIENT_CONFIG);
            case 85:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_SAVE_SRC_FILE_INFO_DIR);
            case 82:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_FILE_IS_EXIST);
            case 86:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_DOWNLOAD_DIR_INFO_DIR);
            case 87:
                return buildUrl(host, httpModule, httpVersion, CLOUD_DISK_DOWNLOAD_FILE_INFO_DIR);
            case 83:
                // The version follows the module while the host and "space" segment are fixed.
                // With cloud_disk this gives HOST_ALBUM/space/v1/applySpace.
                return buildUrl(HOST_ALBUM, "space", httpVersion, CLOUD_DISK_APPLY_SPACE);
            case 89:
                return buildUrl(HOST_ALBUM, "space", httpVersion, CLOUD_DISK_GET_SPACE_LEFT);
            case 84:
                // The path already holds its "/portal" prefix, so the host and path are joined
                // directly.
                return buildUrl(host, CLOUD_DISK_SET_USEINFO_DIR);
            case 212:
                return buildUrl(host, IMAGE_GLOBAL_ID_TO_FILE_ID);
            case 38:
                return buildUrl(HOST_SCENE_OCR, GET_REAL_TIME_OCR);
            case 124:
                return buildUrl(host, CALL_BACK_POPUP);
            case 123:
                return buildUrl(HOST, "abtest", HTTP_VERSION_1, GET_ABTEST_INFO);
            default:
                // Every unmatched code ends here, after checkHost and the module mapping have
                // already run.
                throw new UnsupportedOperationException("no this operation.");
        }
    }

    /**
     * Triggers a lookup only while the album host is empty. It returns "" when consent is missing
     * or the lookup fails, and can throw on the main thread only in that empty state.
     */
    @Override
    public String getAlbumHost() {
        if (TextUtils.isEmpty(HOST_ALBUM)) {
            checkHost();
        }
        return HOST_ALBUM;
    }

    @Override
    public String getCloudHost() {
        if (TextUtils.isEmpty(HOST)) {
            checkHost();
        }
        return HOST;
    }

    @Override
    public String getShareAlbumHost() {
        if (TextUtils.isEmpty(HOST_SHARE_ALBUM)) {
            checkHost();
        }
        return HOST_SHARE_ALBUM;
    }

    @Override
    public String getWebHost() {
        if(TextUtils.isEmpty(HOST_WEB)){
            checkHost();
        }
        return HOST_WEB;
    }

    /**
     * Appends back_refresh=true with "?" or "&" depending on whether a query already exists. For
     * example, "P" becomes "P?back_refresh=true" and "P?a=1" becomes "P?a=1&back_refresh=true". An
     * empty host is returned as "".
     */
    @Override
    public String getWebPayUrl() {
        if (TextUtils.isEmpty(HOST_WEB_PAY_URL)){
            checkHost();
        }

        String url = HOST_WEB_PAY_URL;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }

            url = url + new StringBuilder().append("back_refresh").append("=").append(String.valueOf(true)).toString();
        }

        return url;
    }

    /**
     * Same as the no-argument form but with urlName as the parameter key, unencoded. A null
     * urlName is appended by StringBuilder as "null", giving "...null=true".
     */
    @Override
    public String getWebPayUrl(String urlName) {
        if (TextUtils.isEmpty(HOST_WEB_PAY_URL)){
            checkHost();
        }

        String url = HOST_WEB_PAY_URL;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }

            url = url + new StringBuilder().append(urlName).append("=").append(String.valueOf(true)).toString();
        }

        return url;
    }

    /**
     * Code 67 returns the agreement page, 68 the privacy page, and any other code the bare web
     * host. If HOST_WEB is still empty, 67 and 68 return just the relative path.
     */
    @Override
    public String getWebUrl(int operation) {
        if(TextUtils.isEmpty(HOST_WEB)){
            checkHost();
        }
        String result = "";
        switch (operation) {
            case 67:
                result = HOST_WEB + GET_USER_AGREEMENT;
                break;
            case 68:
                result = HOST_WEB + GET_PRIVACY;
                break;
            default:
                result = HOST_WEB;
                break;
        }
        return result;
    }

    /**
     * Produces schema/module followed by path with no version, e.g. "H", "file", "/file_upload"
     * gives "H/file/file_upload". It returns null if any part is empty.
     */
    private static String buildUrl(String schema, String module, String path) {
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(module) || TextUtils.isEmpty(path)) {
            return null;
        }
        return schema + "/" + module + path;
    }
    /**
     * Joins host and path with nothing between them, so path must start with "/". It returns null
     * if either is empty.
     */
    private static String buildUrl(String schema, String path) {
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(path)) {
            return null;
        }
        return schema + path;
    }
}
