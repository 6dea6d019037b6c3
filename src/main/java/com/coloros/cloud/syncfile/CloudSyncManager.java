/*
 * Queues cloud file transfers, one upload type and five download types, onto a single background
 * HandlerThread, and records each file as a row through SyncProviderManager once a zone request
 * succeeds. Each public entry point wraps its arguments in a SyncTask, posts a Message whose what
 * is the transfer type, and sets that type to false in taskStates. On the background looper,
 * SyncHandler calls UploadSessionUtils.request and passes the result to handleResult. handleResult
 * saves the returned upload token and inserts, resumes or replaces a provider row for each file.
 * On failure it either retries after five seconds or reports the failure to every file's callback.
 * setAppContext must run before the first getInstance, because the constructor registers the
 * network listener with appContext.
 */
package com.coloros.cloud.syncfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.upload.callback.CompletionHandler;
import app.upload.callback.KeyCompletionHandler;
import app.upload.callback.MediaPayload;
import app.upload.callback.ResultCallback;
import app.upload.callback.UploadOptions;
import app.upload.callback.UploadToken;
import app.upload.config.ListenerConfig;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.FileUtil;
import app.upload.crypto.ParamMap;
import app.upload.crypto.StringUtil;
import app.upload.response.CloudUploader;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.syncfile.SyncProviderManager.SyncInfoValues;
import com.coloros.cloud.syncfile.SyncProviderManager.SyncQueryBuilder;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;

import java.io.File;
import com.oppo.ocloud.clouddisk.AuthUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * [文件传输模块入口类]
 */
@SuppressWarnings("unchecked")
public class CloudSyncManager {
    /**
     * Used as the log tag and also as the name of the background HandlerThread created in the
     * constructor.
     */
    private static final String TAG = "OCloudSyncManager";

    /**
     * 文件类型：上传文件
     */
    public static final int TYPE_SYNC_UPLOAD = 1;

    /**
     * 文件类型：用户主动下载文件
     */
    public static final int TYPE_SYNC_USER_SPECIFIC_DOWNLOAD = 2;

    /**
     * 文件类型：图片缓存（同步缩略图）
     */
    public static final int TYPE_SYNC_MEDIA_THUMB_DOWNLOAD = 3;

    /**
     * 文件类型：系统下载文件
     */
    public static final int TYPE_SYNC_SYS_DOWNLOAD = 4;

    /**
     * 文件类型：分享缩略图
     */
    public static final int TYPE_SYNC_SHARE_THUMB_DOWNLOAD = 5;

    /**
     * 文件类型：提供给H5的分享缩略图
     */
    public static final int TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD = 6;

    /**
     * Static and set only by setAppContext. It is read by the constructor to register with
     * DeviceStatusDispatcher, by updateNetworkTaskStates, and by the task handlers for
     * ContentResolver deletes and preference reads.
     */
    private static Context appContext;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * manager to another thread.
     */
    private static volatile CloudSyncManager instance;

    /**
     * Bound to handlerThread's looper. Every queued SyncTask and every delayed retry goes through
     * it, so zone requests and row handling run one at a time on that thread.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Set to true by clearAll and set back to false only by finishClearing. This class only
     * exposes it through isClearing.
     */
    private boolean clearing = false;
    /**
     * Mirrors the last value passed to cancelShare.
     */
    private boolean shareCancelled = false;
    /**
     * Built from the default ListenerConfig builder. clearAll deletes the files in its dir.
     */
    public ListenerConfig syncConfig = null;
    /**
     * Pause flags keyed by transfer type, where true means paused. Queuing new work writes false.
     * Network loss and clearAll write true for all six types. A missing key reads as false in
     * isTaskEnabled.
     */
    private Map<Integer, Boolean> taskStates;
    /**
     * Kept as a field so the registered listener stays reachable for as long as the manager is.
     */
    private NetworkListener networkListener;

    /**
     * Holds the manager weakly, so registering with the dispatcher does not by itself keep the
     * manager alive. Only network changes are acted on.
     */
    private static class NetworkListener implements DeviceStatusListener {
        private final WeakReference<CloudSyncManager> managerRef;

        public NetworkListener(CloudSyncManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        /**
         * Charging changes have no effect on the pause flags.
         */
        @Override
        public void onChargingStateChanged(boolean charging, int batteryPercentage) {
            // Do nothing for charging state change
        }

        @Override
        public void onNetworkChanged(int state) {
            // The manager may already have been collected, in which case the event is ignored.
            CloudSyncManager manager = managerRef.get();
            if (manager != null) {
                // Runs on whatever thread the dispatcher uses to deliver events, not on the sync
                // handler thread.
                manager.updateNetworkTaskStates();
            }
        }
    }

    /**
     * [传输参数对象]
     */
    public class SyncTask {
        /**
         * 参数：行为类型
         */
        public int syncType;

        /**
         * 参数：文件列表
         */
        public Object files;

        /**
         * 参数：zoneUrl
         */
        public String zoneId;

        /**
         * 参数：ResultCallback或者KeyCompletionHandler
         */
        public Object callback;

        /**
         * 参数：MediaPayload或者UploadOptions
         */
        public Object extraCallback;

        /**
         * 参数：token
         */
        public String token;

        /**
         * 参数：相册Id
         */
        public long sourceId;

        /**
         * 参数：相册tag
         */
        public String sourceTag;

        /**
         * 参数：相册分享链接
         */
        public String sourceH5 = null;

        /**
         * 参数：相册分享的秘钥
         */
        public String shareCode = null;

        /**
         * 参数：是否gallery 下载的原图
         */
        public boolean notifyUser;

        /**
         * 参数：是否是视频
         */
        public boolean isVideo;

        /**
         * Used by uploadFiles, downloadFiles and downloadThumbs. It leaves sourceId at 0, the
         * source and share strings null, and both notifyUser and isVideo false.
         */
        public SyncTask(int type, Object file, String zoneUrl, Object ch, Object eh, String token) {
            this.syncType = type;
            this.files = file;
            this.zoneId = zoneUrl;
            this.callback = ch;
            this.extraCallback = eh;
            this.token = token;
        }

        /**
         * Used by downloadShareThumbs. Here autoDownload fills notifyUser and the last flag fills
         * isVideo, so handleThumbTasks can tag the row as video.
         */
        public SyncTask(int type, Object file, String zoneUrl, Object ch, Object eh, String token,
                        long tag, String sourceTag, boolean autoDownload, boolean isVideo) {
            this.syncType = type;
            this.files = file;
            this.zoneId = zoneUrl;
            this.callback = ch;
            this.extraCallback = eh;
            this.token = token;
            this.sourceId = tag;
            this.sourceTag = sourceTag;
            this.notifyUser = autoDownload;
            this.isVideo = isVideo;
        }

        /**
         * Used by downloadShareThumbsFromH5. sourceTag stays null and notifyUser stays false.
         */
        public SyncTask(int type, Object file, String zoneUrl, Object ch, Object eh, String token,
                        long tag, String sourceH5, String sharecode, boolean autoDownload) {
            this.syncType = type;
            this.files = file;
            this.zoneId = zoneUrl;
            this.callback = ch;
            this.extraCallback = eh;
            this.token = token;
            this.sourceId = tag;
            this.sourceH5 = sourceH5;
            this.shareCode = sharecode;
            // In this constructor the trailing boolean is stored in isVideo, not in notifyUser as
            // the other long constructors do.
            this.isVideo = autoDownload;
        }

        /**
         * Used by downloadLevelFiles and downloadTaggedFiles, both of which pass true. That makes
         * handleDownloadTasks call PrefUtils.getSaveBatch for each inserted row. isVideo stays
         * false.
         */
        public SyncTask(int type, Object file, String zoneUrl, Object ch, Object eh, String token,
                        long tag, String sourceTag, boolean autoDownload) {
            this.syncType = type;
            this.files = file;
            this.zoneId = zoneUrl;
            this.callback = ch;
            this.extraCallback = eh;
            this.token = token;
            this.sourceId = tag;
            this.sourceTag = sourceTag;
            this.notifyUser = autoDownload;
        }
    }

    /**
     * [后台线程处理工具]
     */
    public static class SyncHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the manager alive. If the manager is gone by the
         * time a message is handled, the result is dropped.
         */
        WeakReference<CloudSyncManager> managerRef = null;

        public SyncHandler(Looper looper, CloudSyncManager manager) {
            super(looper);
            this.managerRef = new WeakReference<>(manager);

        }

        /**
         * Runs on handlerThread. For any of the six types it makes the zone request synchronously,
         * using arg2 as the force flag and arg1 as the retry count, then calls handleResult on the
         * same thread. Everything downstream, including failure callbacks, therefore runs off the
         * main thread.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                int msgwhat = msg.what;
                // Every message this class posts carries a SyncTask in obj. A message without one
                // would fail here with a ClassCastException or NullPointerException before the
                // switch.
                SyncTask syncTask = (SyncTask) msg.obj;
                String token = syncTask.token;
                int preprocessCounter = msg.arg1;

                switch (msgwhat) {
                    case TYPE_SYNC_UPLOAD:
                    case TYPE_SYNC_USER_SPECIFIC_DOWNLOAD:
                    case TYPE_SYNC_MEDIA_THUMB_DOWNLOAD:
                    case TYPE_SYNC_SYS_DOWNLOAD:
                    case TYPE_SYNC_SHARE_THUMB_DOWNLOAD:
                    case TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD:
                        // arg2 is 0 on the first attempt and 1 on every retry posted by
                        // handleResult, so only retries request with force set.
                        boolean force = (msg.arg2 != 0);
                        SyncResponse sr = UploadSessionUtils.request(syncTask.zoneId, force, preprocessCounter, token);
                        // If the manager has been collected, the response is discarded and no
                        // callback is invoked.
                        if (managerRef.get() != null) {
                            managerRef.get().handleResult(sr, msg);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                // The caught throwable propagates to the looper unchanged. The throw keyword only
                // satisfies the compiler, since sneakyThrow never returns normally.
                throw sneakyThrow(t);
            }
        }

        // 不包装，原样抛出捕获到的异常
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime and T is inferred as an unchecked type at the
            // call, so checked exceptions pass through without being declared.
            throw (T) thrown;
        }
    }

    /**
     * [同步管理器实例化]
     */
    private CloudSyncManager() {
        // taskStates starts empty, so every type reads as not paused until something writes a
        // flag.
        taskStates = new HashMap<>();
        handlerThread = new HandlerThread(TAG);
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a HandlerThread that has not been started.
        handlerThread.start();
        handler = new SyncHandler(handlerThread.getLooper(), this);
        syncConfig = (new ListenerConfig.Builder()).build();

        // The field is null in a freshly constructed instance, so this branch always creates the
        // listener.
        if (networkListener == null) {
            networkListener = new NetworkListener(this);
        }
        // Depends on appContext having been set through setAppContext before the first getInstance
        // call.
        DeviceStatusDispatcher.getInstance(appContext).registerListener(networkListener);
    }

    /**
     * [同步管理器实例化，单例模式]
     */
    public static CloudSyncManager getInstance() {
        // The first null check avoids locking once the instance exists. The second check, made
        // inside the lock, stops two racing callers from each constructing a manager.
        if (instance == null) {
            synchronized (CloudSyncManager.class) {
                if (instance == null) {
                    instance = new CloudSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called from NetworkListener on each network change. The network counts as usable on WLAN, or
     * on mobile data when the gallery mobile-sync preference is enabled. The developer mock flag
     * forces it to count as unusable.
     */
    private void updateNetworkTaskStates() {
        Context context = appContext;
        boolean netWorkOk = false;
        // With the mock flag on, netWorkOk stays false, so every type below is paused.
        if (DeveloperRuntime.mockNoConnect) {
            LogUtil2.error("Utils", "DeveloperRuntime.mockNoConnect = true");
        } else {
            if (com.android.ex.chips.util.CloudUtils.isWlanNetwork(context)
                    || (com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(context) && PrefUtils.isGalleryGprsSyncEnabled(context))) {
                netWorkOk = true;
            }
            LogUtil2.debug("Utils", "checkNetWorkOk netWorkOk = " + netWorkOk);
        }

        // When the network is unusable, all six types are marked paused in one step.
        if (!netWorkOk) {
            taskStates.clear();
            taskStates.put(TYPE_SYNC_UPLOAD, true);
            taskStates.put(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD, true);
            taskStates.put(TYPE_SYNC_MEDIA_THUMB_DOWNLOAD, true);
            taskStates.put(TYPE_SYNC_SYS_DOWNLOAD, true);
            taskStates.put(TYPE_SYNC_SHARE_THUMB_DOWNLOAD, true);
            taskStates.put(TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD, true);
        } else {
            // Clearing the map, rather than writing false, makes every type read as not paused.
            // This also drops flags previously set by pauseSyncType or cancelShare.
            taskStates.clear();
        }
    }

    /**
     * [获取文件清空状态]
     * @return 状态
     */
    public boolean isClearing() {
        return clearing;
    }

    /**
     * [获取分享取消状态]
     * @return 状态
     */
    public boolean isShareCancelled() {
        return shareCancelled;
    }

    /**
     * [完成清空文件夹]
     */
    public void finishClearing() {
        // The only way clearing returns to false after clearAll.
        clearing = false;
    }

    /**
     * [设置上下文]
     * @param context 上下文
     */
    public static void setAppContext(Context context) {
        // Must be called before the first getInstance call, because the constructor reads this
        // context.
        appContext = context;
    }

    /**
     * [停止分享模块]
     * @param isCancel 停止状态
     */
    public void cancelShare(boolean isCancel) {
        // Affects only the three share-related download types: system download, share thumbnail
        // and H5 share thumbnail. Passing true pauses them and passing false resumes them, and
        // shareCancelled records the same value.
        LogUtil2.info(TAG, "cancelShare:" + isCancel);
        shareCancelled = isCancel;
        taskStates.remove(TYPE_SYNC_SYS_DOWNLOAD);
        taskStates.remove(TYPE_SYNC_SHARE_THUMB_DOWNLOAD);
        taskStates.remove(TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD);
        taskStates.put(TYPE_SYNC_SYS_DOWNLOAD, isCancel);
        taskStates.put(TYPE_SYNC_SHARE_THUMB_DOWNLOAD, isCancel);
        taskStates.put(TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD, isCancel);
    }

    /**
     * [按文件传输类型暂停传输]
     * @param fileType 文件传输类型
     */
    public void pauseSyncType(int fileType) {
        // Passes SyncProviderManager.updateWhere a selection covering every row of this sync_type
        // whose status is not 200, then marks the type paused in taskStates.
        LogUtil2.info(TAG, "api pause:" + fileType);
        StringBuilder where = new StringBuilder();
        where.append("sync_type=?").append(" AND ").append(
                "status!=200");

        SyncProviderManager.getInstance().updateWhere(where.toString(),
                new String[]{String.valueOf(fileType)});
        taskStates.remove(fileType);
        taskStates.put(fileType, true);
    }

    /**
     * [上传文件到开放云]
     * @param syncType     文件传输类型
     * @param files        云端返回的凭证信息
     * @param zoneId       访问仓库的id
     * @param listener     结果监听
     * @param syncListener 传输监听
     * @param entityId     token
     */
    public void uploadFiles(int syncType, List<UploadToken> files,
                            String zoneId, ResultCallback listener,
                            MediaPayload syncListener, String entityId) {

        // arg1 0 is the initial retry count and arg2 0 marks a first attempt. The syncType
        // argument is stored in SyncTask.syncType and later written as each row's priority.
        Message m = Message.obtain();
        m.what = TYPE_SYNC_UPLOAD;
        SyncTask task = new SyncTask(syncType, files, zoneId, listener, syncListener, entityId);
        m.obj = task;
        m.arg1 = 0;
        m.arg2 = 0;
        handler.sendMessage(m);
        // The flag is written after the message is posted. The log line then dereferences files,
        // so files must be non-null. handleResult also iterates it on the background thread.
        taskStates.remove(TYPE_SYNC_UPLOAD);
        taskStates.put(TYPE_SYNC_UPLOAD, false);
        LogUtil2.info(TAG, "api upload:" + files.size());
    }

    /**
     * [暂停传输文件]
     * @param key   key
     * @param value value
     */
    public void pauseFile(@NonNull String key, @NonNull String value) {
        // Finds every row whose sync_file_id equals key, whose sync_file_path equals value, and
        // whose status is not 200, then passes all their ids to SyncProviderManager.pause. Any
        // exception is logged and swallowed.
        LogUtil2.info(TAG, "pause");
        SyncQueryBuilder qb = new SyncQueryBuilder();
        StringBuilder where = new StringBuilder();
        where.append("sync_file_id").append("= ? AND ").append("sync_file_path")
                .append(" = ? AND ").append("status").append("!=").append(200);

        String[] selectionArgs = {key, value};
        qb.where(where.toString());
        qb.whereArgs(selectionArgs);
        Cursor cursor = null;
        try {
            cursor = SyncProviderManager.getInstance().query(qb);
            if (cursor != null && cursor.getCount() > 0) {
                // The getCount check above guarantees at least one slot, and the while loop fills
                // exactly getCount entries.
                long[] aids = new long[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    // The _id is read as an int and widened to long.
                    long aid = cursor.getInt(cursor.getColumnIndex("_id"));
                    aids[index++] = aid;
                }
                SyncProviderManager.getInstance().pause(aids);
            }
        } catch (Exception ex) {
            LogUtil2.error(TAG, "pause Exception:" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * [下载文件到本地]
     * @param files           文件列表
     * @param zoneId          访问仓库的id
     * @param completionHandler 传输监听器
     * @param uploadOptions   上传/下载参数
     * @param entityId            token
     */
    public void downloadFiles(Map<String, String> files, String zoneId,
                              KeyCompletionHandler completionHandler,
                              UploadOptions uploadOptions, String entityId) {
        // Null or empty input returns silently, with no callback.
        if (files == null || files.isEmpty()) {
            LogUtil2.info(TAG, "downloadThumb empty files");
            return;
        }

        LogUtil2.info(TAG, "api download:" + files.size());

        // When this runtime flag is set and permissions are missing, every file is failed at once
        // on the caller's thread. Each key receives a local permission-denied response, and
        // nothing is queued.
        if (RuntimeEnvironment.isOppoExp) {
            boolean permissionOk = RuntimePermissionAlert
                    .hasAllPermissions(CloudApplication.appContext);

            if (!permissionOk) {
                LogUtil2.error(TAG, "download() checkSelfPermissions failed.");
                for (String key : files.keySet()) {
                    ResponseInfo deniedInfo = ResponseInfo.localPermissionDenied();
                    completionHandler.onComplete(key, files.get(key), deniedInfo);
                }
                return;
            }
        }

        // obtainMessage binds the message to the sync handler. The SyncTask is built with syncType
        // 0, so the inserted rows get priority 0.
        Message m = handler.obtainMessage(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD);
        m.arg1 = 0;
        m.arg2 = 0;
        SyncTask syncTask = new SyncTask(0, files, zoneId, completionHandler, uploadOptions, entityId);
        m.obj = syncTask;
        handler.sendMessage(m);
        taskStates.remove(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD);
        taskStates.put(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD, false);
    }

    /**
     * [下载缩略图]
     * @param files           文件列表
     * @param zoneId          仓库的zoneId
     * @param uploadOptions   上传/下载参数
     * @param keyCompleteinfo 传输状态回调
     * @param entityId            token
     */
    public void downloadThumbs(Map<String, String> files, String zoneId,
                               UploadOptions uploadOptions, KeyCompletionHandler keyCompleteinfo, String entityId) {
        // The argument order differs from downloadFiles: uploadOptions comes before the completion
        // handler.
        if (files == null || files.isEmpty()) {
            LogUtil2.info(TAG, "downloadThumb empty files");
            return;
        }


        if (RuntimeEnvironment.isOppoExp) {
            boolean permissionOk = RuntimePermissionAlert
                    .hasAllPermissions(CloudApplication.appContext);

            if (!permissionOk) {
                LogUtil2.error(TAG, "downloadThumb() checkSelfPermissions failed.");
                for (String key : files.keySet()) {
                    ResponseInfo deniedInfo = ResponseInfo.localPermissionDenied();
                    keyCompleteinfo.onComplete(key, files.get(key), deniedInfo);
                }
                return;
            }
        }

        // The count is logged only after the permission check passes, unlike downloadFiles, which
        // logs before it.
        LogUtil2.info(TAG, "api downloadThumb:" + files.size());

        // Posted as TYPE_SYNC_MEDIA_THUMB_DOWNLOAD, so handleThumbTasks inserts plain rows with no
        // group id, ssid or mime type.
        final Message m = handler.obtainMessage(TYPE_SYNC_MEDIA_THUMB_DOWNLOAD);

        m.arg1 = 0;
        m.arg2 = 0;
        SyncTask syncTask = new SyncTask(0, files, zoneId, keyCompleteinfo, uploadOptions, entityId);
        m.obj = syncTask;
        handler.sendMessage(m);
        taskStates.remove(TYPE_SYNC_MEDIA_THUMB_DOWNLOAD);
        taskStates.put(TYPE_SYNC_MEDIA_THUMB_DOWNLOAD, false);
    }

    /**
     * [下载文件到本地]
     * @param files             文件列表
     * @param zoneId            访问仓库的id
     * @param completionHandler 传输监听器
     * @param uploadOptions     上传/下载参数
     * @param entityId          token
     */
    public void downloadLevelFiles(int syncType, Map<String, String> files, String zoneId,
                                   KeyCompletionHandler completionHandler,
                                   UploadOptions uploadOptions, String entityId) {
        // Queued under TYPE_SYNC_USER_SPECIFIC_DOWNLOAD like downloadFiles. The difference is that
        // the caller's syncType becomes the row priority and notifyUser is true.
        if (files == null || files.isEmpty()) {
            LogUtil2.info(TAG, "downloadThumb empty files");
            return;
        }

        LogUtil2.info(TAG, "api level download:" + files.size());

        if (RuntimeEnvironment.isOppoExp) {
            boolean permissionOk = RuntimePermissionAlert
                    .hasAllPermissions(CloudApplication.appContext);

            if (!permissionOk) {
                LogUtil2.error(TAG, "download() checkSelfPermissions failed.");
                for (String key : files.keySet()) {
                    ResponseInfo deniedInfo = ResponseInfo.localPermissionDenied();
                    completionHandler.onComplete(key, files.get(key), deniedInfo);
                }
                return;
            }
        }
        Message m = handler.obtainMessage(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD);
        m.arg1 = 0;
        m.arg2 = 0;
        // This nine-argument constructor sets notifyUser from the true literal and leaves sourceId
        // 0 and sourceTag null. Neither field is written to the row for this type.
        SyncTask syncTask = new SyncTask(syncType, files, zoneId, completionHandler, uploadOptions, entityId, 0, null, true);
        m.obj = syncTask;
        handler.sendMessage(m);
        taskStates.remove(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD);
        taskStates.put(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD, false);
    }

    /**
     * [下载分享缩略图]
     * @param syncType  文件类型
     * @param files           文件列表
     * @param zoneId          仓库的zoneId
     * @param uploadOptions   上传/下载参数
     * @param keyComplete   传输状态回调
     * @param entityId            token
     * @param sourceId        相册ID
     * @param sourceTag       相册tag
     * @param autoDownload    是否是视频
     */
    public void downloadShareThumbs(int syncType, final Map<String, String> files, String zoneId,
            UploadOptions uploadOptions, KeyCompletionHandler keyComplete, String entityId, long sourceId,
            String sourceTag, boolean autoDownload) {
        // Only files missing on disk are queued. Files that already exist complete immediately
        // with an empty response.
        if (files == null || files.isEmpty()) {
            LogUtil2.info(TAG, "downloadThumb empty files");
            return;
        }

        // Both returned maps are always present, and their values are absolute paths, so the
        // queued task carries absolute paths even if the caller passed relative ones.
        Map<String, Map<String, String>> maps = splitExistingFiles(files);
        final Map<String, String> noExist = maps.get("no_exists");
        final Map<String, String> haExist = maps.get("exists");

        // These completions run synchronously on the caller's thread, before the permission check,
        // so files already on disk report completion even when permissions are missing.
        for (String key : haExist.keySet()) {
            ResponseInfo result = ResponseInfo.emptyResponse();
            keyComplete.onComplete(key, haExist.get(key), result);
        }
        // If every file is already local, nothing is queued and taskStates is left unchanged.
        if (noExist.isEmpty()) {
            return;
        }
        if (RuntimeEnvironment.isOppoExp) {
            boolean permissionOk = RuntimePermissionAlert
                    .hasAllPermissions(CloudApplication.appContext);

            if (!permissionOk) {
                LogUtil2.error(TAG, "downloadThumb() checkSelfPermissions failed.");
                for (String key : noExist.keySet()) {
                    ResponseInfo deniedInfo = ResponseInfo.localPermissionDenied();
                    keyComplete.onComplete(key, noExist.get(key), deniedInfo);
                }
                return;
            }
        }

        LogUtil2.info(TAG, "api downloadShareThumb:" + noExist.size());

        Message m = handler.obtainMessage(TYPE_SYNC_SHARE_THUMB_DOWNLOAD);
        m.arg1 = 0;
        m.arg2 = 0;
        // sourceId and sourceTag are written to the rows as group id and ssid. autoDownload fills
        // isVideo, which tags each row's mime type as video.
        SyncTask syncTask = new SyncTask(syncType, noExist, zoneId, keyComplete, uploadOptions, entityId, sourceId, sourceTag, true,
                autoDownload);
        m.obj = syncTask;
        handler.sendMessage(m);
        taskStates.remove(TYPE_SYNC_SHARE_THUMB_DOWNLOAD);
        taskStates.put(TYPE_SYNC_SHARE_THUMB_DOWNLOAD, false);
    }

    /**
     * [下载提供给h5的分享缩略图]
     * @param syncType  文件类型
     * @param files           文件列表
     * @param zoneId          仓库的zoneId
     * @param uploadOptions   上传/下载参数
     * @param keyComplete   传输状态回调
     * @param entityId            token
     * @param albumId         相册ID
     * @param sourceH5     相册的h5 url
     * @param shareCode       相册分享秘钥
     * @param autoDownload    是否是视频
     */
    public void downloadShareThumbsFromH5(int syncType, final Map<String, String> files, String zoneId,
            UploadOptions uploadOptions, KeyCompletionHandler keyComplete, String entityId, long albumId,
            String sourceH5, String shareCode, boolean autoDownload) {
        if (files == null || files.isEmpty()) {
            LogUtil2.info(TAG, "downloadThumb empty files");
            return;
        }

        // The same split as downloadShareThumbs: local files complete at once, and only the
        // missing ones continue.
        Map<String, Map<String, String>> maps = splitExistingFiles(files);
        final Map<String, String> noExist = maps.get("no_exists");
        final Map<String, String> haExist = maps.get("exists");

        for (String key : haExist.keySet()) {
            ResponseInfo result = ResponseInfo.emptyResponse();
            keyComplete.onComplete(key, haExist.get(key), result);
        }
        if (noExist.isEmpty()) {
            return;
        }
        if (RuntimeEnvironment.isOppoExp) {
            boolean permissionOk = RuntimePermissionAlert
                    .hasAllPermissions(CloudApplication.appContext);

            if (!permissionOk) {
                LogUtil2.error(TAG, "downloadThumb() checkSelfPermissions failed.");
                for (String key : noExist.keySet()) {
                    ResponseInfo deniedInfo = ResponseInfo.localPermissionDenied();
                    keyComplete.onComplete(key, noExist.get(key), deniedInfo);
                }
                return;
            }
        }

        LogUtil2.info(TAG, "api downloadShareThumbFromH5:" + noExist.size());

        Message m = handler.obtainMessage(TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD);
        m.arg1 = 0;
        m.arg2 = 0;
        // sourceH5 and shareCode are stored on the task, but handleThumbTasks writes neither of
        // them, nor a group id, for the H5 type. The autoDownload value ends up in isVideo.
        SyncTask syncTask = new SyncTask(syncType, noExist, zoneId, keyComplete, uploadOptions, entityId, albumId, sourceH5,
                shareCode, autoDownload);
        m.obj = syncTask;
        handler.sendMessage(m);
        taskStates.remove(TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD);
        taskStates.put(TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD, false);
    }

    /**
     * [下载指定类型文件]
     * @param syncType  文件类型
     * @param files           文件列表
     * @param zoneId          仓库的zoneId
     * @param uploadOptions   上传/下载参数
     * @param keyComplete   传输状态回调
     * @param entityId            token
     * @param sourceId        相册ID
     * @param sourceTag       相册tag
     */
    public void downloadTaggedFiles(int syncType, Map<String, String> files, String zoneId,
            KeyCompletionHandler keyComplete, UploadOptions uploadOptions, String entityId, long sourceId, String sourceTag) {
        // Queued as TYPE_SYNC_SYS_DOWNLOAD. handleDownloadTasks then records sourceId and
        // sourceTag on each row as group id and ssid.
        if (files == null || files.isEmpty()) {
            LogUtil2.info(TAG, "downloadThumb empty files");
            return;
        }

        if (RuntimeEnvironment.isOppoExp) {
            boolean permissionOk = RuntimePermissionAlert
                    .hasAllPermissions(CloudApplication.appContext);

            if (!permissionOk) {
                LogUtil2.error(TAG, "download() checkSelfPermissions failed.");
                for (String key : files.keySet()) {
                    ResponseInfo deniedInfo = ResponseInfo.localPermissionDenied();
                    // Only this method checks the handler for null on the permission path. On
                    // final failure, handleResult still casts and calls task.callback for every
                    // file.
                    if(keyComplete != null) {
                        keyComplete.onComplete(key, files.get(key), deniedInfo);
                    }
                }
                return;
            }
        }

        Message m = handler.obtainMessage(TYPE_SYNC_SYS_DOWNLOAD);
        m.arg1 = 0;
        m.arg2 = 0;
        SyncTask syncTask = new SyncTask(syncType, files, zoneId, keyComplete, uploadOptions, entityId, sourceId, sourceTag, true);
        m.obj = syncTask;
        handler.sendMessage(m);
        taskStates.remove(TYPE_SYNC_SYS_DOWNLOAD);
        taskStates.put(TYPE_SYNC_SYS_DOWNLOAD, false);
    }

    /**
     * [保存区域查询返回的上传凭证]
     * @param auto 区域查询结果
     * @param msg  token
     */
    public void handleZoneResult(SyncResponse auto, String msg) {
        // Saves the upload token under msg only when the HTTP response is ok, the body's code is
        // 200 and the extracted token is non-empty. In every other case it does nothing.
        ResponseInfo response = auto.getResponseInfo();
        if (response.isOk()) {
            if (response.body != null) {
                int code = response.body.optInt("code");

                if (response.isOk() && code == 200) {
                    String uploadToken = UploadSessionUtils.extractToken(response.body);
                    if (!StringUtil.isEmpty(uploadToken)) {
                        UploadSessionUtils.saveToken(uploadToken, msg);
                    }
                }
            }
        }
    }

    /**
     * Runs on the handler thread for each zone response. An ok response whose body code is 200 but
     * whose token is empty is turned into a network error. On success it saves the token and
     * records zoneId in CloudSettings, then creates or resumes a row per file. On error it either
     * reposts the message or fails every file.
     */
    private void handleResult(SyncResponse auto, Message message) {
        SyncTask task = (SyncTask) message.obj;
        Object files = task.files;
        String autoZoneId = task.zoneId;
        ResponseInfo response = auto.getResponseInfo();
        // The HTTP status decides the error state first. An ok response with no body, or with a
        // body code other than 200, is still treated as success.
        boolean isError = false;
        if (!response.isOk()) {
            isError = true;
        }

        if (response.body != null) {
            int code = response.body.optInt("code");

            if (response.isOk() && code == 200) {
                String uploadToken = UploadSessionUtils.extractToken(response.body);
                if (StringUtil.isEmpty(uploadToken)) {
                    // Replacing the response means the callbacks, and the retry check below, see a
                    // network error rather than the server's body.
                    response = ResponseInfo.networkError();
                    isError = true;
                } else {
                    // The token is stored under task.token, the entityId the caller passed, and
                    // the zone id is saved separately.
                    UploadSessionUtils.saveToken(uploadToken, task.token);
                    CloudSettings.setToken(CloudApplication.appContext
                            .getApplicationContext(), autoZoneId);
                }

            }

        }

        // NOTE: arg1：出错重试计数器。arg2：是否为重试请求
        if (!isError) {
            switch (message.what) {
                case TYPE_SYNC_UPLOAD:
                    // For uploads, each UploadToken's access key is used as the local file path
                    // and its secret key as the md5. Null entries are skipped.
                    List<UploadToken> datas = ((List<UploadToken>) task.files);
                    LogUtil2.info(TAG, "doUpload :" + datas.size() + " files");
                    for (int i = 0; i < datas.size(); i++) {
                        UploadToken token = datas.get(i);
                        if (token == null) {
                            continue;
                        }
                        // The listener is registered before the row lookup, so files whose
                        // existing row is resumed are still tracked.
                        SyncNotifier.getInstance().addListener(
                                new SyncFileKey(TYPE_SYNC_UPLOAD, token.getAccessKey(), task, token.getSecretKey()));

                        // 1 means a new row must be inserted, and 0 means an existing row was
                        // resumed instead.
                        int iRealDownld = 1;
                        SyncQueryBuilder qb = new SyncQueryBuilder();
                        StringBuilder where = new StringBuilder();

                        where.append("sync_file_path").append("=?").append(" AND ")
                                .append("sync_type").append("=?").append(" AND ")
                                .append("sync_file_md5").append("=? ");

                        String[] selectionArgs = {
                                token.getAccessKey(), String.valueOf(TYPE_SYNC_UPLOAD),
                                token.getSecretKey()
                        };
                        qb.where(where.toString());
                        qb.whereArgs(selectionArgs);
                        Cursor c = null;
                        try {
                            c = SyncProviderManager.getInstance().query(qb);
                            if (c != null && c.getCount() > 0) {
                                LogUtil2.info(TAG, "find upload file:"
                                        + token.getAccessKey());
                                // Only the first matching row is examined, even if several share
                                // the same path, type and md5.
                                c.moveToFirst();
                                int nStatus = c.getInt(c.getColumnIndex("status"));
                                // A row with status 8 is deleted and replaced by a fresh insert
                                // below. A row with any other status is resumed and skipped.
                                if (8 != nStatus) {
                                    iRealDownld = 0;
                                    // Column 0 is assumed to hold the row id here, while the
                                    // delete branch looks up _id by name.
                                    SyncProviderManager.getInstance().resume(c.getLong(0));
                                } else {
                                    long id = c.getLong(c.getColumnIndex("_id"));
                                    Uri uri = Uri.withAppendedPath(SyncContract.ALL_SYNCS_URI,
                                            String.valueOf(id));
                                    appContext.getContentResolver().delete(uri, null, null);
                                }
                            }
                            if (iRealDownld == 0) {
                                continue;
                            }
                            // 文件路径为空时停止处理剩余文件
                            if (TextUtils.isEmpty(token.getAccessKey())) {
                                return;
                            }
                            LogUtil2.info(TAG, "insert upload:" + token.getAccessKey());
                            // The zone id is stored as the row token and the caller's syncType as
                            // its priority.
                            SyncInfoValues values = new SyncInfoValues();
                            values.setType(TYPE_SYNC_UPLOAD);
                            values.setToken(task.zoneId);
                            values.setPriority(task.syncType);
                            values.setFilePath(token.getAccessKey());
                            values.setMd5(token.getSecretKey());
                            SyncProviderManager.getInstance().insert(values);
                        } finally {
                            if (c != null) {
                                c.close();
                                c = null;
                            }
                        }
                    }

                    break;
                case TYPE_SYNC_USER_SPECIFIC_DOWNLOAD:
                    handleDownloadTasks(task, TYPE_SYNC_USER_SPECIFIC_DOWNLOAD);
                    break;
                case TYPE_SYNC_MEDIA_THUMB_DOWNLOAD:
                    handleThumbTasks(task, TYPE_SYNC_MEDIA_THUMB_DOWNLOAD);
                    break;
                case TYPE_SYNC_SYS_DOWNLOAD:
                    handleDownloadTasks(task, TYPE_SYNC_SYS_DOWNLOAD);
                    break;
                case TYPE_SYNC_SHARE_THUMB_DOWNLOAD:
                    handleThumbTasks(task, TYPE_SYNC_SHARE_THUMB_DOWNLOAD);
                    break;
                case TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD:
                    handleThumbTasks(task, TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD);
                    break;
                default:
                    break;
            }
        }
        if (isError) {
            LogUtil2.error(TAG, "AutoZone failure , " + response.toString());
            // Stays -1 when there is no body, which blocks any retry.
            int code = -1;
            JSONObject json = response.body;

            // Captured before the increment, so the limit compares the attempt count of the
            // message just handled.
            final int tryTime = message.arg1;

            if (json != null) {
                code = json.optInt("code");
            }
            // Retry only when the body carried a code other than 403, the HTTP status is not
            // -1003, and fewer than three retries have run. arg1 starts at 0, so failures retry
            // with arg1 = 1, 2, 3, and the check at tryTime = 3 stops. A missing body gives -1 and
            // never retries. A body without "code" reads 0 through optInt and does qualify.
            if (code != -1
                    && code != 403
                    && tryTime < 3
                    && response.statusCode != -1003) {
                // Example: a first failure with arg1 0 reposts with arg1 1 and arg2 1 after 5000
                // ms, and the next request is forced.
                message.arg1++;
                message.arg2 = 1;

                LogUtil2.info(TAG, "preprocess retry:" + message.arg1);

                // Looper recycles a dispatched Message after handleMessage returns, so the retry
                // copies its fields into a new Message rather than resending the original.
                Message msgRetry = new Message();
                msgRetry.arg2 = message.arg2;
                msgRetry.arg1 = message.arg1;
                msgRetry.what = message.what;
                msgRetry.obj = message.obj;

                // Retries stay on the same handler, so the SyncTask and its callbacks carry over
                // unchanged.
                handler.sendMessageDelayed(msgRetry, 5000L);
                return;
            }

            // Final failure: every file gets the same response, delivered on the handler thread
            // rather than the main thread.
            switch (message.what) {
                case TYPE_SYNC_UPLOAD:
                    List<UploadToken> uploadTokens = (List<UploadToken>) files;
                    for (int i = 0; i < uploadTokens.size(); i++) {
                        UploadToken item = uploadTokens.get(i);
                        if (item != null) {
                            // Upload callbacks are keyed by the token's access key, which is the
                            // local path.
                            ResultCallback ult = (ResultCallback) task.callback;
                            ult.onResult(item.getAccessKey(), response);
                        }
                    }
                    break;
                case TYPE_SYNC_USER_SPECIFIC_DOWNLOAD:
                case TYPE_SYNC_MEDIA_THUMB_DOWNLOAD:
                case TYPE_SYNC_SYS_DOWNLOAD:
                case TYPE_SYNC_SHARE_THUMB_DOWNLOAD:
                case TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD:
                    // Download callbacks receive the file id and path from the task map, which for
                    // share thumbnails holds the absolute paths produced by splitExistingFiles.
                    Map<String, String> fs = (Map<String, String>) files;
                    for (String item : fs.keySet()) {
                        KeyCompletionHandler dth = (KeyCompletionHandler) task.callback;
                        dth.onComplete(item, fs.get(item), response);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Map keys are file ids and values are local paths. Entries with an empty id or an empty path
     * are skipped. Rows are matched on path, type and id. A status-8 match is deleted and
     * re-inserted, and any other match is resumed.
     */
    private void handleDownloadTasks(SyncTask task, int type) {

        Map<String, String> files = (Map<String, String>) task.files;

        for (String accessKey : files.keySet()) {
            if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(files.get(accessKey))) {
                continue;
            }

            SyncNotifier.getInstance().addListener(
                    new SyncFileKey(type, files.get(accessKey), task, accessKey));
            int iRealDownld = 1;
            SyncQueryBuilder qb = new SyncQueryBuilder();
            StringBuilder where = new StringBuilder();
            // Reads the same map entry as files.get(accessKey) in the loop, so it is the path that
            // was checked just above.
            String fileName = ((Map<String, String>) task.files).get(accessKey);
            String[] selectionArgs = {
                    fileName, String.valueOf(type),
                    accessKey
            };
            where.append("sync_file_path").append("=?").append(" AND ")
                    .append("sync_type").append("=?").append(" AND ")
                    .append("sync_file_id").append("=? ");
            qb.where(where.toString());
            qb.whereArgs(selectionArgs);
            Cursor c = null;
            try {
                c = SyncProviderManager.getInstance().query(qb);
                if (c != null && c.getCount() > 0) {
                    LogUtil2.info(TAG, "find download:" + fileName);
                    c.moveToFirst();
                    int nStatus = c.getInt(c.getColumnIndex("status"));
                    if (8 != nStatus) {
                        iRealDownld = 0;
                        SyncProviderManager.getInstance().resume(c.getLong(0));
                    } else {
                        long id = c.getLong(c.getColumnIndex("_id"));
                        Uri uri = Uri.withAppendedPath(SyncContract.ALL_SYNCS_URI,
                                String.valueOf(id));
                        appContext.getContentResolver().delete(uri, null, null);
                    }
                }
                if (iRealDownld == 0) {
                    continue;
                }
                if (fileName == null || fileName.isEmpty()) {
                    return;
                }
                LogUtil2.info(TAG, "insert download:" + fileName);
                SyncInfoValues values = new SyncInfoValues();
                values.setType(type);
                values.setToken(task.zoneId);
                values.setPriority(task.syncType);
                values.setFilePath(fileName);
                values.setFileId(accessKey);
                // Only system downloads record the task's sourceId and sourceTag on the row. Other
                // types leave the group id and ssid unset.
                if(type == TYPE_SYNC_SYS_DOWNLOAD) {
                    values.setGroupId(task.sourceId);
                    values.setSsid(task.sourceTag);
                }
                // notifyUser is true only for tasks built by downloadLevelFiles and
                // downloadTaggedFiles. For them PrefUtils.getSaveBatch is called before the
                // insert, and its return value is not used here.
                if (task.notifyUser) {
                    PrefUtils.getSaveBatch(appContext);
                }
                SyncProviderManager.getInstance().insert(values);
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }

    }

    /**
     * Sorts entries by whether the path exists on disk and returns them under the keys "no_exists"
     * and "exists". Both maps are always created, even for empty input, so callers can read them
     * without null checks. A null path value would make new File throw.
     */
    private Map<String, Map<String, String>> splitExistingFiles(final Map<String, String> files) {
        Map<String, String> noExist = new HashMap<String, String>();
        Map<String, String> haExist = new HashMap<String, String>();

        HashMap<String, Map<String, String>> all = new HashMap<>();
        all.put("no_exists", noExist);
        all.put("exists", haExist);

        if (files == null || files.size() <= 0) {
            return all;
        }

        for (String key : files.keySet()) {
            File file = new File(files.get(key));
            if (!file.exists()) {
                // Example: an entry id1 mapped to a relative path a.jpg is stored as that path
                // resolved against the process working directory.
                noExist.put(key, file.getAbsolutePath());
            } else {
                haExist.put(key, file.getAbsolutePath());
            }
        }
        return all;
    }

    /**
     * Mirrors handleDownloadTasks but for thumbnails. Share thumbnails record group id and ssid.
     * Both share types mark the mime type as video when isVideo is set. Media thumbnails get
     * neither.
     */
    private void handleThumbTasks(SyncTask task, int type) {
        Map<String, String> files = (Map<String, String>) task.files;

        for (String accessKey : files.keySet()) {
            if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(files.get(accessKey))) {
                continue;
            }

            SyncNotifier.getInstance().addListener(
                    new SyncFileKey(type, files.get(accessKey), task, accessKey));
            boolean realDownload = true;
            SyncQueryBuilder qb = new SyncQueryBuilder();
            StringBuilder where = new StringBuilder();
            String fileName = ((Map<String, String>) task.files).get(accessKey);
            String[] selectionArgs = {
                    fileName, String.valueOf(type),
                    accessKey
            };
            where.append("sync_file_path").append("=?").append(" AND ")
                    .append("sync_type").append("=?").append(" AND ")
                    .append("sync_file_id").append("=? ");
            qb.where(where.toString());
            qb.whereArgs(selectionArgs);
            Cursor c = null;
            try {
                c = SyncProviderManager.getInstance().query(qb);
                if (c != null && c.getCount() > 0) {
                    LogUtil2.info(TAG, "find download thumb:" + fileName);
                    c.moveToFirst();
                    int nStatus = c.getInt(c.getColumnIndex("status"));
                    if (8 != nStatus) {
                        realDownload = false;
                        SyncProviderManager.getInstance().resume(c.getLong(0));
                    } else {
                        long id = c.getLong(c.getColumnIndex("_id"));
                        Uri uri = Uri.withAppendedPath(SyncContract.ALL_SYNCS_URI,
                                String.valueOf(id));
                        appContext.getContentResolver().delete(uri, null, null);
                    }
                }

                if (!realDownload) {
                    continue;
                }
                if (fileName == null || fileName.isEmpty()) {
                    return;
                }

                LogUtil2.info(TAG, "insert download thumb:" + fileName);
                SyncInfoValues values = new SyncInfoValues();
                values.setType(type);
                values.setToken(task.zoneId);
                values.setPriority(task.syncType);
                values.setFilePath(fileName);
                values.setFileId(accessKey);
                if(type == TYPE_SYNC_SHARE_THUMB_DOWNLOAD) {
                    values.setGroupId(task.sourceId);
                    values.setSsid(task.sourceTag);
                }
                // For H5 tasks isVideo comes from the constructor's last boolean, and for share
                // thumbnails from the explicit isVideo argument.
                if((type == TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD || type == TYPE_SYNC_SHARE_THUMB_DOWNLOAD) && task.isVideo) {
                    values.setMimeType("video");
                }
                SyncProviderManager.getInstance().insert(values);
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
    }

    /**
     * [获取指定传输类型的暂停状态]
     */
    public boolean isTaskEnabled(int taskState) {
        // An absent key returns false, so types never written, or wiped by a network restore, read
        // as not paused.
        Boolean state = taskStates.get(taskState);
        if (state != null) {
            return state;
        } else {
            return false;
        }
    }

    /**
     * 删除本地文件，并取消对应的传输任务
     *
     * @param bn 文件id
     * @param md 本地文件路径
     */
    public void deleteLocalFile(@NonNull String bn, @NonNull String md) {

        // Both the file id and the path are required. With either one empty, nothing is deleted
        // and no rows are cancelled.
        if (TextUtils.isEmpty(bn) || TextUtils.isEmpty(md)) {
            return;
        }

        if (!TextUtils.isEmpty(md)) {
            File file = new File(md);
            if (file.exists()) {
                // The result of delete is ignored. A failed deletion still proceeds to remove the
                // cached copy and cancel the rows.
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(bn)) {
            String base64Encoded;
            // A fresh default config is built here rather than using syncConfig. Both come from
            // the same default builder.
            ListenerConfig config = (new ListenerConfig.Builder()).build();
            base64Encoded = CloudUtils3.encodeBase64Wrapped(bn);
            // The cache file name is the config dir string followed directly by the Base64 form of
            // the file id.
            String name = config.dir + base64Encoded;
            File file = new File(name);
            if (file.exists()) {
                file.delete();
            }
        }

        SyncQueryBuilder qb = new SyncQueryBuilder();
        StringBuilder where = new StringBuilder();

        where.append("sync_file_id").append("=?").append(" AND ")
                .append("sync_file_path").append("=?");
        // Every row matching both the id and the path is cancelled, whatever its status, unlike
        // pauseFile, which skips status 200.
        String[] selectionArgs = {
                bn, md
        };
        qb.where(where.toString());
        qb.whereArgs(selectionArgs);
        Cursor c = null;
        try {
            c = SyncProviderManager.getInstance().query(qb);
            if (c != null && c.getCount() > 0) {
                long[] aids = new long[c.getCount()];
                int index = 0;
                while (c.moveToNext()) {
                    long aid = c.getInt(c.getColumnIndex("_id"));
                    aids[index++] = aid;

                }
                SyncProviderManager.getInstance().cancel(aids);
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }

    /**
     * 删除单个云空间里文件
     *
     * @param bn       待删除文件id
     * @param md       token
     * @param ch       传输状态回调
     * @param entityId token
     */
    public void deleteFile(String bn, String md, CompletionHandler ch, String entityId) {
        // Reports invalid input through the callback. Checks run in order: an empty md reports
        // invalid token, an empty bn reports no delete file, and an empty zone URL for entityId
        // reports query zone failure. Only fully valid input sends the request.
        LogUtil2.info(TAG, "api delete");
        // Starts as true, and only the branch with a non-empty zone URL clears it.
        boolean badParam = true;

        if (ch == null) {
            // A null handler fails fast on the caller's thread, before any validation.
            throw new IllegalArgumentException("no deleteCompletionHandler");
        }

        ResponseInfo errorInfo = null;
        String badDetail = null;
        if (StringUtil.isEmpty(md)) {
            badDetail = "invalid token";
        } else if (StringUtil.isEmpty(bn)) {
            badDetail = "no delete file";
        } else {
            String zoneUrl = UploadSessionUtils.getZoneUrl(entityId);
            if (StringUtil.isEmpty(zoneUrl)) {
                badDetail = "query zone failure";
            } else {
                badParam = false;
            }
        }

        if (badDetail != null) {
            errorInfo = ResponseInfo.invalidParam(badDetail);
        }

        if (errorInfo != null) {
            // Validation errors are delivered on the main thread, and the method then returns
            // without touching the network.
            CloudUtils3.runOnMainThread(new CallbackRunnable(this, ch, bn, errorInfo));
            badParam = true;
        }

        if (badParam) {
            return;
        }

        CallbackForwarder callbackForwarder = new CallbackForwarder(this, ch);
        CloudUploader uploader = null;
        String requestUrl;
        uploader = new CloudUploader();
        // The zone URL is looked up again here. The file id is appended in its Base64 form after
        // the delete path segment.
        requestUrl = UploadSessionUtils.getZoneUrl(entityId) + "/v1/delete/" + CloudUtils3.encodeBase64Wrapped(bn);

        ParamMap params = new ParamMap();
        // The result reaches ch through CallbackForwarder. The request carries an empty ParamMap
        // and the shared user-agent string.
        UploadCallback uploadCallback = new UploadCallback(callbackForwarder, bn, uploader, requestUrl, params);
        uploader.upload(requestUrl, params, UserAgent.getInstance().userAgent, uploadCallback);
    }

    /**
     * [清除所有文件，停止并清空所有任务]
     */
    public void clearAll() {
        // clearing is set first and stays true until finishClearing is called. Clients are
        // released, then credentials, cached files, auth and session data are cleared, then all
        // provider rows are removed, and finally every type is marked paused.
        LogUtil2.info(TAG, "api clear");

        clearing = true;

        SyncClientManager clientManager = SyncClientManager.getInstance();
        // Each client is released before the map is emptied, so no client is dropped without its
        // release call.
        for (String key : clientManager.clients.keySet()) {
            clientManager.clients.get(key).release();
        }
        clientManager.clients.clear();

        // 清除认证数据
        CloudSettings.clear(CloudApplication.appContext);
        // Goes through the singleton's syncConfig, which is this instance's config, so only files
        // in its dir are removed.
        FileUtil.deleteFilesIn(CloudSyncManager.getInstance().syncConfig.dir);
        AuthUtil.getInstance().clearAuthorization();
        UploadSessionUtils.clear();

        // 清除所有上传任务信息
        SyncProviderManager.getInstance().clearAll();

        // All six types stay paused until new work of that type is queued or a network change
        // clears the map.
        taskStates.clear();
        taskStates.put(TYPE_SYNC_UPLOAD, true);
        taskStates.put(TYPE_SYNC_USER_SPECIFIC_DOWNLOAD, true);
        taskStates.put(TYPE_SYNC_MEDIA_THUMB_DOWNLOAD, true);
        taskStates.put(TYPE_SYNC_SYS_DOWNLOAD, true);
        taskStates.put(TYPE_SYNC_SHARE_THUMB_DOWNLOAD, true);
        taskStates.put(TYPE_SYNC_SHARE_H5_THUMB_DOWNLOAD, true);
    }
}
