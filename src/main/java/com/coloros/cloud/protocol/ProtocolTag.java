/*
 * Holds only string constants for the cloud protocol: command words, body field keys, header
 * names, sync types and share fields, grouped by name prefix. Most HEADER_ values are uppercase
 * names with the "OCLOUD-" prefix, and most CONTENT_ values are camelCase keys. The class has no
 * methods or state, so any code that reads these keys depends only on the exact string values.
 */
package com.coloros.cloud.protocol;

/**
 * Each field is a static final String set from a literal, which makes it a compile-time constant
 * that the Java compiler copies into every class using it; after changing a value, recompile all
 * referencing classes, or they keep the old string.
 */
public class ProtocolTag {

    public static final String CMD = "cmd";
    /**
     * The delete commands are "del" and "syncdel", not "delete"; compare against these constants
     * rather than retyped words.
     */
    public static final String CMD_ADD = "add";
    public static final String CMD_UPDATE = "update";
    public static final String CMD_DELETE = "del";
    public static final String CMD_SYNC_DELETE = "syncdel";
    public static final String DATA_TYPE = "dataType";
    public static final String DATA = "data";
    public static final String GROUP_ID = "groupId";
    public static final String ITEMS = "items";
    public static final String ITEM_ID = "itemId";
    public static final String GLOBAL_ID = "globalId";
    public static final String DIGEST = "digest";
    /**
     * "last" is the same key that ResponseBean binds to its anchor time field, so the two must
     * change together.
     */
    public static final String LAST = "last";
    public static final String PAGE = "page";
    public static final String RESULTS = "results";
    public static final String MATCH_IDS = "matchIds";
    public static final String KEY_STATICS = "statics";
    public static final String DEL_ITEMS = "delGIds";
    public static final String SYNC_DEL_ITEMS = "syncDelGids";
    public static final String HEADER_VERSION = "OCLOUD-VERSION";
    public static final String HEADER_OCLOUD_IS_EXP = "OCLOUD-EXP";
    public static final String HEADER_OCLOUD_DICT_VER = "OCLOUD-DICT-VERSION";
    public static final String HEADER_OCLOUD_SCENE_VER = "OCLOUD-SCENE-VER";
    public static final String HEADER_OCLOUD_CLIENT_OCR_VER = "OCLOUD-CLIENT-OCR-VER";
    public static final String HEADER_OCLOUD_CLIENT_SCENE_VER = "OCLOUD-CLIENT-SCENE-VER";
    public static final String HEADER_OCLOUD_OCR_VER = "OCLOUD-OCR-VER";
    public static final String HEADER_OCLOUD_OTA_VERSION = "OCLOUD-OTA-VERSION";
    public static final String HEADER_OCLOUD_THIRD_VERSION = "OCLOUD-THIRD-VERSION";
    public static final String HEADER_OCLOUD_THIRD_CLIENT_VER = "OCLOUD-THIRD-CLIENT-VER";
    public static final String HEADER_ANDROID_VERSION = "OCLOUD-ANDROID";
    public static final String HEADER_APP_VERSION = "OCLOUD-APP";
    public static final String HEADER_COLOROS_VERSION = "OCLOUD-COLOROS";
    public static final String HEADER_IMEI = "OCLOUD-IMEI";
    public static final String HEADER_BUILD_MODEL = "OCLOUD-BUILD-MODEL";
    public static final String HEADER_MODEL = "OCLOUD-MODEL";
    public static final String HEADER_BRAND = "OCLOUD-BRAND";
    public static final String HEADER_OCLOUD_OCLOUD_LANGUAGE = "OCLOUD-LANG";
    public static final String HEADER_OCLOUD_REGION = "OCLOUD-REGION";
    public static final String HEADER_OCLOUD_REGION_MARK = "OCLOUD-REGION-MARK";
    public static final String HEADER_OCLOUD_LOCATION = "OCLOUD-LOCATION";
    public static final String HEADER_OCLOUD_HOST_SHARE_ALBUM = "OCLOUD-HOST-SHARE-ALBUM";
    public static final String HEADER_OCLOUD_HOST_PAY = "OCLOUD-HOST-PAY";
    public static final String HEADER_OCLOUD_GRAY_VERSION = "OCLOUD-GRAY";
    /**
     * Holds a digit string rather than an "OCLOUD-" name like HEADER_OCLOUD_GRAY_VERSION, so the
     * two cannot replace each other.
     */
    public static final String HEADER_OCLOUD_GRAY_VERSION_2 = "201804";
    public static final String HEADER_OCLOUD_CRC_32 = "OCLOUD-CRC32";
    public static final String HEADER_OCLOUD_ACCESS_TOKEN = "OCLOUD-ACCESSTOKEN";
    public static final String HEADER_OCLOUD_OCLOUD_ENCRYPTKEY = "OCLOUD-ENCRYPTKEY";
    public static final String HEADER_TIMESTAMP = "OCLOUD-TIMESTAMP";
    public static final String HEADER_SESSION = "OCLOUD-SESSIONKEY";
    public static final String HEADER_TOKEN = "OCLOUD-TOKEN";
    public static final String HEADER_OCLOUD_APP_ID = "OCLOUD-APPID";
    /**
     * This is the standard HTTP Content-Type header; HTTP header names are matched without regard
     * to case, unlike the body keys here.
     */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_OCLOUD_REGISTRATION_ID = "OCLOUD-REGISTRATION-ID";
    /**
     * Lowercase, unlike the other header names; because HTTP header names ignore case, this still
     * matches the same header however it is written.
     */
    public static final String HEADER_BUCKET_TOKEN = "ocloud-verification";

    /**
     * CONTENT_TIMESTAMP ("timestamp") and CONTENT_TIME_STAMP ("timeStamp") differ only in case and
     * are two distinct keys.
     */
    public static final String CONTENT_TIMESTAMP = "timestamp";
    public static final String CONTENT_SESSION_ID = "sessionId";
    public static final String CONTENT_TOKEN = "token";
    public static final String CONTENT_TOTAL_ITEMCOUNT = "totalItemCount";
    public static final String CONTENT_ANDROID_VERSION = "androidVersion";
    public static final String CONTENT_COLOROS_VERSION = "colorVersion";
    public static final String CONTENT_BUILD_MODEL = "buildModel";
    public static final String CONTENT_APP_VERSION = "appVersion";
    public static final String CONTENT_IMEI = "imei";
    public static final String CONTENT_PAGE_SIZE = "pageSize";
    public static final String CONTENT_PAGE_URL_ENCODE = "pageUrlEncode";
    public static final String CONTENT_TIME_LINE_GID = "gid";
    public static final String CONTENT_INFO = "info";
    public static final String CONTENT_ITEM_INDEX = "itemIndex";
    public static final String CONTENT_APPREQVOS = "appReqVOs";
    public static final String CONTENT_NEED_RECOVERY_IMEI = "needRecoveryIMEI";
    public static final String CONTENT_NEED_DELETE_IMEI = "needDeleteIMEI";
    public static final String CONTENT_VERSION = "version";
    public static final String CONTENT_IS_FINAL = "final";
    /**
     * The key sent is "latestPublishTime", not a key containing "version", even though the
     * constant's name says version.
     */
    public static final String CONTENT_BANNER_VERSION = "latestPublishTime";
    public static final String CONTENT_TIME_STAMP = "timeStamp";
    public static final String CONTENT_LOCALE = "locale";
    public static final String CONTENT_USER_ID = "userId";
    public static final String CONTENT_TEMPLATE_CODE = "templateCode";
    public static final String CONTENT_ENCRYPTKEY = "encryptKey";
    public static final String CONTENT_SPACE_ID = "spaceId";

    /**
     * SYNC_TYPE is paired with exactly two values here, "full" and "incr".
     */
    public static final String SYNC_TYPE = "syncType";
    public static final String SYNC_TYPE_FULL = "full";
    public static final String SYNC_TYPE_INCR = "incr";

    /**
     * Lowercase with an underscore, outside the "OCLOUD-" header naming used above.
     */
    public static final String HEADER_ENTER_ID = "enter_id";

    public static final String SHARE_CONTENT = "shareContent";
    public static final String SHARE_BATCH_ID = "batchId";
    public static final String SHARE_TIME = "shareTime";
    /**
     * The image count key is plain "shareCount", while the video count key is "shareVideoCount".
     */
    public static final String SHARE_IMAGE_COUNT = "shareCount";
    public static final String SHARE_VIDEO_COUNT = "shareVideoCount";
}
