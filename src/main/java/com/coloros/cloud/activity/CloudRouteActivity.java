/*
 * Acts as a routing screen that reads the launching intent and forwards the user to another page,
 * a web page, another app or a background task, usually finishing itself straight away. onCreate
 * first checks the intent action against seven known actions; any other action falls through to
 * routing by the data URI's query parameters (pageType, pageId, pageUrl, needLogin and others).
 * Branches that start a background fetch (CloudRouteUrlTask, WebPayUrlFetchTask,
 * WebPayRouteRunnable) show a loading dialog and leave the page open instead of finishing. The
 * privacy flow keeps a single PrivacyDialogHelper in a field, which is released before it is
 * replaced and again in onDestroy. jumpToWebPay, doAfterRuntimePermissionGranted and
 * handleAfterAgree are package-visible steps that are not called inside this class, and each may
 * finish the page.
 */
package com.coloros.cloud.activity;

import text.LogHelper;
import app.upload.crypto.AppContext;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.receiver.SyncDataChangedReceiver;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.PrivacyDialogHelper;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.web.BaseCommonActivity;
import com.coloros.cloud.webext.CloudWebExtActivity;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.activity.CloudDiskHomeActivity;
import com.nearme.clouddisk.activity.CloudDiskWebActivity;

/**
 * Has no layout of its own: every branch either starts another component or leaves a loading
 * dialog up while a background task runs.
 */
public class CloudRouteActivity extends BaseCommonActivity {

    private static final String TAG = "CloudRouteActivity";

    /**
     * Intent actions matched in onCreate. Any action not listed here, including a null action, is
     * routed by the data URI instead.
     */
    private static final String ACTION_CLOUD_INSTRCTION_PAGE = "com.coloros.cloud.action.CLOUD_INSTRUCTION_PAGE";
    private static final String ACTION_STORAGE_UP = "com.coloros.cloud.STORAGE_UP";
    private static final String ACTION_STORAGE_SETTING = "com.coloros.cloud.action.STORAGE_SETTING";
    private static final String ACTION_NOTE_SETTING = "com.coloros.cloud.action.NOTE_SETTING";
    private static final String ACTION_RECORD_SETTING = "com.coloros.cloud.action.RECORD_SETTING";
    private static final String ACTION_SHOW_PRIVACY_POLICY = "com.coloros.intent.action.cloud.show_privacy";
    /**
     * The only action that onNewIntent also handles, so a running instance can show the privacy
     * dialog again for a new module.
     */
    private static final String ACTION_SHOW_PRIVACY_INTERNAL = "com.coloros.cloud.action.SHOW_PRIVACY_INTERNAL";

    /**
     * Preference key holding a cached URL for the instruction page. An empty value makes onCreate
     * fetch the URL in the background.
     */
    private static final String KEY_KNOW_CLOUD_URL = "key_url_know_cloud";
    /**
     * Preference key holding a full URI string. Its own pageUrl query parameter is compared with
     * the incoming pageUrl, and the value is cleared after one match.
     */
    private static final String KEY_PUSH_DELETE_URL = "key_push_delete_url";

    /**
     * Query parameter names read from the data URI when the action is not one of the known
     * actions.
     */
    private static final String JUMP_PATH_PAGE_TYPE = "pageType";
    private static final String JUMP_PATH_PAGE_ID = "pageId";
    private static final String JUMP_PATH_PAGE_URL = "pageUrl";
    private static final String JUMP_PATH_NEED_LOGIN = "needLogin";
    private static final String JUMP_PATH_ENTER_FROM = "enter_from";
    private static final String JUMP_PATH_MODULE = "module";
    private static final String JUMP_PATH_FROM_SIGN = "fromSign";

    /**
     * Receives the permission results forwarded from onActivityResult and
     * onRequestPermissionsResult.
     */
    RuntimePermissionAlert permissionChecker;
    /**
     * At most one helper is kept. showPrivacyDialog releases the old one before creating a new
     * one, and onDestroy releases the last one.
     */
    private PrivacyDialogHelper privacyDialog;

    /**
     * Opens the pay URL with an empty title. A null or empty URL falls back to storage settings,
     * whose own finally block also calls finish, so on that path finish runs twice.
     */
    void jumpToWebPay(String webPayUrl) {
        if (!TextUtils.isEmpty(webPayUrl)) {
            CloudUtils.openWebPageWithTitle(CloudRouteActivity.this, webPayUrl, "", null);
        } else {
            LogUtil2.error(TAG, "getWebPayUrl is empty.");
            jumpStorageSettingActivity("");
        }
        finish();
    }

    /**
     * Uses an empty "from" value, so the storage settings page receives edit_from "".
     */
    private void jumpToStorageSetting() {
        jumpStorageSettingActivity("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1002 brings the permission dialog back up. Other codes go straight to
        // super.
        if (requestCode == 1002) {
            permissionChecker.showPermissionDialog();
            LogUtil2.debug(TAG, "onActivityResult checkRuntimePermissions");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = null;
        String enterFromApp = null;
        String enterPath = null;
        Uri uri = null;

        // Reading extras can throw when the extras bundle cannot be unparcelled. On failure, the
        // values not yet read stay null and routing continues with them.
        try {
            uri = intent.getData();
            action = intent.getAction();
            enterFromApp = intent.getStringExtra("enter_from");
            enterPath = intent.getStringExtra("enter_path");
            intent.getStringExtra("extra_url");
        } catch (Exception e) {
            LogHelper.logException(e, LogHelper.newBuilder("initData get extra form intent error : "), TAG);
        }
        LogUtil2.info(TAG, "initData action = " + action
                        + ", enterFromApp = " + enterFromApp);

        // Has three outcomes. With a cached URL it opens the page, starts a sync task and
        // finishes. With no URL but a network connection it shows a loading dialog, starts a URL
        // fetch and stays open. With neither it finishes without showing anything.
        if (ACTION_CLOUD_INSTRCTION_PAGE.equals(action)) {
            try {
                String url = PrefUtils.getString(CloudApplication.appContext, KEY_KNOW_CLOUD_URL, "");
                if (!TextUtils.isEmpty(url)) {
                    CloudUtils.openWebPage(this, url, "");
                    ThreadUtils.runInBackground(new CloudRouteSyncTask(this));
                    finish();
                } else if (com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(this)) {
                    showDefaultLoadingDialog(true);
                    ThreadUtils.runInBackground(new CloudRouteUrlTask(this));
                } else {
                    finish();
                }

            } catch (Exception e) {
                LogUtil2.error(TAG, "jumpStorageUpActivity failed. error = " + e.getMessage());
                finish();
            }
        } else if (ACTION_STORAGE_UP.equals(action)) {
            // Reads the same "enter_from" extra as enterFromApp. It is logged here and read again
            // below to go with the background task.
            String schemeUrl = getIntent().getStringExtra("enter_from");
            LogHelper.logWithValue("schemeUrl:data1= ", schemeUrl, TAG);
            try {
                // No finish on success: the loading dialog stays up while WebPayUrlFetchTask runs,
                // and the page is only closed here if starting the task throws.
                showDefaultLoadingDialog(true);
                String entryFrom = getIntent().getStringExtra("enter_from");
                ThreadUtils.runInBackground(new WebPayUrlFetchTask(this,entryFrom));
            } catch (Exception e) {
                LogUtil2.error(TAG, "jumpStorageUpActivity failed. error = " + e.getMessage());
                finish();
            }
        } else if (ACTION_STORAGE_SETTING.equals(action)) {
            String schemeUrl = getIntent().getStringExtra("enter_from");
            LogHelper.logWithValue("schemeUrl:data2= ", schemeUrl, TAG);
            // Forwards the original intent, with all its extras, to StorageSettingsActivityNew and
            // finishes.
            jumpToStorageSetting();
        } else if (ACTION_NOTE_SETTING.equals(action)) {
            // Only enter_path "setting" opens note settings directly with the caller's package.
            // Any other value, including null, opens cloud settings for module "note".
            if ("setting".equals(enterPath)) {
                CommonJumpHelper.jumpToNoteSetting(CloudRouteActivity.this, enterFromApp);
                finish();
            } else {
                jumpToCloudSetting("note");
            }

        } else if (ACTION_RECORD_SETTING.equals(action)) {
            jumpToCloudSetting("record");
        } else if (ACTION_SHOW_PRIVACY_POLICY.equals(action)) {
            LogUtil2.debug(TAG, "===onStartCommand action:" + intent.getAction());
            PersistPrefUtils.recordPrivacyEntry(CloudApplication.appContext);
            boolean notNeedLogin = false;
            String module = null;
            try {
                notNeedLogin = intent.getBooleanExtra("extra_not_need_login", false);
                module = intent.getStringExtra("module");
            } catch (Exception e) {
                LogHelper.logException(e, LogHelper.newBuilder("handleUseCloudService get extra from intent error: "), "CloudPrecondition");
            }
            CloudUtils.checkCloudPrecondition(CloudApplication.appContext, notNeedLogin, module, null);
            finish();
        } else if (ACTION_SHOW_PRIVACY_INTERNAL.equals(action)){
            showPrivacyDialog(intent);
        } else {
            if (uri == null) {
                LogUtil2.error(TAG, "initData uri is null!");
            } else {
                String pageType = uri.getQueryParameter(JUMP_PATH_PAGE_TYPE);
                if (TextUtils.isEmpty(pageType)) {
                    LogUtil2.error(TAG, "dealPageType pageType is null!");
                }else {
                    // pageType "2" opens native pages, "1" opens web pages, "4" starts the web pay
                    // flow and "3" opens another app. Other values do nothing before finish.
                    // pageType is non-empty here, so the string switch cannot meet null.
                    switch (pageType) {
                        case "2":
                            {
                                String pageId = uri.getQueryParameter(JUMP_PATH_PAGE_ID);
                                if (!TextUtils.isEmpty(pageId)) {
                                    // Android's Uri treats "false" or "0" as false and any other
                                    // present value as true, so needLogin=1 gives true and
                                    // needLogin=0 gives false. When the parameter is absent the
                                    // result is false.
                                    boolean needLogin = uri.getBooleanQueryParameter(JUMP_PATH_NEED_LOGIN, false);
                                    switch (pageId) {
                                        case "1":
                                            CloudUtils.jumpToNativePage(this, CloudSettingsActivity.class, needLogin);
                                            break;
                                        case "2":
                                            CloudUtils.jumpToNativePage(this, CloudDiskHomeActivity.class, needLogin);
                                            break;
                                        case "3":
                                            CloudUtils.jumpToNativePage(this, BackupSettingsActivityNew.class, needLogin);
                                            break;
                                        case "4":
                                            // Without the flag, the jump happens whatever the
                                            // login state is.
                                            if (needLogin) { // 如果携带登录标记，则判断是否登录，根据登录情况做后续跳转
                                                if (AccountUtils.isLogin(CloudRouteActivity.this)) { // 已登录
                                                    AccountUtils.jumpToFuc(CloudRouteActivity.this);
                                                } else { // 未登录
                                                    CloudUtils.jumpToNativePage(this, CloudSettingsActivity.class, needLogin);
                                                }
                                            } else {
                                                AccountUtils.jumpToFuc(CloudRouteActivity.this);
                                            }

                                            break;
                                        case "6":
                                            CloudUtils.jumpToNativePage(this, NoteSettingActivity.class, needLogin);
                                            break;
                                        case "7":
                                            CloudUtils.jumpToNativePage(this, ContactSettingsActivity.class, needLogin);
                                            break;
                                        case "8":
                                            // These page IDs pass a preference key to the settings
                                            // screen and ignore needLogin.
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_auto_sync_calendar");
                                            break;
                                        case "9":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_auto_sync_bookmark");
                                            break;
                                        case "10":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_auto_sync_wifi");
                                            break;
                                        case "11":
                                            // Logged-out users get the settings screen with the
                                            // storage key. Logged-in users go straight to
                                            // StorageSettingsActivityNew with needLogin.
                                            if (!AccountUtils.isLogin(CloudRouteActivity.this)) {
                                                CloudUtils.jumpToNativePageWithArgs(this, "key_my_storage");
                                            } else {
                                                CloudUtils.jumpToNativePage(this, StorageSettingsActivityNew.class, needLogin);
                                            }
                                            break;
                                        case "16":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_my_backup");
                                            break;
                                        case "17":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_auto_sync_album");
                                            break;
                                        case "18":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_auto_sync_note_jump");
                                            break;
                                        case "19":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_auto_sync_record");
                                            break;
                                        case "21":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_find_my_phone_settings");
                                            break;
                                        case "20":
                                            CloudUtils.jumpToNativePageWithArgs(this, "key_my_cloud_data");
                                            break;
                                        case "23":
                                            // The enter_from query value is forwarded as is and
                                            // may be null when absent.
                                            String enterFrom = uri.getQueryParameter(JUMP_PATH_ENTER_FROM);
                                            Intent switchOverIntent = new Intent();
                                            switchOverIntent.setClass(this, CloudSwitchGuideActivity.class);
                                            switchOverIntent.putExtra("enter_from", enterFrom);
                                            startActivity(switchOverIntent);
                                            break;
                                        case "24":
                                            String module = uri.getQueryParameter(JUMP_PATH_MODULE);
                                            CloudUtils.jumpToModuleSwitchGuide(this, CloudModuleSwitchGuideActivity.class, module);
                                            break;
                                        case "26":
                                            CloudUtils.jumpToBackup(this, BackupSettingsActivityNew.class, uri.getQueryParameter(JUMP_PATH_FROM_SIGN));
                                            break;
                                        // Unlisted IDs such as "5" or "12" start nothing and the
                                        // page simply finishes.
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        case "1":
                            {
                                String pageId = uri.getQueryParameter(JUMP_PATH_PAGE_ID);
                                if (!TextUtils.isEmpty(pageId)) {
                                    // Web pages need both a pageId and a non-empty pageUrl. The
                                    // URL is trimmed so stray spaces from the link do not reach
                                    // the web view.
                                    String pageUrl = uri.getQueryParameter(JUMP_PATH_PAGE_URL);
                                    if (TextUtils.isEmpty(pageUrl)) {
                                        LogUtil2.error(TAG, "pageUrl is null");
                                    } else {
                                        pageUrl = pageUrl.trim();
                                        boolean needLogin = uri.getBooleanQueryParameter(JUMP_PATH_NEED_LOGIN, false);
                                        // IDs "1" and "2" both open CloudWebExtActivity and differ
                                        // only in the last flag. ID "3" opens
                                        // CloudDiskWebActivity.
                                        switch (pageId) {
                                            case "1":
                                                CloudUtils.jumpToNativePageWithLogin(this, CloudWebExtActivity.class, needLogin, pageUrl, false);
                                                break;
                                            case "3":
                                                CloudUtils.jumpToNativePageWithLogin(this, CloudDiskWebActivity.class, needLogin, pageUrl, false);
                                                break;
                                            case "2":
                                                CloudUtils.jumpToNativePageWithLogin(this, CloudWebExtActivity.class, needLogin, pageUrl, true);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case "4":
                            try {
                                showDefaultLoadingDialog(true);
                                ThreadUtils.runInBackground(new WebPayRouteRunnable(this));
                                // Returning skips the finish at the end of onCreate, so the page
                                // and its loading dialog stay while WebPayRouteRunnable runs. If
                                // starting the task throws, finish runs here and again below.
                                return;
                            } catch (Exception e) {
                                LogUtil2.error(TAG, "jumpStorageUpActivity failed. error = " + e.getMessage());
                                finish();
                            }
                            break;
                        case "3":
                            // The jumpType parameter picks how another app is opened: "1" uses a
                            // URL and "2" uses an action and package. A missing jumpType does
                            // nothing.
                            String schemeUrl = uri.getQueryParameter("jumpType");
                            if(TextUtils.isEmpty(schemeUrl)){
                                break;
                            }
                            switch (schemeUrl){
                                case "1":
                                    String url = uri.getQueryParameter("pageUrl");
                                    if(!TextUtils.isEmpty(url)){
                                        //Sp保存与之相同url一样直接跳转
                                        String schemeOldUrl = PrefUtils.getString(AppContext.get(),KEY_PUSH_DELETE_URL, "");
                                        if (!TextUtils.isEmpty(schemeOldUrl)) {
                                            if(TextUtils.equals(url,Uri.parse(schemeOldUrl).getQueryParameter("pageUrl"))){
                                                LogUtil2.debug(TAG,"same url jumpToOtherAppPageWithScheme");
                                                CloudUtils.jumpToOtherAppPage(CloudRouteActivity.this,url);
                                                PrefUtils.putString(AppContext.get(),KEY_PUSH_DELETE_URL,"");
                                            }else{
                                                CloudUtils.jumpToOtherAppPage(CloudRouteActivity.this,url);
                                            }
                                        }else{
                                            CloudUtils.jumpToOtherAppPage(CloudRouteActivity.this,url);
                                        }
                                    }
                                    break;
                                case "2":
                                    String targetAction =  uri.getQueryParameter("action");
                                    String packageName = uri.getQueryParameter("package");
                                    String extra = uri.getQueryParameter("extra");
                                    // Both the action and the package must be present. The extra
                                    // is optional and passed on even when null.
                                    if(!TextUtils.isEmpty(targetAction) && !TextUtils.isEmpty(packageName)){
                                        CloudUtils.jumpToOtherAppPageWithAction(CloudRouteActivity.this, targetAction, packageName, extra);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Closes the router after every URI route, including routes that matched nothing.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog helper so it does not outlive the activity.
        if (privacyDialog != null) {
            privacyDialog.release();
        }
        LogUtil2.debug(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil2.debug(TAG, "onNewIntent");
        // Only the internal privacy action is handled for a reused instance. The new intent goes
        // straight to showPrivacyDialog, and getIntent still returns the launching intent because
        // setIntent is not called.
        if (ACTION_SHOW_PRIVACY_INTERNAL.equals(intent.getAction())) {
            showPrivacyDialog(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Reuses the launching intent, keeping its action, data and extras, adds edit_from and
     * retargets it to StorageSettingsActivityNew. The finally block closes the router even when
     * startActivity throws.
     */
    void jumpStorageSettingActivity(String from) {
        try {
            Intent i = getIntent();
            i.putExtra("edit_from", from);
            i.setClass(CloudRouteActivity.this, StorageSettingsActivityNew.class);
            startActivity(i);
        } catch (Exception e) {
            LogUtil2.error(TAG, "jumpStorageSettingActivity failed. error = " + e.getMessage());
        } finally {
            finish();
        }
    }

    private void showPrivacyDialog(final Intent intent) {
        String module = null;
        String key = null;
        try {
            module = intent.getStringExtra("module");
            key = intent.getStringExtra("extra_preference_key");
        } catch (Exception e) {
            LogHelper.logException(e, LogHelper.newBuilder("showPrivacyDialog get extra form intent error: "), TAG);
        }
        LogUtil2.debug(TAG, "showPrivacyDialog called module:" + module + " key:" + key);

        // With no module there is nothing to show, so the router closes at once.
        if (TextUtils.isEmpty(module)) {
            LogUtil2.debug(TAG, "showPrivacyDialog module is null");
            finish();
            return;
        }
        // Releasing first means a repeated delivery through onNewIntent never leaves two helpers
        // alive.
        if (privacyDialog != null) {
            privacyDialog.release();
        }
        privacyDialog = new PrivacyDialogHelper();
        // The callback carries module and key so that later steps, such as
        // doAfterRuntimePermissionGranted, know what to set up.
        privacyDialog.show(CloudRouteActivity.this, false, new CloudRoutePrivacyCallback(this, module, key));
    }

    /**
     * When the user is logged in, the LoginRunnable runs on a background thread. Otherwise it is
     * handed to the login flow to run afterwards.
     */
    void doAfterRuntimePermissionGranted(String module, String key) {
        if (AccountUtils.isLogin(this)) {
            ThreadUtils.runInBackground(new LoginRunnable(this, module, key));
        } else {
            AccountUtils.startLogin(this, new LoginRunnable(this, module, key));
        }
        // Only when RuntimeEnvironment.isOppoExp is set does the page close here; handleAfterAgree
        // closes it in the other case. isFinishing avoids a second finish.
        if (RuntimeEnvironment.isOppoExp && (!isFinishing()) ) {
            LogUtil2.debug(TAG, "doAfterRuntimePermissionGranted finish page");
            finish();
        }
    }

    /**
     * Dismisses the dialog only if it is still showing. Agreement is stored only when agreeState
     * is true, so a refusal leaves the stored state unchanged.
     */
    void handleAfterAgree(boolean agreeState, NearAlertDialog privacyDialogs) {
        if (privacyDialogs != null) {
            if (privacyDialogs.isShowing()) {
                privacyDialogs.dismiss();
            }
        }
        if (agreeState) {
            PersistPrefUtils.setPrivacyAgreed(CloudApplication.appContext);
        }
        // This is the counterpart of doAfterRuntimePermissionGranted: the page closes here only
        // when isOppoExp is not set.
        if (!RuntimeEnvironment.isOppoExp) {
            if (!this.isFinishing()) {
                LogUtil2.debug(TAG, "handleAfterAgree finish page");
                finish();
            }
        }
    }

    private void jumpToCloudSetting(String module) {
        // The module name is normalized and then mapped to a package name, which becomes the
        // settings page's enter_from. For example, "note" becomes the package tied to the note
        // module.
        String enterFrom = com.android.ex.chips.util.CloudUtils.getPackageNameForModule(SyncDataChangedReceiver.normalizeModule(module));
        try {
            Intent intent = new Intent();
            intent.setClass(CloudRouteActivity.this, CloudSettingsActivity.class);
            intent.putExtra("enter_from", enterFrom);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error(TAG, " jump to cloud setting page failed by error : " + e.getMessage());
        }finally {
            // Runs whether or not the start succeeds, so the router never stays open on this path.
            finish();
        }
    }
}
