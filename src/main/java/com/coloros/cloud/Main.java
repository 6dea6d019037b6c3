/*
 * Background service that dispatches cloud sync work by intent action. onCreate takes the registry
 * with its anchor and agent managers, queues component initialisation, an optional gallery anchor
 * check and cluster alarms on background threads, registers the pay and message receivers and
 * starts foreground sync; onDestroy tears these down. onStartCommand matches the action against
 * fixed strings, reads its extras and hands the work to SyncExecutor or ThreadUtils tasks that
 * receive this service. It returns a sticky mode only while self-protection is active.
 * handleGallerySwitchChanged routes each gallery switch key to share, slimming, file or backup
 * handling.
 */
package com.coloros.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.coloros.cloud.activity.CloudSettingsActivity;
import com.coloros.cloud.activity.PermissionRequestActivity;
import com.coloros.cloud.agent.SyncAgentManager;
import com.coloros.cloud.agent.gallery.AlbumSyncDataChangedReceiver;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.ocr.OcrManager;
import com.coloros.cloud.pay.PayManager;
import com.coloros.cloud.receiver.SyncDataChangedReceiver;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.SyncExecutor;
import com.coloros.cloud.util.ThreadUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import text.LogHelper;

public class Main extends Service {
    AnchorDbHelper anchorManager = null;
    SyncAgentManager agentManager;
    /**
     * Carries delayed message 1 for the slimming switch. Pending copies are removed before any new
     * one is sent, so rapid toggles leave at most one pending message.
     */
    private Handler galleryHandler = new SlimmingHandler(this);
    /**
     * fileSyncManager, deviceManager and syncManager are not assigned in this class, so they hold
     * null unless set through package access. Every use below checks for null first, and a null
     * manager turns the matching step into a no-op.
     */
    CloudSyncFilesManager fileSyncManager;
    SyncStateInfoManager deviceManager;
    SchedulerManager syncManager;
    /**
     * Held as the marker type, so every manager access here casts to AppComponentImpl.
     */
    AppComponent component;
    /**
     * Shows the MSG_EXTRA text of a MESSAGE broadcast as a toast in debug log mode; registered
     * while the service lives.
     */
    private final MessageReceiver messageReceiver;

    /**
     * Built in the constructor, so the registration in onCreate and the unregistration in
     * onDestroy always refer to the same receiver instance.
     */
    public Main() {
        messageReceiver = new MessageReceiver(this);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        LogUtil2.dump(writer, args);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil2.debug("Main", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.debug("Main", "onCreate ");
        // The anchor and agent managers are fetched synchronously before any background task is
        // queued, which is why onStartCommand and doGalleryShareSync use agentManager without a
        // null check. The gallery anchor check is queued only when gallery sync is open.
        component = AppComponentImpl.getInstance();
        anchorManager = ((AppComponentImpl) component).getAnchorManager();
        agentManager = ((AppComponentImpl) component).getAgentManager();

        ThreadUtils.runInBackground(new ComponentInitTask(this));

        if (RuntimeEnvironment.isGallerySyncOpen()) {
            ThreadUtils.runInBackground(new GalleryAnchorCheckTask(this));
        }
        PayManager.getInstance().registerReceiver(this);
        ThreadUtils.runInBackground(new ClusterAlarmTask(this));

        com.android.ex.chips.util.CloudUtils.startForegroundSync(this);
        registerReceiver(messageReceiver, new IntentFilter("com.coloros.cloud.action.MESSAGE"));
    }

    @Override
    public void onDestroy() {
        LogUtil2.debug("Main", "onDestroy...");
        super.onDestroy();
        if (agentManager != null) {
            agentManager.destroyAgents();
        }

        if (syncManager != null) {
            syncManager.reset();
        }

        if (fileSyncManager != null) {
            fileSyncManager.destroy();
        }

        if (deviceManager != null) {
            deviceManager.destroy();
        }
        OcrManager.getInstance().release();
        PayManager.getInstance().unregisterReceiver(this);
        unregisterReceiver(messageReceiver);

        LogUtil2.setLogToFile(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system delivers when restarting a sticky service, skips every
        // action branch and only selects the return mode.
        if (intent != null) {
            String action = intent.getAction();

            // Each action constant is on the left of equals, so a null action matches nothing
            // instead of throwing.
            if ("com.coloros.intent.action.cloud.sync".equals(action)) {
                // 同步命令
                SyncExecutor.getInstance().execute(new ComponentReleaseTask(this));

            } else if ("com.coloros.intent.action.module.restore".equals(action)) {
                // restore module data
                String module = intent.getStringExtra("module.restore");
                // A blank module name skips the restore. A missing source extra yields a priority
                // of 65536, which is passed on unchanged to BackupRequestTask.
                if (!CloudUtils2.isBlank(module)) {
                    LogUtil2.debug("Main", "onStartCommand restoreModuleData: [" + module + "]");
                    int priority = intent.getIntExtra("source.restore", 65536);
                    SyncExecutor.getInstance().execute(new BackupRequestTask(this, module,
                            priority));
                }
            } else if ("com.coloros.cloud.action.DATA_CHANGED".equals(action)) {
                // fast sync, and trigger sync singe module
                String module = intent.getStringExtra("module");
                boolean isRecover = intent.getBooleanExtra("NEED_RECOVERY", false);
                // A backup is queued only when the module is non-empty, its agent reports it
                // enabled, and syncManager is set. A disabled module is only logged, and an unset
                // syncManager drops the request silently. Self-protection starts before the task
                // is queued; the isProtecting check at the end of this same call decides
                // stickiness.
                if (!TextUtils.isEmpty(module)) {
                    if (agentManager.isModuleEnabled(module)) {
                        if (syncManager != null) {
                            // 有数据变化，启动sync流程
                            SelfProtectUtils.getInstance(((AppComponentImpl) component).getContext()).startProtect("type_sync_data");
                            SyncExecutor.getInstance().execute(new TriggerBackupTask(this,module,isRecover));
                        }
                    } else {
                        LogUtil2.warning("Main", "onStartCommand do not trigger: [" + module + "] backup!");
                    }
                }

            } else if ("com.coloros.intent.action.cloud.sync_files".equals(action)) {
                // sync 同步文件
                String syncModule = intent.getStringExtra("module");
                int syncType = intent.getIntExtra("sync_type", -1);
                int priority = intent.getIntExtra("file_priority", -1);
                LogUtil2.warning("Main", LogHelper.buildMessage("=======onStartCommand SYNC_FILES: [", syncModule,
                        "] , priority= ", priority, ", type= ").append(syncType).toString());
                // The sync type and priority default to -1. So a missing module, type or priority
                // stops here with an info log, and only a complete request reaches
                // CallbackNotifyTask.
                if (syncModule == null || syncType == -1
                        || priority == -1) {
                    LogUtil2.info("Main", "===onStartCommand do not SYNC_FILES: [" + syncModule + "] !");
                } else {
                    ThreadUtils.runInBackground(new CallbackNotifyTask(this, syncModule, priority, syncType));
                }

            } else if ("com.coloros.intent.action.cloud.login_account".equals(action)) {
                LogUtil2.warning("Main", "===onStartCommand  LOGIN_ACCOUNT!");
                boolean firstLogin = intent.getBooleanExtra("extra_not_need_login", false);
                // When RuntimeEnvironment.isOppoExp is set, login starts only if all runtime
                // permissions are granted. Otherwise the permission activity opens with a marker
                // asking it to log in after the grant, and that intent always carries false for
                // extra_not_need_login whatever this one carried. NEW_TASK is required because a
                // service has no task to start an activity into.
                if (RuntimeEnvironment.isOppoExp) {
                    if (RuntimePermissionAlert.hasAllPermissions(CloudApplication.appContext)) {
                        // 已授予所有权限
                        ((AppComponentImpl) component).getAccountHelper().startLoginIfNeeded(firstLogin, null);
                    } else {
                        Intent requestIntent = new Intent();
                        requestIntent.putExtra("extra_not_need_login", false);
                        requestIntent.putExtra("operation_after_granted", "operation_login_after_granted");
                        requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        requestIntent.setClass(this, PermissionRequestActivity.class);
                        startActivity(requestIntent);
                    }
                } else {
                    ((AppComponentImpl) component).getAccountHelper().startLoginIfNeeded(firstLogin, null);
                }
            } else if ("com.coloros.cloud.action.MODULE_SETTING".equals(action)) {
                LogUtil2.info("Main", "===onStartCommand  ACTION_MODULE_SETTING!");
                String module = intent.getStringExtra("module");
                // The module name is normalised before it is mapped to a package, and the settings
                // activity is opened with that package passed along; an empty module is only
                // logged.
                if (!TextUtils.isEmpty(module)) {
                    LogUtil2.info("Main", "handleModuleSetting module = " + module);
                    String normalizedModule = SyncDataChangedReceiver.normalizeModule(module);
                    String pkg = com.android.ex.chips.util.CloudUtils.getPackageNameForModule(normalizedModule);
                    CommonJumpHelper.jumpToActivityWithFrom(CloudApplication.appContext,
                            CloudSettingsActivity.class, pkg);
                } else {
                    LogUtil2.warning("Main", "handleModuleSetting module is empty.");
                }

            } else if ("com.coloros.intent.action.awake_sync".equals(action) || "com.coloros.intent.action.awake_sync_b".equals(action) || "com.coloros.intent.action.awake_sync_c".equals(action) || "com.coloros.intent.action.awake_sync_d".equals(action) || "com.coloros.intent.action.awake_sync_e".equals(action) || "com.coloros.intent.action.awake_sync_f".equals(action)) {
                // Six alarm actions share this branch, and the exact action string is handed to
                // EveryDayAlarmTask so it can tell them apart.
                LogUtil2.warning("Main", "===onStartCommand  ALARM_AWAKE!");
                ThreadUtils.runInBackground(new EveryDayAlarmTask(this,action));
            } else if ("com.coloros.cloud.action.gallery_switch_changed".equals(action)) {
                ThreadUtils.runInBackground(new GallerySwitchTask(this,intent));
            } else if ("oppo.intent.action.gallery3d.REQUEST_GROUP_TRIGGER".equals(action)) {
                ThreadUtils.runInBackground(new TriggerClusterTask(this));
            } else if ("oppo.intent.action.gallery3d.REQUEST_RESULT_TRIGGER".equals(action)) {
                // A missing version or time arrives as -1, and the SDK version may be null; all
                // are forwarded unchecked to ClusterResultTask.
                long version = intent.getLongExtra("version", -1L);

                long enterFaceAlbumSetTime = intent.getLongExtra("enter_face_album_set_time", -1L);
                long manualTime = intent.getLongExtra("manual_face_time", -1L);
                String faceSdkVersion = intent.getStringExtra("face_sdk_version");
                ThreadUtils.runInBackground(new ClusterResultTask(this,version,
                        enterFaceAlbumSetTime,manualTime,faceSdkVersion));

            } else if ("oppo.intent.action.gallery3d.HANDLE_GROUP_RESUME".equals(action)) {
                ThreadUtils.runInBackground(new ResetGroupStateTask(this,action));
            } else if ("com.coloros.intent.action.alarm_sync_retry".equals(action)) {
                String alarmModule = intent.getStringExtra("module");
                // The module may be null when the extra is absent and is passed to resyncModule
                // unchecked; nothing happens while fileSyncManager is unset.
                LogHelper.logDebug("onStartCommand, ALARM_SYNC_RETRY module = ", alarmModule, "Main");
                if (fileSyncManager != null) {
                    fileSyncManager.resyncModule(alarmModule);
                }
            } else if ("com.heytap.intent.action.cloud.repeat_task".equals(action)) {
                LogUtil2.warning("Main", "===CLOUD_EVERY_DAY_REPEAT_TASK_RANDOM_TIME !");
                ThreadUtils.runInBackground(new CloudStartTask(this));
            }
        }
        int startMode;
        LogUtil2.info("Main", "onStartCommand intent= " + intent + " flags=" + flags + " startId=" + startId);
        // The mode is START_STICKY only while self-protection is active, so the system recreates
        // the service after killing it mid-sync. Otherwise START_NOT_STICKY lets it stay stopped.
        if (SelfProtectUtils.getInstance(((AppComponentImpl) component).getContext()).isProtecting()) {
            startMode = Service.START_STICKY;
        } else {
            startMode = Service.START_NOT_STICKY;
        }
        return startMode;
    }

    final void doGalleryBackup(boolean open) {
        // Only logs and queues GalleryBackupTask; the backup itself runs off the calling thread.
        LogUtil2.warning("Main", "doGalleryBackup open = " + open);
        ThreadUtils.runInBackground(new GalleryBackupTask(this, open));
    }

    /**
     * 处理gallery share等设置开关改变
     *
     * @param key Gallery改变的开关
     */
    final void handleGallerySwitchChanged(String key, boolean open) {
        LogUtil2.warning("Main", "handleGallerySwitchsChanged, key = " + key + ", isOpen = " + open);
        // A switch on a String throws NullPointerException when key is null; unknown keys fall to
        // default and are ignored.
        switch (key) {
            case "key_gallery_share":
                doGalleryShareSync(open);
                break;
            case "key_gallery_slimming":
                // Pending message 1 is removed in both branches. Turning slimming on reschedules
                // it five seconds out, so several toggles within five seconds keep only the last
                // one. Turning it off cancels it and requests file sync for types 0 and 1 at once.
                galleryHandler.removeMessages(1);
                if (open) {
                    galleryHandler.sendEmptyMessageDelayed(1,
                            5000L);
                }else{
                    AlbumSyncDataChangedReceiver.requestFileSync(
                            0, ((AppComponentImpl) component).getContext());
                    AlbumSyncDataChangedReceiver.requestFileSync(
                            1, ((AppComponentImpl) component).getContext());
                }
                break;
            case "key_gallery_backup_file":
                // 管理后台文件任务
                if (fileSyncManager != null) {
                    // Off calls setSyncStoppedForModule for album with false as its second
                    // argument, and on resyncs album. Both are skipped while fileSyncManager is
                    // unset.
                    if (!open) {
                        fileSyncManager.setSyncStoppedForModule("album", false);
                    } else {
                        fileSyncManager.resyncModule("album");
                    }
                }
                break;
            case "auto_sync_album":
                doGalleryBackup(open);
                break;
            default:
                break;
        }
    }

    /**
     * 处理gallery 相册共享
     *
     * @param open 开关状态
     */
    void doGalleryShareSync(boolean open) {
        // The switch change is reported before any state changes, and auto sync for album_share
        // follows the switch when syncManager is set. Turning the switch off clears all
        // shared-album tables and pauses sync types 4, 5 and 6. The sync alarm is then cleared
        // only if no agent module is enabled and timed backup is off, so other features keep their
        // alarm.
        LogUtil2.warning("Main", "doGalleryShareSync open = " + open);

        CloudUtils.reportSwitchChange(((AppComponentImpl) component).getContext(),
                "album_share", "Main_doGalleryShareSync", open);

        if (syncManager != null) {
            syncManager.setAutoSyncEnabled("album_share", open, false);
        }

        if (open) {
            SyncAlarmManager.setAutoSyncAlarm(((AppComponentImpl) component).getContext());
        } else {
            // open为false，需要清除相关的数据库信息和同步信息
            ShareGalleryDbManager.getInstance().clearAllSharedDb();
            CloudSyncManager.getInstance().pauseSyncType(4);
            CloudSyncManager.getInstance().pauseSyncType(5);
            CloudSyncManager.getInstance().pauseSyncType(6);
            // 关闭相册共享开关后，如所有功能开关都已关闭，则取消定时器任务
            if (!agentManager.hasAnyModuleEnabled() && !PrefUtils.isTimingBackupEnabled(
                    ((AppComponentImpl) component).getContext())) {
                SyncAlarmManager.clearSyncAlarm(((AppComponentImpl) component).getContext());
            }
        }
    }

}
