/*
 * Builds request payloads for the cloud sync protocol and turns them back into a request ready to
 * send. The static to...Bundle methods put the encrypted IMEI, device details, a token and the
 * current time into a Gson JsonObject. For backups they also add paging fields and the
 * add/update/delete items, then store the JSON text under KEY_CONTENT and a numeric operation code
 * under KEY_OPERATION. fromBundle reverses this: it reparses KEY_CONTENT, asks the URLFactory for
 * the endpoint and copies the device fields into a header map. The getters expose the body, URL
 * and headers it produced.
 */
package com.coloros.cloud.protocol;

import text.LogHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.SyncData;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.error.CloudMessageException;
import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one prepared request; body, URL and headers are set only by fromBundle, and an instance
 * made any other way has all three null.
 */
public class ProtocolDataGenerator {
    protected static final String TAG = "ProtocolDataGenerator";

    /**
     * Raw KEY_CONTENT text, kept as the request body even when it fails to parse as a JSON object.
     */
    private String mContentBody;

    /**
     * Stays null when the body is not a JSON object, because the URL is looked up only after a
     * successful parse.
     */
    private String mUrl;

    /**
     * Stays null on the same unparsable-body path, so callers of getHeaders must handle null.
     */
    private Map<String, String> mHeaders;


    public String getBody() {
        return mContentBody;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Expects a bundle from one of the to...Bundle methods. The operation code, REQUEST_SOURCE
     * (65536 when absent) and the body's dataType together pick the URL. The body must contain
     * every field read below except needRecoveryIMEI, since get returns null for a missing key and
     * getAsString on that null throws.
     */
    public static ProtocolDataGenerator fromBundle(URLFactory urlFactory, Bundle bundle) {
        ProtocolDataGenerator dataGenerator = new ProtocolDataGenerator();
        int operation = bundle.getInt("KEY_OPERATION");
        dataGenerator.mContentBody = bundle.getString("KEY_CONTENT");
        Gson gson = new Gson();
        JsonObject jsonObject = null;

        try {
            // A malformed body, or one Gson reads as null, leaves jsonObject null, so the
            // generator comes back with only its body set.
            jsonObject = gson.fromJson(dataGenerator.mContentBody, JsonObject.class);
        } catch (JsonSyntaxException e) {
            // do nothing;
        }

        if (jsonObject != null) {
            String module = jsonObject.get("dataType").getAsString();
            int source = bundle.getInt("REQUEST_SOURCE", 65536);
            dataGenerator.mUrl = urlFactory.get(operation, source, module);
            String imei = jsonObject.get("imei").getAsString();
            String buildModel = jsonObject.get("buildModel").getAsString();
            String colorVersion = jsonObject.get("colorVersion").getAsString();
            String androidVersion = jsonObject.get("androidVersion").getAsString();
            String appVersion = jsonObject.get("appVersion").getAsString();
            String token = jsonObject.get("token").getAsString();
            // An empty token in the body falls back to the token AccountUtils returns for the
            // application context at send time.
            if (TextUtils.isEmpty(token)) {
                token = AccountUtils.getToken(CloudApplication.appContext);
            }
            String timestamp = jsonObject.get("timestamp").getAsString();
            dataGenerator.mHeaders = new HashMap<>();
            // Optional field: only the paged path of the generic toBundle writes it, so the header
            // is added only when the key is present.
            JsonElement needRecoveryIMEI = jsonObject.get("needRecoveryIMEI");
            if (needRecoveryIMEI != null) {
                String needRecoveryIMEIStr = needRecoveryIMEI.getAsString();
                dataGenerator.mHeaders.put("needRecoveryIMEI", needRecoveryIMEIStr);
            }
            dataGenerator.mHeaders.put("OCLOUD-IMEI", imei);
            // Free-text device values go through getValueEncoded so no control or non-ASCII
            // character reaches a header value; the IMEI above is used exactly as given.
            dataGenerator.mHeaders.put("OCLOUD-MODEL", ProtocolDataGenerator.getValueEncoded(buildModel));
            dataGenerator.mHeaders.put("OCLOUD-COLOROS", ProtocolDataGenerator.getValueEncoded(colorVersion));
            dataGenerator.mHeaders.put("OCLOUD-ANDROID", ProtocolDataGenerator.getValueEncoded(androidVersion));
            dataGenerator.mHeaders.put("OCLOUD-APP", ProtocolDataGenerator.getValueEncoded(appVersion));
            dataGenerator.mHeaders.put("OCLOUD-REGISTRATION-ID", OPushManager.getInstance().getRegistrationId());
            dataGenerator.mHeaders.put("OCLOUD-GRAY", "201804");
            // The token header is sent only for modules RuntimeEnvironment reports as syncable;
            // every other module sends no OCLOUD-TOKEN.
            if (module != null) {
                if (RuntimeEnvironment.isSyncableModule(module)) {
                    dataGenerator.mHeaders.put("OCLOUD-TOKEN", token);
                }
            }
            dataGenerator.mHeaders.put("OCLOUD-TIMESTAMP", timestamp);
            // This header is recomputed from the running app rather than copied from the body's
            // appVersion.
            dataGenerator.mHeaders.put("OCLOUD-VERSION", CloudDeviceInfo.getVersionCode(CloudApplication.appContext));
        }
        return dataGenerator;
    }

    /**
     * A null or empty value gives "". Newlines are dropped first. If any remaining char is outside
     * 32..126, the whole string is URL-encoded as UTF-8: "Phone é" becomes "Phone+%C3%A9". Plain
     * printable ASCII comes back unchanged. Carriage returns and tabs are not dropped, so they
     * also cause encoding.
     */
    private static String getValueEncoded(String headValue) {
        if (TextUtils.isEmpty(headValue)) {
            return "";
        }
        String removedN = headValue.replace("\n", "");
        int length = removedN.length();
        for (int i = 0; i < length; i++) {
            char c = removedN.charAt(i);
            // The first out-of-range character ends the scan by returning the encoded text; if
            // encoding throws, the scan goes on, and when every attempt fails the newline-free
            // text is returned.
            if (c <= 31 || c >= 127) {
                try {
                    return URLEncoder.encode(removedN, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogHelper.e("getValueEncoded catch = ", e, TAG);
                }
            }
        }
        return removedN;
    }

    /**
     * Wraps each packet as an item holding itemId, globalId, data, digest and cmd, and appends it
     * to jsonArray; a null array adds nothing. Ids are copied only when non-null, "del" items
     * carry no data, and digest is always empty.
     */
    private static void putPacketArrayToJsonArray(PacketFactory factory, PacketArray array, PacketArray jsonArray, String cmd) {
        int size = array == null ? 0 : array.size();
        for (int i = 0; i < size; i++) {
            Packet packet = array.get(i);
            Packet item = factory.newKv();
            String id = packet.getString("itemId");
            if (id != null) {
                item.putString("itemId", id);
            }
            id = packet.getString("globalId");
            if (id != null) {
                item.putString("globalId", id);
            }
            if (!cmd.equals("del")) {
                item.putKV("data", packet);
            }
            item.putString("digest", "");
            item.putString("cmd", cmd);
            jsonArray.add(item);
        }
    }

    /**
     * Album variant: globalId is left out when empty or the literal "NULL", both "del" and
     * "syncdel" items omit data, and no digest field is written.
     */
    private static void putAlbumPacketArrayToJsonArray(PacketFactory factory, PacketArray array, PacketArray jsonArray, String cmd) {
        int size = array == null ? 0 : array.size();
        for (int i = 0; i < size; i++) {
            Packet packet = array.get(i);
            Packet item = factory.newKv();
            String id = packet.getString("itemId");
            if (id != null) {
                item.putString("itemId", id);
            }
            id = packet.getString("globalId");
            if (!"NULL".equals(id) && !TextUtils.isEmpty(id)) {
                item.putString("globalId", id);
            }
            if (!(cmd.equals("del") || cmd.equals("syncdel"))) {
                item.putKV("data", packet);
            }
            item.putString("cmd", cmd);
            jsonArray.add(item);
        }
    }

    /**
     * Maps the two backup and two restore types to "full" or "incr". Any other value, including
     * "confirm" or null, gives "", so callers skip the syncType field.
     */
    private static String getSyncTypeContent(String syncType) {
        if ("backup_full".equals(syncType)) {
            return "full";
        } else if ("backup_incr".equals(syncType)) {
            return "incr";
        } else if ("restore_full".equals(syncType)) {
            return "full";
        } else if ("restore_incr".equals(syncType)) {
            return "incr";
        }
        return "";
    }

    /**
     * Entry point without page info: syncable modules use the album format, all other modules the
     * generic one.
     */
    public static Bundle toBundle(Context mContext, PacketFactory factory, Account account, String dataType, String syncType, SyncData<PacketArray<?>> syncData) throws CloudMessageException {
        if (RuntimeEnvironment.isSyncableModule(dataType)) {
            return toAlbumBundle(mContext, factory, account, dataType, syncType, syncData, null);
        } else {
            return toBundle(mContext, factory, account, dataType, syncType, syncData, null);
        }
    }

    /**
     * Builds the album request. It throws CloudMessageException when the encrypted IMEI is empty
     * and returns null for a backup without syncData. The operation code is 1 for backup, 2 for
     * restore and 3 for confirm. For any other sync type it stays 0 and KEY_CONTENT is never set.
     */
    public static Bundle toAlbumBundle(Context mContext, PacketFactory factory, Account account, String dataType, String syncType,  SyncData<PacketArray<?>> syncData, Bundle pageInfo) throws CloudMessageException {
        JsonObject jsonObject = new JsonObject();
        String token = AccountUtils.getToken(CloudApplication.appContext);
        String imei = CloudDeviceInfo.getEncryptedImei(mContext);
        String timestamp = Long.toString(System.currentTimeMillis());
        if (TextUtils.isEmpty(imei)) {
            throw new CloudMessageException("imei is empty");
        }
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("buildModel", CloudDeviceInfo.getMarketName());
        jsonObject.addProperty("colorVersion", CloudDeviceInfo.getOpporomVersion());
        jsonObject.addProperty("androidVersion", CloudDeviceInfo.getOsVersion());
        jsonObject.addProperty("appVersion", CloudDeviceInfo.getVersionCode(mContext));
        jsonObject.addProperty("version", "");
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("timestamp", timestamp);
        String scType = getSyncTypeContent(syncType);
        if (!CloudUtils2.isBlank(scType)) {
            jsonObject.addProperty("syncType", scType);
        }
        jsonObject.addProperty("dataType", dataType);
        // The flag is true only for the two backup types, so itemIndex, totalItemCount and
        // sessionId are written for restore, confirm and any other type, never for backups.
        boolean isPagingSync = false;
        if ("backup_full".equals(syncType) || "backup_incr".equals(syncType)) {
            isPagingSync = true;
        }
        if (!isPagingSync) {
            if (pageInfo != null) {
                int itemIndex = pageInfo.getInt("itemIndex");
                int totalItemCount = pageInfo.getInt("totalItemCount");
                String sessionId = pageInfo.getString("sessionId", "");
                jsonObject.addProperty("itemIndex", itemIndex);
                jsonObject.addProperty("totalItemCount", totalItemCount);
                jsonObject.addProperty("sessionId", sessionId);
            }
        }
        // Share and batch fields are copied for every sync type, each only when pageInfo contains
        // its key.
        if (pageInfo != null) {
            if (pageInfo.containsKey("last")) {
                jsonObject.addProperty("last", pageInfo.getLong("last"));
            }
            if (pageInfo.containsKey("groupId")) {
                jsonObject.addProperty("groupId", pageInfo.getLong("groupId"));
            }
            if (pageInfo.containsKey("shareTime")) {
                jsonObject.addProperty("shareTime", pageInfo.getLong("shareTime"));
            }
            if (pageInfo.containsKey("shareContent")) {
                jsonObject.addProperty("shareContent", pageInfo.getString("shareContent"));
            }
            if (pageInfo.containsKey("shareCount")) {
                jsonObject.addProperty("shareCount", pageInfo.getInt("shareCount"));
            }
            if (pageInfo.containsKey("shareVideoCount")) {
                jsonObject.addProperty("shareVideoCount", pageInfo.getInt("shareVideoCount"));
            }
            if (pageInfo.containsKey("batchId")) {
                jsonObject.addProperty("batchId", pageInfo.getString("batchId"));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("dataType", dataType);
        int opType = 0;
        if ("backup_full".equals(syncType) || "backup_incr".equals(syncType)) {
            // A backup needs syncData; without it no bundle is produced.
            if (syncData == null) {
                return null;
            }
            // A space key saved in preferences is attached as spaceId only when it is non-empty.
            String spaceKey = PrefUtils.getString(mContext, "apply_space_key", "");
            if (!spaceKey.equals("")) {
                jsonObject.addProperty("spaceId", spaceKey);
            }

            // Add items go before update items in the single items array.
            PacketArray jsonArray = factory.newKvArray();
            putAlbumPacketArrayToJsonArray(factory, syncData.getAddData(), jsonArray, "add");
            putAlbumPacketArrayToJsonArray(factory, syncData.getUpdateData(), jsonArray, "update");

            PacketArray deleteArray = syncData.getDeletedData();
            List<String> deleteList = new ArrayList<>();
            int deleteLength = deleteArray == null ? 0 : deleteArray.size();
            String finalDeleteString = null;
            // Each pass serializes the whole list so far, so after the loop finalDeleteString
            // holds every deleted globalId as a JSON string array: ids a and b give ["a","b"].
            // With no deletions it stays null and delGIds is left out. HTML escaping is off, so
            // characters such as < or = stay literal.
            for (int i = 0; i < deleteLength; i++) {
                deleteList.add(deleteArray.get(i).getString("globalId"));
                finalDeleteString = new GsonBuilder().disableHtmlEscaping().create().toJson(deleteList.toArray(new String[0]));
            }//删除时的格式'["003','002","004","005"]'
            if (LogUtil2.forceLog) {
                LogUtil2.debug(TAG, "dataToJson:" + jsonArray.toT().toString());
            }
            String dataToJson = jsonArray.toT().toString();
            JsonParser parser = new JsonParser();  //创建JSON解析器
            // The array's string form is parsed back into a Gson element so that items is nested
            // JSON rather than a quoted string.
            if (dataToJson != null) {
                jsonObject.add("items", parser.parse(dataToJson));
            }
            if (finalDeleteString != null) {
                jsonObject.add("delGIds", parser.parse(finalDeleteString));
                LogUtil2.debug(TAG, "gIds json2string: " + jsonObject.get("delGIds").toString());
            }

            // Sync-deleted globalIds are gathered the same way into syncDelGids, which is also
            // left out when there are none.
            PacketArray syncDeleteArray = syncData.getSyncDeletedData();
            List<String> syncDeleteList = new ArrayList<>();
            int syncDeleteSize = syncDeleteArray == null ? 0 : syncDeleteArray.size();
            String syncDeleteString = null;
            for (int i = 0; i < syncDeleteSize; i++) {
                syncDeleteList.add(syncDeleteArray.get(i).getString("globalId"));
                syncDeleteString = new GsonBuilder().disableHtmlEscaping().create().toJson(syncDeleteList.toArray(new String[0]));
            }

            LogHelper.logInfo("syncGids: ", syncDeleteString, TAG);
            if (syncDeleteString != null) {
                jsonObject.add("syncDelGids", parser.parse(syncDeleteString));
                LogUtil2.debug(TAG, "syncGids json2string: " + jsonObject.get("syncDelGids").toString());
            }

            bundle.putString("KEY_CONTENT", jsonObject.toString());
            opType = 1;
        } else if ("restore_full".equals(syncType) || "restore_incr".equals(syncType)) {
            opType = 2;
            bundle.putString("KEY_CONTENT", jsonObject.toString());
        } else if ("confirm".equals(syncType)) {
            opType = 3;
            // Confirm sends the update data as results; syncData is dereferenced here without a
            // null check, so callers must pass it for confirm.
            String resultString = syncData.getUpdateData().toT().toString();
            if (resultString != null) {
                jsonObject.add("results", new JsonParser().parse(resultString));
            }
            bundle.putString("KEY_CONTENT", jsonObject.toString());
            if (LogUtil2.forceLog) {
                LogUtil2.info(TAG, "syncType = " + syncType + ", content = " + jsonObject.toString());
            }
        }
        bundle.putInt("KEY_OPERATION", opType);
        return bundle;
    }

    /**
     * Generic builder with the same envelope and operation codes as toAlbumBundle. Paging also
     * sends needRecoveryIMEI, and only last and groupId are copied from pageInfo. No spaceId or
     * sync-deleted ids are sent, and items carry an empty digest.
     */
    public static Bundle toBundle(Context mContext, PacketFactory factory, Account account, String dataType, String syncType, SyncData<PacketArray<?>> syncData, Bundle pageInfo) throws CloudMessageException {
        JsonObject jsonObject = new JsonObject();
        String token = AccountUtils.getToken(CloudApplication.appContext);
        String imei = CloudDeviceInfo.getEncryptedImei(mContext);
        String timestamp = Long.toString(System.currentTimeMillis());
        if (TextUtils.isEmpty(imei)) {
            throw new CloudMessageException("imei is empty");
        }
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("buildModel", CloudDeviceInfo.getMarketName());
        jsonObject.addProperty("colorVersion", CloudDeviceInfo.getOpporomVersion());
        jsonObject.addProperty("androidVersion", CloudDeviceInfo.getOsVersion());
        jsonObject.addProperty("appVersion", CloudDeviceInfo.getVersionCode(mContext));
        jsonObject.addProperty("version", "");
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("timestamp", timestamp);
        String scType = getSyncTypeContent(syncType);
        if (!CloudUtils2.isBlank(scType)) {
            jsonObject.addProperty("syncType", scType);
        }
        jsonObject.addProperty("dataType", dataType);
        // True for every sync type except the two backups; needAddPaging below repeats the same
        // test for the last and groupId fields.
        boolean isPagingSync = !"backup_full".equals(syncType) && !"backup_incr".equals(syncType);
        if (isPagingSync && pageInfo != null) {
            int itemIndex = pageInfo.getInt("itemIndex");
            int totalItemCount = pageInfo.getInt("totalItemCount");
            String sessionId = pageInfo.getString("sessionId", "");
            // An absent value is sent as an empty string, which fromBundle then forwards as the
            // needRecoveryIMEI header.
            String needRecoveryIMEI = pageInfo.getString("needRecoveryIMEI", "");
            jsonObject.addProperty("itemIndex", itemIndex);
            jsonObject.addProperty("totalItemCount", totalItemCount);
            jsonObject.addProperty("sessionId", sessionId);
            jsonObject.addProperty("needRecoveryIMEI", needRecoveryIMEI);
        }
        boolean needAddPaging = !"backup_full".equals(syncType) && !"backup_incr".equals(syncType);
        if (needAddPaging && pageInfo != null) {
            if (pageInfo.containsKey("last")) {
                jsonObject.addProperty("last", pageInfo.getLong("last"));
            }
            if (pageInfo.containsKey("groupId")) {
                jsonObject.addProperty("groupId", pageInfo.getLong("groupId"));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("dataType", dataType);
        int opType = 0;
        // opType is set before the syncData check, but the null return means no bundle carries it
        // in that case.
        if ("backup_full".equals(syncType) || "backup_incr".equals(syncType)) {
            opType = 1;
            if (syncData == null) {
                return null;
            }
            PacketArray jsonArray = factory.newKvArray();
            putPacketArrayToJsonArray(factory, syncData.getAddData(), jsonArray, "add");
            putPacketArrayToJsonArray(factory, syncData.getUpdateData(), jsonArray, "update");

            PacketArray deleteArray = syncData.getDeletedData();
            List<String> deleteList = new ArrayList<>();
            int deleteLength = deleteArray == null ? 0 : deleteArray.size();
            String finalDeleteString = null;
            for (int i = 0; i < deleteLength; i++) {
                deleteList.add(deleteArray.get(i).getString("globalId"));
                finalDeleteString = new GsonBuilder().disableHtmlEscaping().create().toJson(deleteList.toArray(new String[0]));
            }
            if (LogUtil2.forceLog) {
                LogUtil2.debug(TAG, "dataToJson:" + jsonArray.toT().toString());
            }
            String dataToJson = jsonArray.toT().toString();
            JsonParser parser = new JsonParser();  //创建JSON解析器
            if (dataToJson != null) {
                jsonObject.add("items", parser.parse(dataToJson));
            }
            if (finalDeleteString != null) {
                jsonObject.add("delGIds", parser.parse(finalDeleteString));
                LogUtil2.debug(TAG, "delGIds json2string: " + jsonObject.get("delGIds").toString());
            }
            bundle.putString("KEY_CONTENT", jsonObject.toString());
        } else if ("restore_full".equals(syncType) || "restore_incr".equals(syncType)) {
            opType = 2;
            bundle.putString("KEY_CONTENT", jsonObject.toString());
        } else if ("confirm".equals(syncType)) {
            opType = 3;
            String resultString = syncData.getUpdateData().toT().toString();
            if (resultString != null) {
                jsonObject.add("results", new JsonParser().parse(resultString));
            }
            bundle.putString("KEY_CONTENT", jsonObject.toString());
            if (LogUtil2.forceLog) {
                LogUtil2.info(TAG, "syncType = " + syncType + ", content = " + jsonObject.toString());
            }
        }
        bundle.putInt("KEY_OPERATION", opType);
        return bundle;
    }

    /**
     * Builds operation 9, a query for one module's server-side changes since anchor. Here the
     * token field carries appName. appReqVOs is a one-element list: dataType "notes" and anchor
     * 123 give [{"appName":"notes","anchor":123}]. It throws CloudMessageException when the
     * encrypted IMEI is empty.
     */
    public static Bundle toServerChangeQueryBundle(Context mContext, String appName, String dataType, long anchor) throws CloudMessageException {
        JsonObject jsonObject = new JsonObject();
        Bundle bundle = new Bundle();
        String imei = CloudDeviceInfo.getEncryptedImei(mContext);
        String timestamp = Long.toString(System.currentTimeMillis());
        if (TextUtils.isEmpty(imei)) {
            throw new CloudMessageException("imei is empty");
        }
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("buildModel", CloudDeviceInfo.getMarketName());
        jsonObject.addProperty("colorVersion", CloudDeviceInfo.getOpporomVersion());
        jsonObject.addProperty("androidVersion", CloudDeviceInfo.getOsVersion());
        jsonObject.addProperty("appVersion", CloudDeviceInfo.getVersionCode(mContext));
        jsonObject.addProperty("token", appName);
        jsonObject.addProperty("version", "");
        jsonObject.addProperty("timestamp", timestamp);
        jsonObject.addProperty("encryptKey", "");
        ArrayList<ModuleAndAnchor> moduleAndAnchorList = new ArrayList<>();
        moduleAndAnchorList.add(new ModuleAndAnchor(dataType, anchor));
        jsonObject.add("appReqVOs", new JsonParser().parse(new Gson().toJson(moduleAndAnchorList)));
        jsonObject.addProperty("dataType", dataType);
        bundle.putString("KEY_CONTENT", jsonObject.toString());
        bundle.putInt("KEY_OPERATION", 9);
        return bundle;
    }

    /**
     * Gson writes the two fields under the keys appName and anchor because of their SerializedName
     * annotations.
     */
    private static final class ModuleAndAnchor {

        public ModuleAndAnchor(String appName, long anchor) {
            this.mAppName = appName;
            this.mAnchor = anchor;
        }

        @SerializedName("appName")
        String mAppName;

        @SerializedName("anchor")
        long mAnchor;
    }

    /**
     * Builds operation 6 with a reduced envelope of imei, appName as token, an empty version,
     * timestamp and dataType; an empty encrypted IMEI throws CloudMessageException.
     */
    public static Bundle toAuthorityBundle(Context mContext, String appName, String dataType) throws CloudMessageException {
        JsonObject jsonObject = new JsonObject();
        Bundle bundle = new Bundle();
        String imei = CloudDeviceInfo.getEncryptedImei(mContext);
        String timestamp = Long.toString(System.currentTimeMillis());
        if (TextUtils.isEmpty(imei)) {
            throw new CloudMessageException("imei is empty");
        }
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("token", appName);
        jsonObject.addProperty("version", "");
        jsonObject.addProperty("timestamp", timestamp);
        jsonObject.addProperty("dataType", dataType);
        bundle.putString("KEY_CONTENT", jsonObject.toString());
        bundle.putInt("KEY_OPERATION", 6);
        return bundle;
    }
}
