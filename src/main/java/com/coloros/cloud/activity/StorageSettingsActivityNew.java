/*
 * Shows the user's cloud storage usage, storage packages and family-share status as a preference
 * screen, and handles the buy-space and family-share entries. initContent looks up the preferences
 * and empties the screen. Each onResume (unless the buy dialog has been shown) clears the cached
 * results and starts SpaceFamilyFetchTask in the background. updatePreference and
 * updateFamilyPreference then rebuild the categories from spaceDetailResult and spaceFamilyResult.
 * Network calls run through ThreadUtils on background threads using WeakRunnable tasks, and their
 * UI work is posted back through MainThreadUtils.
 */
package com.coloros.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.developer.util.MainThreadUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.preference.CloudImageTitlePreferenceCategory;
import com.coloros.cloud.preference.CloudJumpPreference;
import com.coloros.cloud.preference.CloudSpacePreferenceCategory;
import com.coloros.cloud.preference.NearJumpPreference;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.space.AddFamilySpaceGroupResponse;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.protocol.space.SpaceFamilyResponse;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.WeakRunnable;
import com.coloros.cloud.widget.chart.ModuleIcons;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.preference.NearPreference;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

import java.util.HashMap;
import java.util.List;

public class StorageSettingsActivityNew extends BaseSupportPreferenceActivity implements Preference.OnPreferenceClickListener {
    private static final String TAG = "StorageSettingsActivityNew";
    NearPreferenceCategory storageCategory;
    CloudImageTitlePreferenceCategory operationCategory;
    NearJumpPreference familyShareSpacePreference;
    private NearPreference familyShareFootnote;
    NearJumpPreference buySpacePreference;
    CloudSpacePreferenceCategory cloudSpaceCategory;
    /**
     * Set in initContent to true when the launching intent carries a non-empty action; only then
     * may the family-share tip dialogs appear.
     */
    boolean fromAction = false;
    /**
     * Filled by the background fetch; null means no data, and updatePreference then shows the
     * no-network state.
     */
    SpaceDetailResponse.SpaceDetailResult spaceDetailResult;
    /**
     * The last package in the detail list whose mCurPackageStatus is 3; when set, tapping buy asks
     * for confirmation first.
     */
    SpaceDetailResponse.SpacePackageEntity spacePackage;
    SpaceFamilyResponse.SpaceFamilyResult spaceFamilyResult;
    String editFrom = "";
    /**
     * Once true, onResume stops reloading the data, so the screen keeps its state while the buy
     * dialog is involved.
     */
    boolean buyDialogShown;
    String nextUrl;
    /**
     * Wall-clock time of the last onResume; onPause reports the time spent on screen from it.
     */
    private long lastResumeTime;

    /**
     * Rebuilds the package and per-module usage categories from spaceDetailResult. Returns early,
     * leaving a partly built screen, if the activity dies during the loops.
     */
    void updatePreference() {
        if (spaceDetailResult == null) {
            storageCategory.setTitle(R.string.no_network_storage);
            storageCategory.removeAll();
            getPreferenceScreen().removePreference(cloudSpaceCategory);
        } else {
            storageCategory.setTitle(R.string.my_storage_detail);
            getPreferenceScreen().addPreference(cloudSpaceCategory);
            try {
                // Removing all children before adding makes repeated refreshes replace rows
                // instead of stacking duplicates.
                cloudSpaceCategory.removeAll();
                List<SpaceDetailResponse.SpacePackageEntity> packageList = spaceDetailResult.mSpacePackageList;
                if (packageList != null && packageList.size() > 0) {
                    getPreferenceScreen().addPreference(cloudSpaceCategory);
                    cloudSpaceCategory.setSpaceDetail(spaceDetailResult);
                    int size = packageList.size();
                    for (int i = 0; i < size; i++) {
                        SpaceDetailResponse.SpacePackageEntity entity = packageList.get(i);
                        if (entity != null) {
                            if (!isActivityAlive()) {
                                return;
                            }
                            // The loop goes on after a match, so with several status-3 packages
                            // the last one wins.
                            if (3 == entity.mCurPackageStatus) {
                                spacePackage = entity;
                            }
                        }
                    }
                    // The buy entry always goes last, after the package summary.
                    cloudSpaceCategory.addPreference(buySpacePreference);
                } else {
                    getPreferenceScreen().removePreference(cloudSpaceCategory);
                }
                storageCategory.removeAll();
                List<SpaceDetailResponse.SpaceModuleDetailEntity> usedList = spaceDetailResult.mSpaceItemUsedList;
                if (usedList != null && usedList.size() > 0) {
                    getPreferenceScreen().addPreference(storageCategory);
                    int size = usedList.size();
                    for (int i = 0; i < size; i++) {
                        SpaceDetailResponse.SpaceModuleDetailEntity entity = usedList.get(i);
                        if (entity != null) {
                            if (isDestroyed()) {
                                return;
                            }
                            CloudJumpPreference modulePreference = new CloudJumpPreference(this);
                            modulePreference.setTitle(entity.mModuleName);
                            // Module sizes arrive in KB and are scaled with a divisor of 1024, so
                            // 2048 KB gives a value of 2 in the next unit up.
                            modulePreference.setStatusText(CloudUtils2.formatSizeWithUnit(entity.mModuleSpaceInKb, 1024L, activityContext));
                            modulePreference.setSelectable(false);
                            modulePreference.setStatusVisibility(View.GONE);
                            int iconRes = ModuleIcons.getIconId(entity.mItemNum);
                            // getIconId may return a non-positive id for an unknown item number;
                            // such rows get no icon.
                            if (iconRes > 0) {
                                modulePreference.setIcon(iconRes);
                            }
                            storageCategory.addPreference(modulePreference);
                        }
                    }
                } else {
                    // An empty or missing usage list reuses the no-network title, although detail
                    // data exists.
                    storageCategory.setTitle(R.string.no_network_storage);
                }
                // Runs only when the detail data was processed without an early return or an
                // IllegalArgumentException.
                updateBuySpaceTitle();
            } catch (IllegalArgumentException e) {
                LogUtil2.error(TAG, "updatePreference-ie:" + e.getMessage());
            }
        }
    }

    /**
     * Shows, hides or retitles the family-share entry based on mStatus, and keeps mNextUrl for
     * later clicks. Statuses not listed leave the category visible with its current text.
     */
    void updateFamilyPreference() {
        if (spaceFamilyResult != null) {
            nextUrl = spaceFamilyResult.mNextUrl;
            getPreferenceScreen().addPreference(operationCategory);
            switch (spaceFamilyResult.mStatus) {
                case 1: {
                    // For status 1 and 4, a nonzero current package status shows the unopened
                    // title; zero hides the whole operation category.
                    if (spaceFamilyResult.mCurPackageStatus != 0) {
                        familyShareSpacePreference.setTitle(getString(R.string.family_share_space_unopen));
                        operationCategory.setDescription(getString(R.string.family_share_space_unopen_footnote));
                        break;
                    }
                    getPreferenceScreen().removePreference(operationCategory);
                    break;
                }
                case 2: {
                    // The master's total is scaled with a 2^30 divisor, the same value as 1 << 30
                    // used in onPreferenceClick.
                    String total = CloudUtils2.formatSizeWithUnit(spaceFamilyResult.mMasterPackageTotalSpaceInGB, 1073741824L, getHostContext());
                    String title = String.format(getString(R.string.family_share_space_participant_title), total);
                    familyShareSpacePreference.setTitle(title);
                    operationCategory.setDescription(getString(R.string.family_share_space_participant_footnote));
                    break;
                }
                case 3:
                case 5:
                    familyShareSpacePreference.setTitle(getString(R.string.family_share_space_manager_title));
                    operationCategory.setDescription(getString(R.string.family_share_space_participant_footnote));
                    break;
                case 4: {
                    if (spaceFamilyResult.mCurPackageStatus != 0) {
                        familyShareSpacePreference.setTitle(getString(R.string.family_share_space_unopen));
                        operationCategory.setDescription(getString(R.string.family_share_space_unopen_footnote));
                        break;
                    }
                    getPreferenceScreen().removePreference(operationCategory);
                    int totalSpaceInGB = spaceFamilyResult.mCurPackageTotalSpaceInGB;
                    if (fromAction && isActivityAlive()) {
                        long now = System.currentTimeMillis();
                        // The tip is shown at most once every three days
                        if (now - PrefUtils.getLastShowFamilyShareTipsTime(CloudApplication.appContext) > 259200000L) {
                            StorageSettingsDialogListener upgradeListener = new StorageSettingsDialogListener(this);
                            CloudDialogs.createThreeButtonDialog(this, false, null,
                                    String.format(getString(R.string.cloud_storage_share_free_package_tips), Integer.valueOf(totalSpaceInGB)), null, getString(R.string.btn_cloud_update_storage),
                                    upgradeListener, getString(R.string.cancel), null, null, null, null).show();
                            // The time is saved right after show(), whether or not the user acts
                            // on the dialog.
                            PrefUtils.setLastShowFamilyShareTipsTime(CloudApplication.appContext, now);
                        }
                    }
                    break;
                }
                case 6: {
                    getPreferenceScreen().removePreference(operationCategory);
                    if (fromAction && !isDestroyed()) {
                        long now = System.currentTimeMillis();
                        // The tip is shown at most once every three days
                        if (now - PrefUtils.getLastShowFamilyShareTipsTime(CloudApplication.appContext) > 259200000L) {
                            CloudDialogs.createThreeButtonDialog(this, false, null, getString(R.string.cloud_storage_share_master_no_share_tips), null, null, null,
                                    getString(R.string.I_see), null, null, null, null).show();
                            PrefUtils.setLastShowFamilyShareTipsTime(CloudApplication.appContext, now);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            nextUrl = "";
        }
    }

    /**
     * Shows a non-cancelable loading dialog, then lets PayUrlRunnable fetch the payment page off
     * the main thread.
     */
    final void startStorageUpActivity() {
        try {
            showLoadingDialog(false, 0);
            ThreadUtils.runInBackground(new PayUrlRunnable(this));
        } catch (Exception e) {
            LogUtil2.error(TAG, "start StorageUpActivity failed. error = " + e);
        }
    }

    /**
     * An empty or null nextUrl, for example after a reload or with no family data, only logs.
     */
    final void openNextUrl() {
        if (TextUtils.isEmpty(nextUrl)) {
            LogUtil2.debug(TAG, "mNextUrl is empty.");
        } else {
            CloudUtils.openWebPageWithTitle(activityContext, nextUrl, "", null);
        }
    }

    /**
     * Clears every cached result before the fetch, so clicks made during loading find null data
     * and do nothing instead of acting on old values. The family category and footnote stay hidden
     * until the new results come in.
     */
    final void reloadSpaceData() {
        spacePackage = null;
        spaceDetailResult = null;
        spaceFamilyResult = null;
        nextUrl = "";
        getPreferenceScreen().removePreference(operationCategory);
        getPreferenceScreen().removePreference(familyShareFootnote);
        ThreadUtils.runInBackground(new SpaceFamilyFetchTask(this));
    }

    /**
     * Background task that asks the server to create a family space group. WeakRunnable passes in
     * the activity as me.
     */
    static class AddFamilySpaceGroupTask extends WeakRunnable<StorageSettingsActivityNew> {
        public AddFamilySpaceGroupTask(StorageSettingsActivityNew me) {
            super(me);
        }

        @Override
        public void run(StorageSettingsActivityNew me) {
            boolean isSuc = false;
            okhttp3.Response httpResponse = null;
            try {
                HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
                String url = DefaultURLFactory.getInstance().get(41, 65536, null);
                JsonObject addGroupParam = new JsonObject();
                // The request body is an empty JSON object; the URL alone selects the operation.
                httpResponse = HttpClientHelper.getInstance().post(header, url, addGroupParam.toString());
                LogUtil2.debug("SpaceManager", "response:" + httpResponse);
                AddFamilySpaceGroupResponse response = com.android.ex.chips.util.CloudUtils.parseResponse(httpResponse,
                        AddFamilySpaceGroupResponse.class);
                isSuc = response != null && response.isSuccessful() && response.isSuccessful();
            } catch (CloudException e) {
                LogUtil2.error("SpaceManager", "addSpaceFamilyGroup e=" + e);
            } finally {
                com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
            }
            LogUtil2.debug("SpaceManager", "addSpaceFamilyGroup :" + isSuc);
            if (isSuc) {
                // On success the reload is queued on the main thread before Add2FamilyGroupTask,
                // so it runs first.
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        me.reloadSpaceData();
                    }
                });
            }
            // Posted whatever the outcome; it receives the success flag.
            MainThreadUtils.runOnMainThread(new Add2FamilyGroupTask(this, me, isSuc));
        }
    }

    /**
     * Stores only the int passed in; the text and flag arguments are not kept.
     */
    public static class ValueHolder implements Runnable {
        private int value;

        public ValueHolder(String text, int value, boolean flag) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public void run() {
        }
    }

    /**
     * After finishing, moves the task to the back when the caller named a specific package in
     * edit_from. The null check is needed because that extra may be absent.
     */
    @Override
    public void finish() {
        super.finish();
        if (editFrom != null && editFrom.equals("com.coloros.gallery3d")) {
            LogUtil2.info(TAG, "mMoveTaskToBack = true");
            moveTaskToBack(true);
        } else {
            LogUtil2.info(TAG, "mMoveTaskToBack = false");
        }
    }

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        return new BasePreferenceFragment(R.xml.storage_settings_preference_new, this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity and therefore finish, so the task-to-back handling also
        // applies to it.
        exitActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useAltLayout = true;
        super.onCreate(savedInstanceState);
        // May be null when the intent lacks the extra; finish handles that.
        editFrom = getIntent().getStringExtra("edit_from");
        CloudUtils.setNavigateTitle(this, getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the visible duration in milliseconds as a string; a resume at 1000 and a pause
        // at 4500 report "3500".
        CloudUtils.reportManageDetailExposure(String.valueOf(System.currentTimeMillis() - lastResumeTime));
    }

    /**
     * Handles the buy and family-share entries and returns true to consume them; other keys return
     * false so default handling continues. Without a connection every click only shows a toast.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(activityContext)) {
            CloudUtils2.showShortToastById(activityContext, R.string.cloud_no_available_network);
            return true;
        }
        String prefKey = preference.getKey();
        if ("key_buy_space".equals(prefKey)) {
            com.android.ex.chips.util.CloudUtils.reportClusterEventCount("storage_up_count");
            CloudUtils.reportResourceClick("manage_upgrade_cloud_storage", "homepage");
            // Asks for confirmation with the chosen package's size only when updatePreference
            // found a package with status 3; otherwise it goes straight to the purchase flow.
            if (spacePackage != null) {
                String total = CloudUtils2.formatSizeWithUnit(spacePackage.mSpaceTotal, 1073741824L, activityContext);
                String message = String.format(getString(R.string.storage_charge_size_gb), total);

                StorageCancelDialogListener cancelDialogListener = new StorageCancelDialogListener(this);
                StorageDismissDialogListener dismissDialogListener = new StorageDismissDialogListener(this);
                NearAlertDialog alertDialog = CloudDialogs.createThreeButtonDialog(getHostContext(), false, null, message, null,
                        getString(R.string.cancel_cloud_storage_up), cancelDialogListener, getString(R.string.storage_charge_immediately), dismissDialogListener, null, null, null);
                if (isActivityAlive()) {
                    buyDialogShown = true;
                    alertDialog.show();
                    // The button is recolored after show(), and the null check covers a dialog
                    // that has no positive button.
                    Button defaultBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (defaultBtn != null) {
                        defaultBtn.setTextColor(activityContext.getColor(R.color.common_dialog_max_btn_text_color));
                    }
                }
            } else {
                startStorageUpActivity();
            }
            return true;
        } else {
            if ("key_family_share_space".equals(prefKey)) {
                // With no family data, for example while loading, the click is consumed and
                // nothing happens.
                if (spaceFamilyResult != null) {
                    if (spaceFamilyResult.mStatus == 1) {
                        CommonJumpHelper.jumpToFamilyShare(this);
                    } else if (spaceFamilyResult.mStatus == 2) {
                        // Status 2 opens the authority dialog only when the current package has a
                        // nonzero size; a zero size does nothing.
                        if (spaceFamilyResult != null && spaceFamilyResult.mCurPackageTotalSpaceInGB != 0) {
                            String versionStr = CloudUtils2.formatSizeWithUnit(spaceFamilyResult.mCurPackageTotalSpaceInGB, 1 << 30, this);
                            String title;
                            if (spaceFamilyResult.mCurPackageStatus == 0) {
                                title = String.format(versionStr, getString(R.string.cloud_space_status_N));
                            } else if (spaceFamilyResult.mCurPackageStatus == 1) {
                                title = String.format(getString(R.string.cloud_space_status_N), versionStr);
                            } else {
                                title = String.format(getString(R.string.cloud_space_status_C), versionStr);
                            }
                            Dialog dialog = CloudDialogs.createThreeButtonDialog(this, true, null, String.format(getString(R.string.family_authority_dialog_title), title), "", getString(R.string.btn_text_use), new StorageCreateGroupDialogListener(this), getString(R.string.cancel), new NoopStorageSettingsDialogListener(this), "", null, null);
                            if (isActivityAlive()) {
                                dialog.show();
                            }
                        }
                    } else if (spaceFamilyResult.mStatus != 4) {
                        openNextUrl();
                    } else {
                        showLoadingDialog(false, 0);
                        ThreadUtils.runInBackground(new AddFamilyGroupRunnable(this));
                    }
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
        CloudUtils.reportManageDetail();
        // Skipping the reload keeps spacePackage and the rest of the state unchanged after the buy
        // dialog has been shown.
        if (!buyDialogShown) {
            showLoadingDialog(false, 0);
            reloadSpaceData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any loading dialog left from a reload or a request, so it doesn't remain once the
        // screen is no longer visible.
        hideLoadingDialog();
    }

    @Override
    public void initContent() {
        // The references are taken before the screen is emptied, so the update methods can add
        // these preferences back later.
        storageCategory = findPreferenceByKey("key_storage_category");
        operationCategory = findPreferenceByKey("key_storage_operation_category");
        familyShareSpacePreference = findPreferenceByKey("key_family_share_space");
        familyShareFootnote = findPreferenceByKey("key_family_share_footnote");
        buySpacePreference = findPreferenceByKey("key_buy_space");
        cloudSpaceCategory = findPreferenceByKey("key_cloud_space_category");
        fromAction = !TextUtils.isEmpty(getIntent().getAction());
        // The screen starts empty; categories appear only when fetched data puts them back.
        getPreferenceScreen().removeAll();
        familyShareSpacePreference.setOnPreferenceClickListener(this);
        buySpacePreference.setOnPreferenceClickListener(this);
    }

    protected void exitActivity() {
        finish();
    }

    /**
     * Chooses the buy entry's title from the total space. For example, 5120 MB gives the upgrade
     * text and 5121 MB the extension text; with no data the upgrade text is used.
     */
    public void updateBuySpaceTitle() {
        if (spaceDetailResult == null) {
            buySpacePreference.setTitle(activityContext.getString(R.string.storage_up_button));
        } else if (spaceDetailResult.mTotalSpaceMB > 5120L) {
            buySpacePreference.setTitle(activityContext.getString(R.string.storage_extension_button));
        } else {
            buySpacePreference.setTitle(activityContext.getString(R.string.storage_up_button));
        }
    }

    /**
     * Same path as tapping the family entry at status 4: a loading dialog, then
     * AddFamilyGroupRunnable in the background.
     */
    void startAddFamilyGroup() {
        showLoadingDialog(false, 0);
        ThreadUtils.runInBackground(new AddFamilyGroupRunnable(this));
    }
}
