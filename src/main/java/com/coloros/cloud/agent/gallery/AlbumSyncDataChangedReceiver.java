/*
 * Turns album-change, camera new-picture/new-video and clone-restore-end broadcasts into messages
 * on one background handler thread. That thread starts gallery data sync, requests file sync and
 * keeps a self-protect state around the work. All state is static and shared across receiver
 * instances, and initHandler must run before the handler or appContext is used, as onReceive and
 * postSyncTask ensure. Each broadcast reschedules protection start, keeps at most one pending
 * START message, and, if no START is pending, queues a protection cancel one second later.
 */
package com.coloros.cloud.agent.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.db.GalleryDataSync;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.scheduler.LittleCoreThread;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.SelfProtectUtils;
import perf.thread.core.MetricsRecorder;
import text.LogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AlbumSyncDataChangedReceiver extends BroadcastReceiver {

    /**
     * Refreshed by every initHandler call; the handler and requestMetaDataSync read it, so they
     * depend on initHandler having run first.
     */
    static Context appContext;

    /**
     * Starting at -1 makes the first album-start check see more than an hour elapsed, so that
     * first sync runs with no delay.
     */
    private static long lastDataSyncTime = -1;

    /**
     * Last time a start-album trigger was reported; it limits that report to once an hour.
     */
    private static long lastAlbumStartTime = -1;

    /**
     * Created once per process and never replaced, so all messages and tasks run one after another
     * on a single looper.
     */
    private static SyncDataHandler handler = null;

    /**
     * Example: DATA "ALL" and the auto-backup TYPE reach the else branch of onReceive; with the
     * switch open this queues START after 5000 ms, and the handler then syncs at once with flags
     * true, false.
     */
    public static void sendAutoBackupBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(AlbumSyncDataChangedReceiver.ALBUM_DATA_CHANGE_ACTION);
        intent.setPackage("com.coloros.cloud");
        intent.putExtra("DATA", "ALL");
        intent.putExtra("TYPE", SYNC_TYPE_AUTO_BACKUP);
        context.sendBroadcast(intent);
    }

    private static void initHandler(Context context) {
        appContext = context.getApplicationContext();
        if (handler == null) {
            // The thread must be started before getLooper, which waits until the thread's looper
            // exists.
            HandlerThread handlerThread = new LittleCoreThread("AlbumSyncDataChangedReceiver", 11);
            handlerThread.start();
            handler = new SyncDataHandler(handlerThread.getLooper(), null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Result codes 18 and 19 stop the broadcast before the handler is even created, so no
        // protection or sync is scheduled.
        int syncResultCode = GalleryProviderUtils.getSyncResultCode(context);
        if (syncResultCode == 19 || syncResultCode == 18) {
            LogUtil2.debug(TAG, "onReceive, syncResultCode is exception, return");
            return;
        }

        initHandler(context);
        final String action = intent.getAction();
        LogUtil2.debug(TAG, "onReceive, action=" + action);
        String data = null;
        String syncType = null;
        // Only these actions carry DATA/TYPE extras. If reading them throws, both stay null and
        // processing continues with that empty input.
        if (ALBUM_DATA_CHANGE_ACTION.equals(action) || "android.hardware.action.NEW_PICTURE".equals(action)
                || "com.oppo.camera.NEW_PICTURE".equals(action)
                || "android.hardware.action.NEW_VIDEO".equals(action) || "com.oppo.camera.NEW_VIDEO".equals(action)) {
            try {
                data = intent.getStringExtra("DATA");
                syncType = intent.getStringExtra("TYPE");
            } catch (Exception e) {
                LogHelper.logWithError(e, LogHelper.newBuilder("onReceive get extra from intent error: "), TAG);
            }
        } else if (ACTION_CHANGE_OVER_RESTORE_END.equals(action)) {
            syncType = SYNC_TYPE_PHONE_CLONE_RESTORE_END;
            data = DATA_ALL;
        } else {
            return;
        }
        LogUtil2.debug(TAG, "onReceive, data=" + data + ", syncType=" + syncType);
        final boolean isSwithOn = RuntimeEnvironment.isGallerySyncOpen();
        LogUtil2.debug(TAG, "notifyDataSync, what=" + MSG_START_GALLERY_SYNC_DATA + ", isSwithOn=" + isSwithOn);
        // Pending protection messages are cleared so that each broadcast schedules the
        // start/cancel pair again from now.
        handler.removeMessages(MSG_START_GALLERY_SYNC_DATA_PROTECTED);
        handler.removeMessages(MSG_CANCEL_GALLERY_SYNC_DATA_PROTECTED);
        // The label lets the album-start throttle path skip the START scheduling and go straight
        // to the cancel check below.
        notifySync:
        if (!TextUtils.isEmpty(data) && data.equals(DATA_RECYCLE)) {
            // 立即启动后台数据同步
            handler.sendEmptyMessageDelayed(MSG_START_GALLERY_SYNC_DATA_PROTECTED, 0);
            // The recycle path does not check the sync switch: protection starts at once and START
            // is queued with no delay.
            handler.removeMessages(MSG_START_GALLERY_SYNC_DATA);
            Message startMessage = handler.obtainMessage();
            startMessage.what = MSG_START_GALLERY_SYNC_DATA;
            Bundle bundle = new Bundle();
            bundle.putString("DATA", data);
            bundle.putString("TYPE", syncType);
            startMessage.setData(bundle);
            handler.sendMessage(startMessage);
        } else {
            // 延迟1秒启动后台自保护
            handler.sendEmptyMessageDelayed(MSG_START_GALLERY_SYNC_DATA_PROTECTED, 1000);
            if (handler != null && isSwithOn) {
                if (!TextUtils.isEmpty(data) && data.equals(DATA_ALL)) {
                    int delay = 5000;
                    // A file-sync request starts the upload (0) and download (1) services directly
                    // and queues no START. On low battery it stores result code 10.
                    if (SYNC_TYPE_GALLERY_SYNC_FILES.equals(syncType)) {
                        if (com.android.ex.chips.util.CloudUtils.checkBatteryOkToDo()) {
                            requestFileSync(0, appContext);
                            requestFileSync(1, appContext);
                        } else {
                            GalleryProviderUtils.setSyncResultCode(appContext, 10);
                            LogUtil2.info(TAG, "checkBatteryOkToDo false. low battery. code = " + 10);
                        }
                    } else {
                        // Example: the last immediate sync was at T. At T+30 min the delta of
                        // 1,800,000 is within 3,600,000, so a startup task is posted instead. At
                        // T+61 min the delay becomes 0 and T is updated.
                        if (TextUtils.isEmpty(syncType) || syncType.equals(SYNC_TYPE_START_ALBUM)) {
                            long deltaTime = System.currentTimeMillis() - lastDataSyncTime;
                            LogUtil2.debug(TAG, "notifyDataSync, deltaTime=" + deltaTime);
                            if (deltaTime > 60 * 60 * 1000) {
                                delay = 0;
                                lastDataSyncTime = System.currentTimeMillis();
                            } else {
                                if (com.android.ex.chips.util.CloudUtils.checkBatteryOkToDo()) {
                                    handler.post(new AlbumSyncStartupTask(this));
                                } else {
                                    GalleryProviderUtils.setSyncResultCode(appContext, 10);
                                    LogUtil2.info(TAG, "checkBatteryOkToDo false. low battery. code = " + 10);
                                }
                                break notifySync;
                            }
                        } else if (SYNC_TYPE_START_FILE_SAFE.equals(syncType)) {
                            // File-safe requests wait 2 s; other typed requests keep the 5 s
                            // default.
                            delay = 2000;
                        }
                        // 启动后台数据同步
                        handler.removeMessages(MSG_START_GALLERY_SYNC_DATA);
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_START_GALLERY_SYNC_DATA;
                        Bundle bundle = new Bundle();
                        bundle.putString("DATA", data);
                        bundle.putString("TYPE", syncType);
                        msg.setData(bundle);
                        LogUtil2.debug(TAG, "handle data sync what: " + MSG_START_GALLERY_SYNC_DATA + " data: " + data + " syncType: "
                                + syncType + " delay: " + delay);
                        handler.sendMessageDelayed(msg, delay);
                    }
                } else {// 延迟5s启动后台数据同步
                    // Any DATA other than ALL queues a START with no bundle after 5 s. getData
                    // then gives an empty bundle, so the handler takes its no-wifi branch.
                    handler.removeMessages(MSG_START_GALLERY_SYNC_DATA);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_START_GALLERY_SYNC_DATA), 5000);
                }
            }
        }
        // When no START is pending (switch closed, file-sync path, startup-task path or low
        // battery), protection is cancelled 1 s later. The cancel is queued after the 1 s
        // protection start, so it runs after it.
        if (!handler.hasMessages(MSG_START_GALLERY_SYNC_DATA)) {
            handler.sendEmptyMessageDelayed(MSG_CANCEL_GALLERY_SYNC_DATA_PROTECTED, 1000);
        }

        // 上报上传触发类型统计
        if (RuntimeEnvironment.isGallerySyncOpen()) {
            if (ACTION_CHANGE_OVER_RESTORE_END.equals(action)) {
                reportUploadTrigger(SYNC_TYPE_PHONE_CLONE_RESTORE_END);
            } else if (!ALBUM_DATA_CHANGE_ACTION.equals(action)) {
                reportUploadTrigger(SYNC_TYPE_NEW_PHOTO_AND_VIDEO);
            } else if (ALBUM_DATA_CHANGE_ACTION.equals(action) && !TextUtils.isEmpty(syncType)) {
                reportUploadTrigger(syncType);
            } else if (!TextUtils.isEmpty(data) && data.contains(File.separator + "DCIM/Screenshots")) {
                reportUploadTrigger(SYNC_TYPE_SCREEN_SHOT);
            }
        }
    }

    public static boolean isAlbumAnchorEnabled(Context context) {
        // File sync and data sync run only when AnchorDbHelper returns a last entry for "album"
        // with argument 1.
        return AnchorDbHelper.getInstance(context).getLast("album", 1) != null;
    }

    /**
     * Types 0, 1 and 2 read the waiting upload, download and remove priority getters. Any other
     * type keeps priority 0 and still starts the service. A priority of -1 skips the service
     * start, but the log line is always written.
     */
    public static void requestFileSync(int syncType, Context context) {
        if (!isAlbumAnchorEnabled(context)) {
            LogUtil2.debug(TAG, "requestFileSync, anchor is null.");
            return;
        }
        int filePriority = 0;
        if (syncType == 0) {
            filePriority = GalleryProviderUtils.getWaitingUploadFilesPriority(context);
        } else if (syncType == 1) {
            filePriority = GalleryProviderUtils.getWaitingDownloadPriority(context);
        } else if (syncType == 2) {
            filePriority = GalleryProviderUtils.getWaitingRemoveFilesPriority(context);
        }

        if (filePriority != -1) {
            Intent intent = new Intent("com.coloros.intent.action.cloud.sync_files");
            intent.setPackage("com.coloros.cloud");
            intent.putExtra("module", "album");
            intent.putExtra("file_priority", filePriority);
            intent.putExtra("sync_type", syncType);
            context.startService(intent);
        }
        LogUtil2.info(TAG, "requestFileSync, type=" + syncType + ", priority=" + filePriority);
    }

    public static void postSyncTask(int flags, Context context) {
        // The index task is posted to the same looper, so it never overlaps a sync message.
        initHandler(context);
        handler.post(new AlbumSyncIndexTask(flags));
    }

    /**
     * This broadcast has no extras. With the switch open it leads to a 5 s START without DATA,
     * which syncs with flags false, false.
     */
    public static void sendAlbumDataChangedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ALBUM_DATA_CHANGE_ACTION);
        intent.setPackage("com.coloros.cloud");
        context.sendBroadcast(intent);
    }

    public static void reportUploadTrigger(String type) {
        // The first call passes because lastAlbumStartTime starts at -1. Later calls within an
        // hour of the last reported one return without reporting.
        if (SYNC_TYPE_START_ALBUM.equals(type)) {//这次进去超过一小时再次统计，防止多次上传
            if ((System.currentTimeMillis() - lastAlbumStartTime) < 60 * 60 * 1000) {
                return;
            } else {
                lastAlbumStartTime = System.currentTimeMillis();
            }
        }
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("user_action_upload_trigger_type", type);
        com.android.ex.chips.util.CloudUtils.reportGalleryEvent(AppComponentImpl.getInstance().getContext(), "2020002", 20008119, eventMap);
    }

    private static class SyncDataHandler extends Handler {
        SyncDataHandler(Looper looper, AlbumSyncIndexTask syncIndexTask) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MetricsRecorder.getInstance().record(2);
            // START runs one sync branch picked by DATA and TYPE, then broadcasts the metadata
            // change and re-arms the cancel. PROTECTED starts protection. CANCEL removes
            // protection only while no START is pending.
            switch (msg.what) {
                case MSG_START_GALLERY_SYNC_DATA:
                    // 启动后台数据同步
                    if (isAlbumAnchorEnabled(appContext)) {
                        Bundle bundle = msg.getData();
                        if (bundle != null && DATA_RECYCLE.equals(bundle.getString("DATA"))) {
                            LogUtil2.debug(TAG, "handleMessage, start syncData immediately for recycle.");
                            GalleryDataSync.getInstance().syncData(appContext, null, true, true);
                        } else if (bundle != null && DATA_ALL.equals(bundle.getString("DATA"))) {
                            LogUtil2.verbose(TAG, "handleMessage, start syncData for entering gallery.");
                            // Auto-backup and restore-end syncs drop any START still queued, so
                            // the same work does not run a second time.
                            if (SYNC_TYPE_AUTO_BACKUP.equals(bundle.get("TYPE"))) {
                                LogUtil2.debug(TAG, "handleMessage, sync_type_auto_backup");
                                handler.removeMessages(MSG_START_GALLERY_SYNC_DATA);
                                GalleryDataSync.getInstance().syncData(appContext, null, true, false);
                            } else if (SYNC_TYPE_PHONE_CLONE_RESTORE_END.equals(bundle.get("TYPE"))) {
                                LogUtil2.debug(TAG, "handleMessage, sync_type_phone_clone_restore_end");
                                handler.removeMessages(MSG_START_GALLERY_SYNC_DATA);
                                GalleryDataSync.getInstance().syncData(appContext, null, true, false);
                            } else {
                                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                                // While the screen is on and the gallery is in front, the same
                                // bundle is sent again in a new message every 5 s. A new message
                                // is needed because the one being handled cannot be queued again.
                                // The break skips the cancel, so protection stays on.
                                if (pm != null && pm.isInteractive() && "com.coloros.gallery3d".equals(CloudUtils2.getTopPackageName(appContext))) {
                                    Message message = handler.obtainMessage();
                                    message.what = msg.what;
                                    message.setData(bundle);
                                    handler.sendMessageDelayed(message, 5000);
                                    break;
                                } else {
                                    handler.removeMessages(MSG_START_GALLERY_SYNC_DATA);
                                    GalleryDataSync.getInstance().syncData(appContext, null, true, false);
                                }
                            }
                        } else {
                            // Reached with a bundle that has neither RECYCLE nor ALL, including
                            // the empty bundle of a START sent without data.
                            LogUtil2.debug(TAG, "handleMessage, start syncData for no wifi.");
                            GalleryDataSync.getInstance().syncData(appContext, null, false, false);
                        }
                    }
                    // Each finished START asks for a metadata sync and pushes the protection
                    // cancel 1 s further out.
                    requestMetaDataSync();
                    handler.removeMessages(MSG_CANCEL_GALLERY_SYNC_DATA_PROTECTED);
                    handler.sendEmptyMessageDelayed(MSG_CANCEL_GALLERY_SYNC_DATA_PROTECTED, 1000);
                    break;
                case MSG_START_GALLERY_SYNC_DATA_PROTECTED:
                    // 后台自保护启动
                    LogUtil2.debug(TAG, "handleMessage, start protected gallery sync data.");
                    SelfProtectUtils.getInstance(appContext).startProtect("type_gallery_sync_data");
                    break;
                case MSG_CANCEL_GALLERY_SYNC_DATA_PROTECTED:
                    // A START queued since then keeps protection on; the cancel after that START's
                    // own handling will remove it.
                    if (!handler.hasMessages(MSG_START_GALLERY_SYNC_DATA)) {
                        LogUtil2.debug(TAG, "handleMessage, remove protected gallery sync data.");
                        SelfProtectUtils.getInstance(appContext).removeProtect("type_gallery_sync_data");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the static appContext, so it depends on initHandler having run; within this class it is
     * only called from the handler thread.
     */
    static void requestMetaDataSync() {
        LogUtil2.debug(TAG, "requestMetaDataSync");
        Intent intent = new Intent("com.coloros.cloud.action.DATA_CHANGED");
        intent.setPackage("com.coloros.cloud");
        intent.putExtra("DATA", "album");
        appContext.sendBroadcast(intent);
    }

    private static final String TAG = "AlbumSyncDataChangedReceiver";

    private static final String ALBUM_DATA_CHANGE_ACTION = "com.coloros.cloud.action.ALBUM_DATA_CHANGED";

    private static final String ACTION_CHANGE_OVER_RESTORE_END = "coloros.intent.action.change.over.restore.end";

    /**
     * Values compared against the DATA extra: ALL means a full gallery sync and RECYCLE an
     * immediate one.
     */
    private static final String DATA_ALL = "ALL";
    private static final String DATA_RECYCLE = "RECYCLE";

    /**
     * 后台启动数据同步
     */
    private static final int MSG_START_GALLERY_SYNC_DATA = 1000;

    /**
     * 后台自保护启动
     */
    private static final int MSG_START_GALLERY_SYNC_DATA_PROTECTED = 1001;

    /**
     * 取消后台自保护
     */
    private static final int MSG_CANCEL_GALLERY_SYNC_DATA_PROTECTED = 1002;

    /**
     * TYPE extra values; onReceive and handleMessage branch on them, and reportUploadTrigger
     * reports them as the trigger type.
     */
    private static final String SYNC_TYPE_AUTO_BACKUP = "sync_type_auto_backup";

    private static final String SYNC_TYPE_START_FILE_SAFE = "sync_type_start_file_safe";

    private static final String SYNC_TYPE_START_ALBUM = "sync_type_start_album";

    private static final String SYNC_TYPE_SCREEN_SHOT = "sync_type_screen_shot";

    private static final String SYNC_TYPE_PHONE_CLONE_RESTORE_END = "sync_type_phone_clone_restore_end";

    private static final String SYNC_TYPE_GALLERY_SYNC_FILES = "sync_type_gallery_sync_files";

    private static final String SYNC_TYPE_NEW_PHOTO_AND_VIDEO = "sync_type_new_photo_and_video";
}
