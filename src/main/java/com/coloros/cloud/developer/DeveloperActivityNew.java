/*
 * A developer screen built from one preference XML lets the user flip debug flags, set per-module
 * auto-sync switches and fire test actions by hand. initContent looks up each preference by key
 * and routes it to one of two handlers: onPreferenceChange for switches, onPreferenceClick for
 * one-shot actions. Switch changes write through PrefUtils, CloudUtils, GalleryProviderUtils and
 * the static DeveloperRuntime flags. syncSwitchStates later reads them back into the UI. Clicks
 * pass a shared 3-second gate held in lastClickTime. A force-sync receiver registered in
 * initContent and removed in onDestroy receives the force-sync broadcasts that two of the click
 * actions send.
 */
package com.coloros.cloud.developer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.SyncAlarmManager;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.activity.AddSharedMembersActivity;
import com.coloros.cloud.activity.AlbumShareTabActivity;
import com.coloros.cloud.activity.BaseSupportPreferenceActivity;
import com.coloros.cloud.activity.SharedMemberActivity;
import com.coloros.cloud.agent.gallery.AlbumForceSyncDataReceiver;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.developer.activity.DevCloudDialogTestActivity;
import com.coloros.cloud.developer.activity.DevDbTestActivity;
import com.coloros.cloud.developer.activity.DevSyncResultMockActivity;
import com.coloros.cloud.developer.sync.SyncManager;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.ocr.OcrManager;
import com.coloros.cloud.pager.ItemGroup;
import com.coloros.cloud.pager.ItemInfo;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.preference.NearJumpPreference;
import com.coloros.cloud.switchstate.SwitchStateManager;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.ValueCache;
import com.heytap.nearx.uikit.widget.preference.NearPreference;
import com.oppo.ocloud.album.cluster.ClusterLimitHelper;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings activity that acts as both change and click listener for every preference it wires up,
 * so each handler branches on preference.getKey() instead of using one listener per item.
 */
public class DeveloperActivityNew extends BaseSupportPreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Each key constant must match a key in developer_new_preference exactly: initContent finds
     * preferences by these strings and both handlers compare against them, so renaming one side
     * alone breaks the lookup or the dispatch.
     */
    private static final String KEY_DEV_LOG_SWITCH = "key_dev_log_switch";
    private static final String DEV_DETAIL_LOG_SWITCH = "key_dev_detail_log_switch";
    private static final String KEY_DEV_OLD = "key_dev_old";
    private static final String KEY_CLUSTER_SWITCH = "key_cluster_switch";

    private static final String KEY_CLUSTER_TRIGGER = "key_cluster_trigger";
    private static final String KEY_CLUSTER_GET_RESULT = "key_cluster_get_result";
    private static final String KEY_ALARM_SYNC = "key_alarm_sync";
    private static final String KEY_ALARM_TRIGGER = "key_alarm_trigger";
    private static final String KEY_DIALOG_TEST = "key_dialog_test";
    private static final String KEY_IMAGE_LOADER_TEST = "key_image_loader_test";
    private final static String KEY_OFF_LINE_OCR_UPDATE = "key_off_line_ocr_update";
    private final static String KEY_OFF_LINE_OCR_DICTIONARY_UPDATE = "key_off_line_dictionary_update";

    private static final String KEY_SYNC_RESULT_STATE_MOCK = "key_sync_result_state_mock";
    private static final String KEY_ALARM_SYNC_FROM_DEEP_SLEEP_MOCK = "key_alarm_sync_from_deep_sleep";
    private static final String KEY_ALARM_TRIGGER_FROM_DEEP_SLEEP_MOCK = "key_alarm_trigger_from_deep_sleep";
    private static final String KEY_SHARE_CALENDAR_RECOVERY_MOCK = "key_share_calendar_recovery_mock";
    private static final String KEY_LARGE_DATA_SIMULATION = "key_large_data_simulation";
    private static final String KEY_SHARE_WIFI_RECOVERY_MOCK = "key_share_wifi_recovery_mock";
    private static final String KEY_SHARE_BROWSER_RECOVERY_MOCK = "key_share_browser_recovery_mock";
    private static final String KEY_SHARE_CONTACT_RECOVERY_MOCK = "key_share_contact_recovery_mock";

    private static final String KEY_GET_GALLERY_CUR_UPLOAD_LIMIT = "key_get_gallery_cur_upload_limit";
    private static final String KEY_GET_GALLERY_CUR_DOWNLOAD_LIMIT = "key_get_gallery_cur_download_limit";
    private static final String KEY_MOCK_TOKEN_EXPIRE = "key_mock_account_token_expire";
    private static final String KEY_UPLOAD_RECORD = "key_upload_record";
    private static final String KEY_DOWNLOAD_RECORD = "key_download_record";
    private static final String KEY_UPLOAD_INTERFACE = "key_upload_interface";
    private static final String KEY_SHARE_ALBUM = "key_share_album";

    private static final String KEY_GET_ROUTE = "key_get_route";
    private static final String KEY_DOWNLOAD_SHARE = "key_download_share";
    private static final String KEY_DOWNLOAD_SHARE_PROCESS = "key_download_share_process";

    private static final String KEY_DB_TEST = "key_db_test";
    private static final String KEY_SHARE_CREATOR_GROUP = "key_share_creator_group";
    private static final String KEY_SHARE_MEMBER_GROUP = "key_share_member_group";
    private static final String KEY_ADD_MEMBER_GROUP = "key_add_group_member";

    private static final String KEY_SET_ALBUM_SHARE_SUPPORT_STATUS_DEFAULT = "key_set_album_share_support_status_default";
    private static final String KEY_GET_ALBUM_SHARE_SUPPORT_STATUS = "key_get_album_share_support_status";

    private static final String KEY_SWITCH_CLOUD_BACKUP = "key_switch_cloud_backup"; // 定时备份开关
    private static final String KEY_SWITCH_CONTACT = "key_switch_contact"; // 联系人开关
    private static final String KEY_SWITCH_CALENDAR = "key_switch_calendar"; // 日程开关
    private static final String KEY_SWITCH_BOOKMARK = "key_switch_bookmark"; // 浏览器开关
    private static final String KEY_SWITCH_WIFI = "key_switch_wifi"; // WIFI开关
    private static final String KEY_SWITCH_NOTE = "key_switch_note"; // 便签云同步开关
    private static final String KEY_SWITCH_NOTE_GPRS = "key_switch_note_gprs"; // 便签GPRS同步开关
    private static final String KEY_DOWNLOAD_SWITCH_STATE = "key_download_switch_state";
    private static final String KEY_CLOSE_ALL_SWITCH = "key_close_all_switch";
    private static final String KEY_REFRESH_SWITCH_STATE = "key_refresh_switch_state";
    private static final String KEY_FORCE_SYNC_TEMPERATURE = "key_force_sync_temperature";
    private static final String KEY_FORCE_SYNC_CONSUME = "key_force_sync_consume";
    private final static String KEY_FORCE_TO_STORAGE_NEW = "key_force_to_storage_new";
    private final static String KEY_FORCE_TO_STORAGE_NEW_CANCLE = "key_force_to_storage_new_cancle";

    private static final String KEY_JUMP_POWER_PAGE = "key_jump_power_page";

    private static final String KEY_TASK_SHOW_MOCK = "key_task_show_mock";
    private static final String KEY_CHLANGE_BUCKET = "key_change_bucket";
    /**
     * Read once, when the class is initialised, and kept for the whole process; setClusterDevMode
     * restores it when cluster dev mode is turned off, so it holds the limit as it was at class
     * load, not at screen open.
     */
    private static final int originalGalleryUploadLimit =
            ClusterLimitHelper.getInstance().getValues().getGalleryUploadLimit();
    /**
     * These switch fields stay null until initContent assigns them, so syncSwitchStates and both
     * handlers may only run after initContent has finished.
     */
    private  CloudSwitchPreference contactSwitch;
    private  CloudSwitchPreference calendarSwitch;
    private  CloudSwitchPreference bookmarkSwitch;
    private  CloudSwitchPreference wifiSwitch;
    private  CloudSwitchPreference noteSwitch;
    private CloudSwitchPreference noteGprsSwitch;
    CloudSwitchPreference albumSwitch;
    CloudSwitchPreference albumGprsSwitch;
    CloudSwitchPreference albumUn500mSwitch;
    CloudSwitchPreference albumSlimmingSwitch;
    CloudSwitchPreference albumShareSwitch;

    private NearPreference taskShowPreference;
    AlbumForceSyncDataReceiver forceSyncReceiver;
    /**
     * Time of the last accepted click in epoch milliseconds. It starts at 0, so the first click
     * always passes the 3-second gate in onPreferenceClick.
     */
    private long lastClickTime;
    private CloudSwitchPreference devLogSwitch;
    private CloudSwitchPreference clusterSwitch;
    private NearJumpPreference clusterTriggerPreference;
    private NearJumpPreference clusterGetResultPreference;
    private NearJumpPreference alarmSyncPreference;
    private NearJumpPreference alarmTriggerPreference;
    private NearJumpPreference dialogTestPreference;
    private NearJumpPreference imageLoaderTestPreference;

    private NearJumpPreference syncResultStateMockPreference;

    private NearJumpPreference downloadSwitchStatePreference;
    private NearJumpPreference closeAllSwitchPreference;
    private NearJumpPreference refreshSwitchStatePreference;
    private CloudSwitchPreference cloudBackupSwitch;

    /**
     * Both tasks get this activity and are only posted, 60 s later, through uiHandler from the two
     * deep-sleep mock items; a single instance of each is reused for every click.
     */
    private Runnable syncAlarmRunnable = new ChipsRefreshAndClearTask(this);
    private Runnable alarmTriggerRunnable = new ChipsRefreshAndReloadTask(this);

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {

        // The fragment is built from R.xml.developer_new_preference with this activity passed in;
        // every key that initContent looks up has to exist in that XML with the type it is cast
        // to.
        return new BasePreferenceFragment(R.xml.developer_new_preference, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies stored sync settings into the switches so the screen shows the real state rather than
     * whatever the preference last persisted. The contact, calendar, bookmark and wifi flags are
     * read by module name through PrefUtils, and timing backup through its own getter.
     */
    private void syncSwitchStates() {
        cloudBackupSwitch.setChecked(PrefUtils.isTimingBackupEnabled(this));
        boolean contactState = PrefUtils.isAgentAutoSyncEnabled(this,
                "contact");
        contactSwitch.setChecked(contactState);
        boolean calendarState = PrefUtils.isAgentAutoSyncEnabled(this,
                "calendar");
        calendarSwitch.setChecked(calendarState);
        boolean bookmarkState = PrefUtils.isAgentAutoSyncEnabled(this,
                "bookmark");
        bookmarkSwitch.setChecked(bookmarkState);
        boolean wifiState = PrefUtils.isAgentAutoSyncEnabled(this,
                "wifi");
        wifiSwitch.setChecked(wifiState);
        // The note state is one int feeding two switches: any value above 0 turns the note switch
        // on, and only 1 turns the GPRS switch on. For example, a stored 2 gives note on and GPRS
        // off, and 0 gives both off.
        int state = CloudUtils.getBigFileAutoSyncState(this,
                "note");
        noteSwitch.setChecked(state > 0);
        noteGprsSwitch.setChecked(state == 1);
        // The rest of the state loading is handed to LoadSwitchStateTask on a background thread,
        // so it can finish after this method returns.
        ThreadUtils.runInBackground(new LoadSwitchStateTask(this));
    }

    @Override
    public void initContent() {
        // Each lookup is cast straight to its widget type and used at once. A key missing from the
        // XML or a preference of another type fails here, when the screen is built.
        devLogSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_DEV_LOG_SWITCH);
        devLogSwitch.setOnPreferenceChangeListener(this);
        devLogSwitch.setChecked(DeveloperRuntime.devLogEnable);
        // The detail-log switch is not kept in a field; onPreferenceChange recognises it only by
        // DEV_DETAIL_LOG_SWITCH.
        CloudSwitchPreference logSwitch = (CloudSwitchPreference) findPreferenceByKey(DEV_DETAIL_LOG_SWITCH);
        logSwitch.setOnPreferenceChangeListener(this);
        logSwitch.setChecked(LogUtil2.forceLog);
        clusterSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_CLUSTER_SWITCH);
        clusterSwitch.setOnPreferenceChangeListener(this);
        clusterSwitch.setChecked(DeveloperRuntime.devClusterEnabled);

        clusterTriggerPreference = (NearJumpPreference) findPreferenceByKey(KEY_CLUSTER_TRIGGER);
        clusterTriggerPreference.setOnPreferenceClickListener(this);

        clusterGetResultPreference = (NearJumpPreference) findPreferenceByKey(KEY_CLUSTER_GET_RESULT);
        clusterGetResultPreference.setOnPreferenceClickListener(this);

        alarmSyncPreference = (NearJumpPreference) findPreferenceByKey(KEY_ALARM_SYNC);
        alarmSyncPreference.setOnPreferenceClickListener(this);

        alarmTriggerPreference = (NearJumpPreference) findPreferenceByKey(KEY_ALARM_TRIGGER);
        alarmTriggerPreference.setOnPreferenceClickListener(this);

        dialogTestPreference = (NearJumpPreference) findPreferenceByKey(KEY_DIALOG_TEST);
        dialogTestPreference.setOnPreferenceClickListener(this);

        imageLoaderTestPreference = (NearJumpPreference) findPreferenceByKey(KEY_IMAGE_LOADER_TEST);
        imageLoaderTestPreference.setOnPreferenceClickListener(this);
        // One local variable is reused for three unrelated preferences; each needs only this
        // activity as its click listener, so nothing later has to tell them apart.
        NearJumpPreference offLineOcrPreference = (NearJumpPreference) findPreferenceByKey(KEY_OFF_LINE_OCR_UPDATE);
        offLineOcrPreference.setOnPreferenceClickListener(this);
        offLineOcrPreference = (NearJumpPreference) findPreferenceByKey(KEY_DEV_OLD);
        offLineOcrPreference.setOnPreferenceClickListener(this);

        offLineOcrPreference = (NearJumpPreference) findPreferenceByKey(KEY_OFF_LINE_OCR_DICTIONARY_UPDATE);
        offLineOcrPreference.setOnPreferenceClickListener(this);

        syncResultStateMockPreference = (NearJumpPreference) findPreferenceByKey(KEY_SYNC_RESULT_STATE_MOCK);
        syncResultStateMockPreference.setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_ALARM_SYNC_FROM_DEEP_SLEEP_MOCK)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_SHARE_CALENDAR_RECOVERY_MOCK)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_LARGE_DATA_SIMULATION)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_SHARE_WIFI_RECOVERY_MOCK)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_SHARE_BROWSER_RECOVERY_MOCK)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_SHARE_CONTACT_RECOVERY_MOCK)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_ALARM_TRIGGER_FROM_DEEP_SLEEP_MOCK)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_GET_GALLERY_CUR_UPLOAD_LIMIT)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_GET_GALLERY_CUR_DOWNLOAD_LIMIT)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_MOCK_TOKEN_EXPIRE)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_UPLOAD_RECORD)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_DOWNLOAD_RECORD)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_UPLOAD_INTERFACE)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_SHARE_ALBUM)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_GET_ROUTE)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_DOWNLOAD_SHARE)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_DB_TEST)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_SHARE_CREATOR_GROUP)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_SHARE_MEMBER_GROUP)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_ADD_MEMBER_GROUP)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_SET_ALBUM_SHARE_SUPPORT_STATUS_DEFAULT)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_GET_ALBUM_SHARE_SUPPORT_STATUS)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_FORCE_SYNC_TEMPERATURE)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_FORCE_SYNC_CONSUME)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_FORCE_TO_STORAGE_NEW)).setOnPreferenceClickListener(this);

        ((NearJumpPreference) findPreferenceByKey(KEY_FORCE_TO_STORAGE_NEW_CANCLE)).setOnPreferenceClickListener(this);
        ((NearJumpPreference) findPreferenceByKey(KEY_JUMP_POWER_PAGE)).setOnPreferenceClickListener(this);

        // 云相册同步_s
        IntentFilter filter = new IntentFilter();
        // This action string must equal the one the two force-sync click actions send, or the
        // receiver registered below never gets those broadcasts.
        filter.addAction("com.cloros.cloud.forceSync");
        forceSyncReceiver = new AlbumForceSyncDataReceiver();
        // The receiver is registered for as long as the activity lives and is unregistered in
        // onDestroy; it runs on the main thread when the force-sync items send their broadcast.
        this.registerReceiver(forceSyncReceiver, filter);
        // 云相册同步_e

        downloadSwitchStatePreference = (NearJumpPreference) findPreferenceByKey(KEY_DOWNLOAD_SWITCH_STATE);
        downloadSwitchStatePreference.setOnPreferenceClickListener(this);
        closeAllSwitchPreference = (NearJumpPreference) findPreferenceByKey(KEY_CLOSE_ALL_SWITCH);
        closeAllSwitchPreference.setOnPreferenceClickListener(this);
        refreshSwitchStatePreference = (NearJumpPreference) findPreferenceByKey(KEY_REFRESH_SWITCH_STATE);
        refreshSwitchStatePreference.setOnPreferenceClickListener(this);

        // The sync switches get change listeners, not click listeners, so toggling them goes
        // through onPreferenceChange and its per-key switch statement.
        cloudBackupSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_SWITCH_CLOUD_BACKUP);
        cloudBackupSwitch.setOnPreferenceChangeListener(this);
        contactSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_SWITCH_CONTACT);
        contactSwitch.setOnPreferenceChangeListener(this);
        calendarSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_SWITCH_CALENDAR);
        calendarSwitch.setOnPreferenceChangeListener(this);
        bookmarkSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_SWITCH_BOOKMARK);
        bookmarkSwitch.setOnPreferenceChangeListener(this);
        wifiSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_SWITCH_WIFI);
        wifiSwitch.setOnPreferenceChangeListener(this);
        noteSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_SWITCH_NOTE);
        noteSwitch.setOnPreferenceChangeListener(this);
        noteGprsSwitch = (CloudSwitchPreference) findPreferenceByKey(KEY_SWITCH_NOTE_GPRS);
        noteGprsSwitch.setOnPreferenceChangeListener(this);

        // The album keys are written as string literals here and again as case labels in
        // onPreferenceChange; the two copies have to stay identical.
        albumSwitch = (CloudSwitchPreference) findPreferenceByKey(
        "key_switch_album");
            albumSwitch.setOnPreferenceChangeListener(this);
            albumGprsSwitch =  (CloudSwitchPreference) findPreferenceByKey(
                "key_switch_album_gprs");
            albumGprsSwitch.setOnPreferenceChangeListener(this);
            albumUn500mSwitch = (CloudSwitchPreference) findPreferenceByKey(
                "key_switch_album_un500m");
        albumUn500mSwitch.setOnPreferenceChangeListener(this);
        albumSlimmingSwitch = (CloudSwitchPreference) findPreferenceByKey(
                "key_switch_album_slimming");
            albumSlimmingSwitch.setOnPreferenceChangeListener(this);
            albumShareSwitch = (CloudSwitchPreference) findPreferenceByKey(
                "key_switch_album_share");
            albumShareSwitch.setOnPreferenceChangeListener(this);
        // Looked up as a plain NearPreference because it only shows text; the KEY_TASK_SHOW_MOCK
        // click replaces its title with the next alarm time.
        taskShowPreference = (NearPreference) findPreferenceByKey(KEY_TASK_SHOW_MOCK);
        taskShowPreference.setOnPreferenceClickListener(this);

        // No cast is needed here because only the base Preference click-listener setter is used.
        findPreferenceByKey(KEY_CHLANGE_BUCKET).setOnPreferenceClickListener(this);


        // Runs last because it writes to every switch field assigned above; calling it earlier
        // would dereference null fields.
        syncSwitchStates();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 云相册强制同步_s
        if (forceSyncReceiver != null) {
            // The null check covers an onDestroy that comes before initContent has registered the
            // receiver, where unregistering would throw IllegalArgumentException.
            this.unregisterReceiver(forceSyncReceiver);
        }
        // 云相册强制同步_e
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // The new value is parsed from its text, so only "true" in any letter case counts as on
        // and any other value counts as off.
        boolean switchState = Boolean.valueOf(newValue.toString());
        LogUtil2.debug("DeveloperActivityNew", "onPreferenceChange checked "+switchState);
        // The first chain handles the runtime debug flags; the switch below handles the sync
        // modules. A key reaches at most one branch that does anything, because no key appears in
        // both.
        if (key.equals(KEY_CLUSTER_SWITCH)) {
            DeveloperActivityNew.this.setClusterDevMode(switchState);
        } else if (KEY_DEV_LOG_SWITCH.equals(key)) {
            setDevLogMode(switchState);
        }else if (DEV_DETAIL_LOG_SWITCH.equals(key)) {
            // The state is logged before forceLog changes, so this line is written under the
            // previous setting.
            LogUtil2.info("DeveloperActivityNew", "setDevDetailLogMode() isOpen = " + switchState);
            LogUtil2.forceLog = switchState;
        }
        // Keys such as the cluster and log switches also fall into this switch but match no case,
        // so nothing more happens for them.
        switch (preference.getKey()) {
            case KEY_SWITCH_CLOUD_BACKUP: {
                // Each setter here passes false as its last argument, the same value the close-all
                // action uses for every module.
                PrefUtils.setTimingBackupEnabled(this, switchState, false);
                break;
            }
            case KEY_SWITCH_CONTACT: {
                PrefUtils.setAutoSyncEnabled(this,
                        "contact", switchState, false);
                break;
            }
            case KEY_SWITCH_CALENDAR: {
                PrefUtils.setAutoSyncEnabled(this,
                        "calendar", switchState, false);
                // With calendar soft delete supported, the shared-calendar module follows the
                // calendar switch, so both are turned on or off together.
                if (SyncConfigManager.isCalendarSoftDeleteSupported(this)) {
                    PrefUtils.setAutoSyncEnabled(this,
                            "calendar_share",
                            switchState, false);
                }
                break;
            }
            case KEY_SWITCH_BOOKMARK: {
                PrefUtils.setAutoSyncEnabled(this,
                        "bookmark", switchState, false);
                // In the same way, the news module follows the bookmark switch only when news soft
                // delete is supported.
                if (SyncConfigManager.isNewsSoftDeleteSupported(this)) {
                    PrefUtils.setAutoSyncEnabled(this,
                            "news", switchState, false);
                }

                break;
            }
            case KEY_SWITCH_WIFI: {
                PrefUtils.setAutoSyncEnabled(this,
                        "wifi", switchState, false);
                break;
            }
            case KEY_SWITCH_NOTE: {
                if (switchState) { // 记录便签同步状态.0表示不同步,1表示wifi+gprs,2表示仅WIFI
                    PrefUtils.setAutoSyncEnabled(this,
                            "note", true, false);
                    CloudUtils.setModuleSwitchStateWithInt(this,
                            "note", 2, false);
                } else {
                    PrefUtils.setAutoSyncEnabled(this,
                            "note", false, false);
                    CloudUtils.setModuleSwitchStateWithInt(this,
                            "note", 0, false);
                    // Turning note sync off also unchecks GPRS, so the UI matches the stored state
                    // 0; turning it on leaves GPRS unchecked and stores 2.
                    noteGprsSwitch.setChecked(false);
                }
                break;
            }
            case KEY_SWITCH_NOTE_GPRS: {
                if (switchState) {
                    //允许使用Gprs同步,则用双总开时一起打开.
                    PrefUtils.setAutoSyncEnabled(this,
                            "note", true, false);
                    // GPRS on means state 1 and also forces the parent note switch and auto-sync
                    // flag on, because GPRS sync without note sync has no state of its own.
                    CloudUtils.setModuleSwitchStateWithInt(this,
                            "note", 1, false);
                    noteSwitch.setChecked(true);
                } else {
                    // GPRS off only moves the state back to 2; note auto-sync and the note switch
                    // stay on.
                    CloudUtils.setModuleSwitchStateWithInt(this,
                            "note", 2, false);
                }
                break;
            }
            case "key_switch_album": {
                // The main album switch goes through setModuleSyncSwitch, which both stores the
                // flag and broadcasts it. Turning it off unchecks all four album sub-switches in
                // the UI.
                setModuleSyncSwitch(switchState);
                if (!switchState) {
                    albumGprsSwitch.setChecked(false);
                    albumUn500mSwitch.setChecked(false);
                    albumSlimmingSwitch.setChecked(false);
                    albumShareSwitch.setChecked(false);
                }
                break;
            }
            case "key_switch_album_gprs": {
                // Each album sub-switch turned on first forces the main album switch on, both
                // stored and shown; turning a sub-switch off leaves the main switch as it is.
                if (switchState) {
                    setModuleSyncSwitch(true);
                    albumSwitch.setChecked(true);
                }
                GalleryProviderUtils.setGprsSyncState(this, switchState);
                break;
            }
            case "key_switch_album_un500m": {
                if (switchState) {
                    setModuleSyncSwitch(true);
                    albumSwitch.setChecked(true);
                }
                // This flag is stored inverted: checking the switch passes false and unchecking it
                // passes true.
                GalleryProviderUtils.setGalleryBackupFile(this, !switchState);
                break;
            }
            case "key_switch_album_slimming": {
                if (switchState) {
                    setModuleSyncSwitch(true);
                    albumSwitch.setChecked(true);
                }
                GalleryProviderUtils.setGallerySlimming(this, switchState);
                break;
            }
            case "key_switch_album_share": {
                if (switchState) {
                    setModuleSyncSwitch(true);
                    albumSwitch.setChecked(true);
                }
                GalleryProviderUtils.setGalleryShareAlbum(this, switchState);
                break;
            }
        }
        // Returning true accepts the change, so the switch keeps its new checked state for every
        // key, handled or not.
        return true;
    }

    /**
     * Stores the album auto-sync flag locally, then tells the gallery app through an explicit
     * broadcast. setPackage limits delivery to that one package, and the permission argument means
     * only a receiver holding that permission gets it. The extra carries the new on or off state.
     */
    private void setModuleSyncSwitch(boolean switchState) {
        GalleryProviderUtils.setAutoSyncAlbum(this, switchState);
        Intent bootIntent = new Intent(
                "oppo.cloud.action.SET_MODULE_SWITCH_STATE");
        bootIntent.setPackage("com.coloros.gallery3d");
        bootIntent
                .putExtra(
                        "key_module_sync_state",
                        switchState);
        CloudApplication.appContext.sendBroadcast(bootIntent,
                "oppo.permission.cloud.ACCESS_CLOUD");
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Rejected clicks do not move lastClickTime, so the window runs from the last accepted
        // click. For example, accepted at 10,000 ms, rejected at 12,000 (2,000 < 3,000), accepted
        // again at 13,000 (exactly 3,000).
        long currentTime = System.currentTimeMillis();
        // 防抖动：3s 内只响应一次点击
        if (currentTime - lastClickTime >= 3000) {
            lastClickTime = currentTime;
            if (preference.getKey().equals(KEY_CLUSTER_TRIGGER)) {
                // The two cluster items call the same method with different command strings, one
                // for start and one for finish.
                com.android.ex.chips.util.CloudUtils.startCluster("cluster_start");
            } else if (preference.getKey().equals(KEY_CLUSTER_GET_RESULT)) {
                com.android.ex.chips.util.CloudUtils.startCluster("cluster_finish");
            } else if (preference.getKey().equals(KEY_ALARM_SYNC)) {
                com.android.ex.chips.util.CloudUtils.setSyncAlarm();
            } else if (preference.getKey().equals(KEY_ALARM_TRIGGER)) {
                com.android.ex.chips.util.CloudUtils.setClusterAlarm();
            } else if (preference.getKey().equals(KEY_DIALOG_TEST)) {
                Intent intent = new Intent();
                intent.setClass(DeveloperActivityNew.this, DevCloudDialogTestActivity.class);
                startActivity(intent);
                return true;
            } else if (preference.getKey().equals(KEY_OFF_LINE_OCR_UPDATE)) {
                OcrManager.getInstance().requestOcrData();
                CloudUtils2.showShortToast(this, "更新离线OCR数据!");
            }else if(preference.getKey().equals(KEY_OFF_LINE_OCR_DICTIONARY_UPDATE)) {
                OcrManager.getInstance().requestDictionaryData();
                CloudUtils2.showShortToast(this, "更新词典标签数据!");
            }else if(preference.getKey().equals(KEY_SYNC_RESULT_STATE_MOCK)){
                LogUtil2.info("DeveloperActivityNew", "KEY_SYNC_RESULT_STATE_MOCK  recovery");
                Intent intent = new Intent();
                intent.setClass(DeveloperActivityNew.this, DevSyncResultMockActivity.class);
                startActivity(intent);
                return true;
            }else if(preference.getKey().equals(KEY_SHARE_CALENDAR_RECOVERY_MOCK)){

                // The shared-calendar module is requested before calendar, both with the same two
                // arguments as the other recovery mocks.
                AppComponentImpl.getInstance().getSyncManager().requestSync("calendar_share", 1, 65536);
                AppComponentImpl.getInstance().getSyncManager().requestSync("calendar", 1, 65536);
            }else if(preference.getKey().equals(KEY_LARGE_DATA_SIMULATION)){
                // Runs on a background thread because it issues many sync requests in a loop. Each
                // request uses a different cloudId, "album" and then album0, album1 and so on.
                ThreadUtils.runInBackground(()->{
                    String cloudId = "album";
                    // i runs from 0 to 3000, so there are 3001 requests. The id is changed after
                    // each request, so the first uses "album", the second "album0" and the last
                    // "album2999".
                    for (int i = 0; i <= 3000; i++) {
                                AppComponentImpl.getInstance().getSyncManager().requestSyncAtTime(cloudId, 1, 65536, 0L);
                                cloudId = "album"+i;
                    }
                    LogUtil2.info("DeveloperActivityNew", "now time "+ com.android.ex.chips.util.CloudUtils.formatDateTimeFromMillis(System.currentTimeMillis()));
                });
            }else if(preference.getKey().equals(KEY_SHARE_WIFI_RECOVERY_MOCK)){
                AppComponentImpl.getInstance().getSyncManager().requestSync("wifi", 1, 65536);
            }else if(preference.getKey().equals(KEY_SHARE_BROWSER_RECOVERY_MOCK)){
                AppComponentImpl.getInstance().getSyncManager().requestSync("bookmark", 1, 65536);
                AppComponentImpl.getInstance().getSyncManager().requestSync("news", 1, 65536);
            }else if(preference.getKey().equals(KEY_SHARE_CONTACT_RECOVERY_MOCK)){
                AppComponentImpl.getInstance().getSyncManager().requestSync("contact", 1, 65536);
            }else if(preference.getKey().equals(KEY_ALARM_SYNC_FROM_DEEP_SLEEP_MOCK)){
                // Posts the alarm task after 60 * 1000 = 60,000 ms on uiHandler. Each click posts
                // the same Runnable again, so several clicks queue several runs.
                uiHandler.postDelayed(syncAlarmRunnable, 60*1000);
            }
            else if(preference.getKey().equals(KEY_ALARM_TRIGGER_FROM_DEEP_SLEEP_MOCK)){
                uiHandler.postDelayed(alarmTriggerRunnable, 60*1000);
            }
            else if (preference.getKey().equals(KEY_GET_GALLERY_CUR_UPLOAD_LIMIT)) {
                // The three upload limits come from separate getLimitValues() calls; the size is
                // formatted with a unit and the two counts are shown raw.
                CloudUtils2.showLongToast(getBaseContext(), "云相册上传限制" + "，maxSize = " + CloudUtils2.formatSizeWithUnit(SyncFilesLimitHelper.getLimitValues().getOneDayUploadMaxFileSize(), 1L, this) + "，maxNumber = " + SyncFilesLimitHelper.getLimitValues().getOneDayUploadMaxFileNumber() + ", batchNumber = " + SyncFilesLimitHelper.getLimitValues().getOneDayUploadMaxBatchNumber());
            } else if (preference.getKey().equals(KEY_GET_GALLERY_CUR_DOWNLOAD_LIMIT)) {
                CloudUtils2.showLongToast(getBaseContext(), "云相册下载限制" + "，maxSize = " + CloudUtils2.formatSizeWithUnit(SyncFilesLimitHelper.getLimitValues().getOneDayDownloadMaxFileSize(), 1L, this) + "，maxNumber = " + SyncFilesLimitHelper.getLimitValues().getOneDayDownloadMaxFileNumber() + ", batchNumber = " + SyncFilesLimitHelper.getLimitValues().getOneDayDownloadMaxBatchNumber());
            }else if(preference.getKey().equals(KEY_MOCK_TOKEN_EXPIRE)){
                 // Forces the account re-sign-in flow through AccountUtils so the app's handling
                 // of an expired token can be exercised.
                 AccountUtils.reqReSignin(this);
            }else if(preference.getKey().equals(KEY_UPLOAD_RECORD)){
                CloudUtils2.showLongToast(getBaseContext(), "records upload");
                // A fresh developer SyncManager is made from the application context on every
                // click; the upload-interface item below starts the same upload as this one.
                new SyncManager(getApplicationContext()).startUpload();
            }else if(preference.getKey().equals(KEY_DOWNLOAD_RECORD)){
                CloudUtils2.showLongToast(getBaseContext(), "record download");
                new SyncManager(getApplicationContext()).startDownload();
            }else if(preference.getKey().equals(KEY_UPLOAD_INTERFACE)){
                CloudUtils2.showLongToast(getBaseContext(), "upload interface");
                new SyncManager(getApplicationContext()).startUpload();
            }
            else if (preference.getKey().equals(KEY_SHARE_ALBUM)) {
                // 分享相册演示数据
                String ids[] = {"2000012393/20181022/3/f4eecb41eae348f2b7acd5e3eb2ec552",
                        "2000012393/20181022/3/5dda7af1702f4e3b8688af2687e98eca",
                        "2000012393/20181022/3/e9d00c722d1240628f8a5fee26e4bef0",
                        "2000012393/20181023/3/15ed2b52bbee435eb1d7e16a01d97da6",
                        "2000012393/20181022/3/aece50afd5154308ad07ed51098f9309"};

                // Reads files from an "album" folder under the app's external files directory,
                // creating the folder if needed; a new, empty folder leads to an empty group list.
                File dir = getExternalFilesDir(null);
                File albumDir = new File(dir, "album");
                if (!albumDir.exists()) {
                    albumDir.mkdir();
                }

                List<ItemGroup> videos = new ArrayList<>();
                File[] files = albumDir.listFiles();
                // listFiles returns null when the path is not a readable directory, and the
                // handler then returns early without opening the share screen.
                if (files == null) {
                    return true;
                }
                ItemGroup itemGroup = null;
                List<ItemInfo> videoInfos = new ArrayList<>();
                // A new group starts at every fifth file, so 12 files make groups at indexes 0, 5
                // and 10 holding 5, 5 and 2 items. j moves with i, so the groups are named title0,
                // title5 and title10, and ids cycle through the five demo entries by i % 5.
                for (int i = 0, j = 0; i < files.length; i++, j++) {
                    if (i % 5 == 0) {
                        itemGroup = new ItemGroup();
                        String groupUrl = "file://" + files[j].getAbsolutePath();
                        itemGroup.setName("title" + j);
                        itemGroup.getName();
                        itemGroup.getName();
                        videoInfos = new ArrayList<>();
                        itemGroup.setItems(videoInfos);
                        videos.add(itemGroup);
                    }
                    videoInfos.add(new ItemInfo(
                            "file://" + files[i].getAbsolutePath(),
                            ids[i % 5], false, false, "2000012393", true));
                }

                // The group list is put in ValueCache under key 0 before AlbumShareTabActivity is
                // started.
                ValueCache.getInstance().put(0, videos);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, AlbumShareTabActivity.class));
                startActivity(intent);
            } else if (preference.getKey().equals(KEY_GET_ROUTE)) {
                // The report task runs on a new raw thread rather than ThreadUtils, so nothing
                // pools or cancels it.
                new Thread(new StatisticsReportTask(DeveloperActivityNew.this)).start();
            } else if (preference.getKey().equals(KEY_DOWNLOAD_SHARE)) {
                Map<String, String> cloudIdPathMap = new HashMap<>();
                cloudIdPathMap.put("2000012393/20181023/3/da6ec3b297e045e08ec16c397d28d487", "/sdcard/abcd.png");
                // One demo cloud id is mapped to a local target path and passed with the current
                // account token; Long.parseLong("123456") is simply the number 123456.
                CloudSyncManager.getInstance().downloadTaggedFiles(100,
                        cloudIdPathMap,
                        AccountUtils.getToken(CloudApplication.appContext),
                        null,
                        null,
                        "album",
                        Long.parseLong("123456"),
                        "2000012393");
            } else if (preference.getKey().equals(KEY_DB_TEST)) {
                CloudUtils2.showLongToast(getBaseContext(), "数据库性能测试" );
                Intent intent = new Intent();
                intent.setClass(DeveloperActivityNew.this, DevDbTestActivity.class);
                startActivity(intent);
            } else if (preference.getKey().equals(KEY_DOWNLOAD_SHARE_PROCESS)) {
                // 不执行任何操作
            } else if (preference.getKey().equals(KEY_SHARE_CREATOR_GROUP)) {
                Intent intent = new Intent();
                intent.setClass(DeveloperActivityNew.this, SharedMemberActivity.class);
                intent.putExtra("is_album_owner", true);
                startActivity(intent);
            } else if (preference.getKey().equals(KEY_SHARE_MEMBER_GROUP)) {
                Intent intent = new Intent();
                intent.setClass(DeveloperActivityNew.this, SharedMemberActivity.class);
                startActivity(intent);
            } else if (preference.getKey().equals(KEY_ADD_MEMBER_GROUP)) {
                Intent intent = new Intent();
                intent.setClass(DeveloperActivityNew.this, AddSharedMembersActivity.class);
                startActivity(intent);
            } else if (preference.getKey().equals(KEY_SET_ALBUM_SHARE_SUPPORT_STATUS_DEFAULT)) {
                // Writing to Settings.Secure needs the system write-secure-settings permission;
                // this resets the share-support value to 0.
                Settings.Secure.putInt(CloudApplication.appContext.getContentResolver(),
                        "ocloud_album_share_support_state", 0);
            } else if (preference.getKey().equals(KEY_GET_ALBUM_SHARE_SUPPORT_STATUS)) {
                boolean shareState = false;
                try {
                    // Only a stored value of 1 counts as supported. If the setting is missing, the
                    // exception is caught and the toast reports false.
                    shareState = Settings.Secure.getInt(CloudApplication.appContext.getContentResolver(),
                            "ocloud_album_share_support_state") == 1;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                CloudUtils2.showLongToast(getBaseContext(), "共享相册支持状态 = " + shareState);
                LogUtil2.debug("DeveloperActivityNew", "共享相册支持状态 =  " + shareState);
            } else if (preference.getKey().equals(KEY_DEV_OLD)) {
                Intent intent = new Intent();
                intent.setClass(DeveloperActivityNew.this, DeveloperActivity.class);
                startActivity(intent);
            }else if (preference.getKey().equals(KEY_FORCE_SYNC_TEMPERATURE)) {
                LogUtil2.debug("DeveloperActivityNew", "点击强制同步 温度 =  ");
                Intent intent = new Intent();
                intent.setAction("com.cloros.cloud.forceSync");
                intent.putExtra("force_reason_type", 1);
                // The runtime flag is set before sendBroadcast so it is already in place when the
                // receiver registered in initContent handles the intent; reason type 1 here and 2
                // below tell the two triggers apart.
                DeveloperRuntime.forceSyncImmediate = true;
               sendBroadcast(intent);
            }else if (preference.getKey().equals(KEY_FORCE_SYNC_CONSUME)) {
                LogUtil2.debug("DeveloperActivityNew", "点击强制同步 功耗 =  ");
                Intent intent = new Intent();
                intent.setAction("com.cloros.cloud.forceSync");
                intent.putExtra("force_reason_type", 2);
                DeveloperRuntime.forceSyncImmediate = true;
                sendBroadcast(intent);
            }else if (preference.getKey().equals(KEY_FORCE_TO_STORAGE_NEW)) {
                // These two items only flip a static DeveloperRuntime flag and show no feedback,
                // so the only sign of the new value is later behaviour that reads it.
                DeveloperRuntime.forceToAlbumType = true;
            }else if (preference.getKey().equals(KEY_FORCE_TO_STORAGE_NEW_CANCLE)) {
                DeveloperRuntime.forceToAlbumType = false;
            }else if (preference.getKey().equals(KEY_JUMP_POWER_PAGE)) {
                startActivity(new Intent(this, PowerMonitorActivity.class));
            }else if (preference.getKey().equals(KEY_DOWNLOAD_SWITCH_STATE)) {
                // Starts the daily switch-state sync through the SwitchStateManager singleton.
                SwitchStateManager.getInstance().startDailySync();
            }else if (preference.getKey().equals(KEY_CLOSE_ALL_SWITCH)) {
                // Applies the same writes as turning each switch off by hand, including the
                // soft-delete companion modules and note state 0, so stored state and UI agree
                // afterwards.
                PrefUtils.setTimingBackupEnabled(this, false, false);

                PrefUtils.setAutoSyncEnabled(this,"contact", false, false);
                PrefUtils.setAutoSyncEnabled(this,"calendar", false, false);
                if (SyncConfigManager.isCalendarSoftDeleteSupported(this)) {
                    PrefUtils.setAutoSyncEnabled(this,
                            "calendar_share",
                            false, false);
                }
                PrefUtils.setAutoSyncEnabled(this,"bookmark", false, false);
                if (SyncConfigManager.isNewsSoftDeleteSupported(this)) {
                    PrefUtils.setAutoSyncEnabled(this,
                            "news", false, false);
                }
                PrefUtils.setAutoSyncEnabled(this, "wifi", false, false);
                PrefUtils.setAutoSyncEnabled(this,"note", false, false);
                CloudUtils.setModuleSwitchStateWithInt(this,
                        "note", 0, false);

                // Album sync is turned off only through setModuleSyncSwitch; the GPRS, slimming,
                // size and share flags in GalleryProviderUtils are not written, only their
                // switches are unchecked.
                setModuleSyncSwitch(false);
                // The UI is updated after all the stored values have been written.
                cloudBackupSwitch.setChecked(false);
                contactSwitch.setChecked(false);
                calendarSwitch.setChecked(false);
                bookmarkSwitch.setChecked(false);
                wifiSwitch.setChecked(false);
                noteSwitch.setChecked(false);
                noteGprsSwitch.setChecked(false);
                albumSwitch.setChecked(false);
                albumGprsSwitch.setChecked(false);
                albumSlimmingSwitch.setChecked(false);
                albumUn500mSwitch.setChecked(false);
                albumShareSwitch.setChecked(false);
                }else if (preference.getKey().equals(KEY_REFRESH_SWITCH_STATE))
            {
                // Re-reads the stored state on demand, for example after another component has
                // changed a module switch while this screen was open.
                syncSwitchStates();
            }else if (preference.getKey().equals(KEY_TASK_SHOW_MOCK))
            {
                // An empty stored alarm time also clears the alarm date before the alarm is set
                // again.
                if(TextUtils.isEmpty(PrefUtils.getSyncAlarmTime(this))){
                    PrefUtils.setSyncAlarmDate(this,"");
                }
                SyncAlarmManager.setAutoSyncAlarm(this);
                // Parsing needs setAutoSyncAlarm to have stored a numeric epoch-millisecond time;
                // the formatted value then becomes this item's title.
                long time  =  Long.parseLong(PrefUtils.getSyncAlarmTime(this));
                taskShowPreference.setTitle(com.android.ex.chips.util.CloudUtils.formatDateTimeFromMillis(time));
            }else if (preference.getKey().equals(KEY_CHLANGE_BUCKET))
                {
                    // Writes a fixed bucket name through CloudSettings using the application
                    // context from AppContext rather than this activity.
                    CloudSettings.setBucket(AppContext.getInstance().getApplicationContext(), "eeffsfsffs");}
        } else {
            // The rejection toast is the only effect of a click inside the window; the action does
            // not run and is not queued.
            CloudUtils2.showShortToast(this, "操作过于频繁，请间隔 3s!");
        }
        // Returning true marks every click as handled, whether it was accepted, rejected or
        // matched no key.
        return true;
    }

    /**
     * Toggles cluster dev mode by changing the shared cluster upload limit: on sets it to 0, off
     * puts back the value captured at class load. For example, with an original limit of 50 the
     * toast shows 0 after turning on and 50 after turning off.
     */
    private void setClusterDevMode(boolean isOpen) {
        LogUtil2.debug("DeveloperActivityNew", "setClusterDevMode() isOpen = " + isOpen
            + ", mOriginalGalleryUploadLimit = " + originalGalleryUploadLimit);
        int limit = 0;
        if (isOpen) {
            limit = 0;
            DeveloperRuntime.devClusterEnabled = true;
        } else {
            limit = originalGalleryUploadLimit;
            DeveloperRuntime.devClusterEnabled = false;
        }
        // The limit is written on the ClusterLimitHelper singleton's values object, so every
        // reader of that object sees the change straight away.
        ClusterLimitHelper.getInstance().getValues().setGalleryUploadLimit(limit);
        CloudUtils2.showShortToast(getBaseContext(), "GalleryUploadLimit = " + limit);
    }

    private void setDevLogMode(boolean isOpen) {
        LogUtil2.info("DeveloperActivityNew", "setDevLogMode() isOpen = " + isOpen);
        // The flag must be set before updateLoggable runs, because that call recomputes logging
        // from the current settings.
        DeveloperRuntime.devLogEnable = isOpen;
        LogUtil2.updateLoggable();
    }
}
