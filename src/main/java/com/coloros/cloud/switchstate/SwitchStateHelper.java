/*
 * Keeps one stored row of cloud-sync switch states in step with the device and with the server.
 * Local changes go through syncLocalSwitchState, which compares the device switches with the row
 * and, on a difference, marks the row dirty under a new version. uploadSwitchState posts a dirty
 * row and clears the flag only when the server replies with a version at least as new as
 * syncVersion. downloadSwitchState fetches the server copy, merges it with the row by version,
 * first-login and dirty rules, and then runs a local sync. Failed network calls schedule retry
 * messages on a private handler thread with growing delays, at most three until a success resets
 * the count.
 */
package com.coloros.cloud.switchstate;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import text.LogHelper;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.switchstate.db.SwitchStateDatabaseManager;
import com.coloros.cloud.switchstate.http.ActiveDeviceDownloadResult;
import com.coloros.cloud.switchstate.http.ActiveDeviceUploadRequest;
import com.coloros.cloud.switchstate.http.Album;
import com.coloros.cloud.switchstate.http.ModelCloudSyncStatus;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.VersionUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SwitchStateHelper {
    protected static final String TAG = "SwitchStateExceptionHandingHelper";
    private static final int MSG_UPLOAD_RETRY = 1000;
    private static final int MSG_DOWNLOAD_RETRY = 1001;
    /**
     * Base delay: the n-th retry waits RETRY_DELAY * n, so the three allowed retries wait 5 s, 10
     * s and 15 s.
     */
    private static final long RETRY_DELAY = 5 * 1000L;
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Counts retries scheduled since the last success. Each counter reaches at most
     * MAX_RETRY_COUNT and returns to 0 only after a successful upload or a download that returned
     * valid data.
     */
    int downloadRetryCount = 0;
    int uploadRetryCount = 0;
    Context context;
    SwitchStateDatabaseManager paramsDb;
    Handler handler;
    private final HandlerThread handlerThread;
    /**
     * Holds the version last assigned by syncLocalSwitchState and is read and written under the
     * lock on this object. It stays 0 until the first local sync in this process, so an upload
     * answered before then clears dirty for any non-negative server version.
     */
    long syncVersion;
    private SyncListener listener;
    /**
     * Set to true by onGalleryChanged and back to false when the delayed gallery message runs. Its
     * negation is passed as the last argument of the switch check in syncLocalSwitchState.
     */
    private boolean forceSync = false;

    protected SwitchStateHelper() {
        context = AppComponentImpl.getInstance().getContext();
        paramsDb = SwitchStateDatabaseManager.getInstance(context);
        handlerThread = new HandlerThread("switch_state_sync_thread");
        handlerThread.start();
        // Messages go to HandlerCallback on this dedicated thread. SwitchStateManager builds its
        // own handler on the same looper, and each Handler removes and receives only its own
        // messages, so MSG_UPLOAD_RETRY and MSG_CHANGE_UPLOAD can share the value 1000.
        handler = new Handler(handlerThread.getLooper(), new HandlerCallback(this));
    }


    /**
     * Compares the database row with the device's current switches and returns the result in
     * memory. A changed row is written back with dirty = 1 and the next version, as a manual change
     * is, so an upload already sent with the old version does not clear it. An unchanged row keeps
     * its stored version.
     */
    final SwitchStateParams syncLocalSwitchState() {
        SwitchStateParams state = paramsDb.queryState();
        SwitchStateParams tempState = buildLocalSwitchState();
        if (null == state) {
            // 数据库中无记录时，以本地状态初始化，版本号为1
            synchronized (this) {
                // A missing row is created from a fresh device read with version 1 and dirty 1, so
                // the first upload carries every switch. syncVersion follows, so a reply of 1 or
                // more clears dirty.
                state = buildLocalSwitchState();
                state.setVersion(1L);
                state.setDirty(1);
                paramsDb.insertState(state);
                syncVersion = 1L;
            }
        } else {
            // Example: with a stored version of 4 and a difference found, syncVersion becomes 5
            // for both objects. The row is then written from tempState, so it takes the device
            // values, dirty 1 and version 5.
            final boolean isChanged = SwitchStateChecker.checkSwitchStates(context, tempState, state, !forceSync);
            if (isChanged) {
                synchronized (this) {
                    syncVersion = state.getVersion() + 1;
                    state.setVersion(syncVersion);
                    tempState.setVersion(syncVersion);
                    tempState.setDirty(1);
                    paramsDb.updateState(state.getId(), tempState);
                }
            } else {
                // With no difference, nothing is written, and the returned object holds the device
                // values with the stored dirty flag.
                tempState.setDirty(state.getDirty());
            }
            tempState.setVersion(state.getVersion());
            state.copyFrom(tempState);
        }
        return state;
    }

    /**
     * Each call adds one to the count and replaces any pending download retry with one delayed by
     * count * 5 s. Once three retries have been scheduled, further failures schedule nothing until
     * the count is reset.
     */
    final void scheduleDownloadRetry() {
        if (downloadRetryCount < MAX_RETRY_COUNT) {
            downloadRetryCount++;
            handler.removeMessages(MSG_DOWNLOAD_RETRY);
            handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_RETRY, RETRY_DELAY * downloadRetryCount);
        }
    }

    /**
     * Same scheme as scheduleDownloadRetry, with its own counter and message code.
     */
    private void scheduleUploadRetry() {
        if (uploadRetryCount < MAX_RETRY_COUNT) {
            uploadRetryCount++;
            handler.removeMessages(MSG_UPLOAD_RETRY);
            handler.sendEmptyMessageDelayed(MSG_UPLOAD_RETRY, RETRY_DELAY * uploadRetryCount);
        }
    }

    /**
     * Returns at once when no account is logged in or dirty is not exactly 1. Every failure, from
     * the request through parsing the reply, schedules an upload retry and leaves dirty set.
     */
    public void uploadSwitchState(SwitchStateParams requestParams) {
        if (!AccountUtils.isLogin(context)) {
            return;
        }

        if (null == requestParams || requestParams.getDirty() == null || requestParams.getDirty() != 1) {
            LogUtil2.debug(TAG, "params == null or dirty == 0");
            return;
        }

        String uploadSwitchStatesUrl = DefaultURLFactory.getInstance().get(92, 65536, "valve-sync");
        Map<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        headers.put("OCLOUD-BRAND", Build.BRAND);
        String body;

        // The server field is the inverse of galleryBackupFile: 1 or null is sent as 0, and any
        // other value as 1. downloadSwitchState maps it back the same way.
        int over500m = (null == requestParams.getGalleryBackupFile() ||
                requestParams.getGalleryBackupFile() == 1) ? 0 : 1;
        Album modelGallerySyncStatus = new Album(requestParams.getGallery(), requestParams.getGalleryGprs(), over500m,
                requestParams.getGallerySlimming(), requestParams.getGalleryShareAtlas());
        ModelCloudSyncStatus modelCloudSyncStatus = new ModelCloudSyncStatus(requestParams.getContact(),
                requestParams.getCalendar(), requestParams.getBookmark(), requestParams.getNote(),
                modelGallerySyncStatus, requestParams.getRecord(), requestParams.getWifi(),
                requestParams.getHealth());

        String versionCode = String.valueOf(VersionUtils.getVersionCode(context));
        // The row's own version goes into the body. The reply's data field is later compared with
        // syncVersion.
        ActiveDeviceUploadRequest request = new ActiveDeviceUploadRequest(versionCode,
                requestParams.isAnyEnabled(), modelCloudSyncStatus.toString(), requestParams.getFindPhone(),
                requestParams.getTimingBackup(), requestParams.getVersion());
        body = request.toString();
        LogHelper.logWithValue("request body:", body, TAG);

        Response httpResponse = null;
        try {
            // nocryptPost may throw or return null. Both cases, like a non-200 status, schedule a
            // retry.
            httpResponse = HttpClientHelper.getInstance().nocryptPost(headers, uploadSwitchStatesUrl, body);
        } catch (Exception e) {
            LogUtil2.warning(TAG, "uploadSwitchState fail 1:" + e.getMessage() + ", retry == " + uploadRetryCount);
            scheduleUploadRetry();
            CloudUtils.closeQuietly((Closeable) null);
            return;
        }

        if (httpResponse == null) {
            LogUtil2.warning(TAG, "uploadSwitchState fail 2: httpResponse == null, retry == " + uploadRetryCount);
            scheduleUploadRetry();
            return;
        }

        if (httpResponse.code() != 200) {
            LogUtil2.warning(TAG, "uploadSwitchState fail 3:code = " + httpResponse.code()
                    + ", msg = " + httpResponse.message() + ", retry == " + uploadRetryCount);
            scheduleUploadRetry();
            CloudUtils.closeQuietly(httpResponse);
            return;
        }

        ResponseBody entity = httpResponse.body();
        try {
            String content = new String(entity.bytes(), "UTF-8");
            LogUtil2.debug(TAG, "body:" + content);

            JSONObject jsonObject = new JSONObject(content);
            // data is read as the acknowledged version, and code must be 200. A missing key, or a
            // code that is not an Integer, throws and lands in the catch below, which also
            // retries.
            Long version = Long.parseLong(jsonObject.get("data").toString());
            Integer code = (Integer) jsonObject.get("code");
            if (version == null || code == null || code != 200) {
                LogUtil2.warning(TAG, "uploadSwitchState fail 4: version == null || code == null " +
                        "|| code != 200, retry == " + uploadRetryCount);
                scheduleUploadRetry();
                CloudUtils.closeQuietly(httpResponse);
                return;
            }

            // This uses the same lock as syncLocalSwitchState, so a version bump cannot land
            // between the check and the write. Example: this upload carried version 4, then a
            // switch changed and syncVersion became 5. The reply 4 is below 5, so the row stays
            // dirty for the newer state.
            synchronized (this) {
                // 当前版本号>=已缓存的版本号时，将dirty置为0
                if (version >= syncVersion) {
                    // Only dirty is set on this object; the row is chosen by the request's id.
                    SwitchStateParams param = new SwitchStateParams();
                    param.setDirty(0);
                    paramsDb.updateState(requestParams.getId(), param);
                }
            }

            // Any fully parsed reply with code 200 resets the count and notifies the listener,
            // whether or not dirty was cleared.
            uploadRetryCount = 0;

            if (listener != null) {
                listener.onSyncSuccess();
            }

            LogUtil2.warning(TAG, "uploadSwitchState success");
        } catch (Exception e) {
            LogUtil2.warning(TAG, "uploadSwitchState fail 5:" + e.getMessage() + ", retry == " + uploadRetryCount);
            scheduleUploadRetry();
        }
        CloudUtils.closeQuietly(httpResponse);
    }

    /**
     * Runs syncLocalSwitchState off the calling thread, and only while an account is logged in.
     */
    public void runLocalSync() {
        ThreadUtils.runInBackground(() -> {
            if (AccountUtils.isLogin(context)) {
                syncLocalSwitchState();
            }
        });
    }

    /**
     * Posts MSG_DOWNLOAD_RETRY with no delay, the same code that download retries use. A later
     * scheduleDownloadRetry removes it if it is still pending.
     */
    public void requestDownload() {
        ThreadUtils.runInBackground(() -> {
            if (AccountUtils.isLogin(context)) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_RETRY);
            }
        });
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    /**
     * After the rows are cleared, the next syncLocalSwitchState finds no row and starts again at
     * version 1.
     */
    public void clearLocalSwitchState() {
        paramsDb.clearStates();
    }

    public void setForceSync(boolean netForceSync) {
        forceSync = netForceSync;
    }

    /**
     * The change is handed to a ManualModifyTask on a background thread, so this method returns
     * before anything is stored or sent.
     */
    public void modifySwitchState(SwitchStateParams params) {
        LogUtil2.debug(TAG, LogHelper.startLog("manualModifySwitchState:  params:")
                .append(params.toString()).toString());
        ThreadUtils.runInBackground(new ManualModifyTask(this, params));
    }

    public void setSyncListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing changes when the account is logged out, when the permission check fails, or when the
     * reply is not a valid 200 result. Only the last of these schedules a retry.
     */
    void downloadSwitchState() {
        if (!AccountUtils.isLogin(context)) {
            return;
        }

        // The inner test needs isOppoExp, which the outer condition has just found false, so that
        // branch always yields true. The method therefore returns whenever the license has not
        // been shown on a build where isOppoExp is false. Otherwise it returns only when some
        // runtime permission is missing.
        if (!PersistPrefUtils.isLicenseShown(context) && !RuntimeEnvironment.isOppoExp
                ? !"EUEX".equalsIgnoreCase(CloudDeviceInfo.getRegionMark()) && RuntimeEnvironment.isOppoExp
                ? !RuntimePermissionAlert.hasAllPermissions(context) : true
                : !RuntimePermissionAlert.hasAllPermissions(context)) {
            LogUtil2.warning(TAG, "checkSelfPermissions denied");
            return;
        }

        String downloadSwitchStatesUrl = DefaultURLFactory.getInstance().get(93, 65536, "valve-sync");
        HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        Response httpResponse;
        try {
            // The download request has an empty body.
            httpResponse = HttpClientHelper.getInstance().nocryptPost(headers, downloadSwitchStatesUrl, "");
        } catch (Exception e) {
            LogUtil2.warning(TAG, "downloadSwitchState fail 1: Exception == " + e.getMessage()
                    + ", retry == " + downloadRetryCount);
            scheduleDownloadRetry();
            return;
        }

        if (httpResponse == null) {
            LogUtil2.warning(TAG, "downloadSwitchState fail 2: httpResponse == null, retry == " + downloadRetryCount);
            scheduleDownloadRetry();
            return;
        }

        if (httpResponse.code() != 200) {
            LogUtil2.warning(TAG, "downloadSwitchState fail 3:code = " + httpResponse.code()
                    + ", msg = " + httpResponse.message() + ", retry == " + downloadRetryCount);
            scheduleDownloadRetry();
            CloudUtils.closeQuietly(httpResponse);
            return;
        }

        ResponseBody entity = httpResponse.body();
        ActiveDeviceDownloadResult result;
        try {
            String content = new String(entity.bytes(), "UTF-8");
            LogUtil2.debug(TAG, "body:" + content);
            result = CloudUtils.fromJson(content, ActiveDeviceDownloadResult.class);
            // A null result, null data or a code other than 200 counts as a failure and retries.
            // An IOException while reading the body does the same.
            if (result == null || result.getData() == null || result.getCode() != 200) {
                LogUtil2.debug(TAG, "downloadSwitchState fail 4: result == null || data == null || code != 200, retry == "
                        + downloadRetryCount);
                scheduleDownloadRetry();
                CloudUtils.closeQuietly(httpResponse);
                return;
            }
        } catch (IOException e) {
            LogUtil2.warning(TAG, "downloadSwitchState fail 5:" + e.getMessage());
            scheduleDownloadRetry();
            CloudUtils.closeQuietly(httpResponse);
            return;
        }

        ActiveDeviceDownloadResult.ValveSyncDeviceStateVo data = result.getData();
        // The model sync status inside data is parsed from JSON separately. If it comes back null,
        // only the version, timing backup and find-phone values come from the server.
        ModelCloudSyncStatus modelCloudSyncStatus = CloudUtils.fromJson(result.getData().getModelCloudSyncStatus(),
                ModelCloudSyncStatus.class);
        // data was already checked for null above. A false getDataValid ends the download with no
        // merge and no reset of the retry count.
        if (data != null && data.getDataValid()) {
            //服务器返回的开关状态
            SwitchStateParams serverParams = new SwitchStateParams();
            serverParams.setVersion(Long.valueOf(data.getClientStamp()));
            serverParams.setTimingBackup(data.getBackupStatus());
            serverParams.setFindPhone(data.getSearchStatus());
            if (modelCloudSyncStatus != null) {
                serverParams.setContact(modelCloudSyncStatus.getContact());
                serverParams.setCalendar(modelCloudSyncStatus.getCalendar());
                serverParams.setNote(modelCloudSyncStatus.getNote());
                serverParams.setBookmark(modelCloudSyncStatus.getBookmark());
                serverParams.setHealth(modelCloudSyncStatus.getHealth());
                serverParams.setWifi(modelCloudSyncStatus.getWifi());
                serverParams.setRecord(modelCloudSyncStatus.getRecord());
                Album album = modelCloudSyncStatus.getAlbum();
                if (album != null) {
                    serverParams.setGallery(album.getPhotosync());
                    // An unsync500m of 1 maps to galleryBackupFile 0, and any other value maps to
                    // 1, the reverse of the mapping in uploadSwitchState.
                    serverParams.setGalleryBackupFile(Integer.valueOf(album.getUnsync500m().intValue() == 1 ? 0 : 1));
                    serverParams.setGallerySlimming(album.getOptstorespace());
                    serverParams.setGalleryGprs(album.getMobilesync());
                    serverParams.setGalleryShareAtlas(album.getShareatlas());
                }
            }

            SwitchStateParams dbParams = paramsDb.queryState();
            // With no stored row, the device state is saved with version 0 and no dirty value set.
            // It is then read back, so the merge works on a stored row.
            if (dbParams == null) {
                SwitchStateParams localParams = buildLocalSwitchState();
                localParams.setVersion(0L);
                paramsDb.insertState(localParams);
                dbParams = paramsDb.queryState();
            }

            //合并服务器与本地的开关状态
            SwitchStateParams mergeParams = new SwitchStateParams();
            boolean isFirstLogin = com.coloros.cloud.util.CloudUtils.isFirstLoginAndUnsync(context);
            // This branch is reached only if the row still cannot be read after the insert; the
            // server copy is then inserted as is.
            if (dbParams == null) {
                LogUtil2.warning("SwitchStateMergeHelper", "mergeServerSwitchState:dbParams = null,select server");
                mergeParams.copyFrom(serverParams);
                SwitchStateDatabaseManager.getInstance(context).insertState(mergeParams);
            } else if (serverParams.getVersion() < dbParams.getVersion()) {
                LogUtil2.warning("SwitchStateMergeHelper", "mergeServerSwitchState:server version > db version");
                mergeParams.copyFrom(dbParams);
                modifySwitchState(dbParams);
            } else if (isFirstLogin) {
                LogUtil2.warning("SwitchStateMergeHelper", "mergeServerSwitchState:isFirstLogin");
                mergeParams.copyFrom(dbParams);
                modifySwitchState(dbParams);
            } else if (dbParams.getDirty() != null && dbParams.getDirty().intValue() == 1) {
                LogUtil2.warning("SwitchStateMergeHelper", "mergeServerSwitchState:db.getDirty == 1");
                mergeParams.copyFrom(dbParams);
                modifySwitchState(dbParams);
            } else {
                LogUtil2.warning("SwitchStateMergeHelper", "mergeServerSwitchState:select server");
                mergeParams.copyFrom(serverParams);
                SwitchStateDatabaseManager.getInstance(context).updateState(dbParams.getId(), mergeParams);
            }
            LogUtil2.debug(TAG, LogHelper.startLog("serverParams:").append(serverParams.toString()).toString());
            LogUtil2.debug(TAG, "mergeServerParams:" + mergeParams.toString());
            // The merged row is then compared with the device switches, which may mark it dirty
            // under a new version.
            syncLocalSwitchState();
            CloudUtils.closeQuietly(httpResponse);
            // The download count is reset only on this valid-data path.
            downloadRetryCount = 0;
        } else {
            LogUtil2.debug(TAG, "data == null or dataValid == false");
            CloudUtils.closeQuietly(httpResponse);
        }
    }

    public interface SyncListener {
        void onSyncSuccess();
    }

    /**
     * Reads each switch from the device into a new object with no id, version or dirty value set.
     * Gallery keys that are missing become 0.
     */
    public SwitchStateParams buildLocalSwitchState() {
        SwitchStateParams sssp = new SwitchStateParams();
        sssp.setTimingBackup(PrefUtils.isTimingBackupEnabled(context) ? 1 : 0);
        sssp.setBookmark(PrefUtils.isAgentAutoSyncEnabled(context, "bookmark") ? 1 : 0);
        sssp.setContact(PrefUtils.isAgentAutoSyncEnabled(context, "contact") ? 1 : 0);
        sssp.setCalendar(PrefUtils.isAgentAutoSyncEnabled(context, "calendar") ? 1 : 0);
        sssp.setWifi(PrefUtils.isAgentAutoSyncEnabled(context, "wifi") ? 1 : 0);
        sssp.setNote(com.coloros.cloud.util.CloudUtils.getBigFileAutoSyncState(context, "note"));
        // Any positive find-phone value counts as on.
        sssp.setFindPhone(SyncConfigManager.getFindPhoneSwitch(context) > 0 ? 1 : 0);
        //设置相册
        String[] galleryKeys = {"key_auto_sync_album",
                "key_gallery_backup_file", "key_gallery_slimming",
                "key_gprs_sync_state", "key_gallery_share_album"};
        HashMap<String, Long> keyValues = GalleryProviderUtils.getGlobalStatusMap(context, galleryKeys);
        Long galleryValue = keyValues.get("key_auto_sync_album");
        sssp.setGallery(galleryValue == null ? 0 : galleryValue.intValue());
        galleryValue = keyValues.get("key_gallery_backup_file");
        // This value is inverted: a stored 0 gives 1, and a missing or any other value gives 0.
        sssp.setGalleryBackupFile(galleryValue == null || galleryValue != 0 ? 0 : 1);
        galleryValue = keyValues.get("key_gallery_slimming");
        sssp.setGallerySlimming(galleryValue == null ? 0 : galleryValue.intValue());
        galleryValue = keyValues.get("key_gprs_sync_state");
        sssp.setGalleryGprs(galleryValue == null ? 0 : galleryValue.intValue());
        galleryValue = keyValues.get("key_gallery_share_album");
        sssp.setGalleryShareAtlas(galleryValue == null ? 0 : galleryValue.intValue());
        return sssp;
    }
}
