/*
 * Shows the cloud disk settings screen, built from a preference resource, with rows for the
 * account, storage usage, capacity purchase and the about page, plus a switch for transfers over
 * mobile data. onCreateView styles the list, creates a SetPresenter and attaches this fragment as
 * its view, then binds the preferences, loads data, adds listeners, builds the cancel-traffic
 * dialog and starts a background lookup. Presenter results arrive through the SetContract.IView
 * methods refreshCloudMemoryInfo and refreshUserInfo. Clicks and switch changes are refused when
 * the network check fails, and most clicks also report a tracking event.
 */
package com.nearme.clouddisk.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.preference.NearJumpPreference;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ToastUtils;
import com.heytap.nearx.uikit.fragment.NearPreferenceFragment;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.contract.SetContract;
import com.nearme.clouddisk.data.ModuleSpaceEntity;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.presenter.SetPresenter;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskIntentHelper;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.CloudDiskWebHelper;
import com.nearme.clouddisk.widget.CloudMainSpacePreference;
import com.nearme.clouddisk.widget.CloudUserPreference;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends NearPreferenceFragment implements SetContract.IView,
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private static final String TAG = "SettingFragment";
    /**
     * These keys must match the keys in R.xml.set_pref; findPreference returns null for a missing
     * key, and initListener would then throw a NullPointerException.
     */
    private static final String KEY_SPACE_CAPACITY = "key_space_capacity";
    private static final String KEY_SPACE_USER = "key_space_user";
    private static final String KEY_DOWNLOAD_ONLY_WIFI_ENVIRONMENT = "key_download_only_wifi_environment";
    private static final String KEY_SETTING_MEMORY_VIEW = "key_setting_memory_view";
    private static final String KEY_ABOUT_CLOUD = "key_about_cloud";
    /**
     * Threshold used by setButton: a total size strictly above it selects the upgrade title, while
     * a size up to and including it selects the extend title.
     */
    private static final int MUNIT = 5120;

    private SetPresenter mSetPresenter;

    private Context mContext;
    private CloudUserPreference mCloudUserPreference;
    private NearJumpPreference mCloudCapacityPreference;
    private CloudSwitchPreference mColorSwitchPreference;
    private CloudMainSpacePreference mCloudMainSpacePreference;
    private NearJumpPreference mAboutCloudDiskPreference;

    /**
     * Written on the disk IO thread by requestUrlForSpaceJump, so a read on the main thread can
     * still see null until that task finishes.
     */
    private String mMyCloudData;
    private NearAlertDialog mDialogCancelTraffic;

    public SettingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // initView later looks up preferences by key, so it only finds the entries this resource
        // declares.
        setPreferencesFromResource(R.xml.set_pref, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            ListView listView = view.findViewById(android.R.id.list);
            if(listView != null){
                // Removes dividers and horizontal padding but keeps vertical padding, lets rows
                // scroll through that padding, and uses a transparent selector so tapped rows show
                // no highlight.
                listView.setDivider(null);
                listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
                listView.setClipToPadding(false);
                listView.setBackgroundColor(getResources().getColor(R.color.white));
                listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            }
        }

        // Created here rather than in onCreate, so onDestroy null-checks it for a fragment whose
        // view was never made.
        mSetPresenter = new SetPresenter();
        mSetPresenter.attachView(this);
        mContext = getActivity();
        // initView must run first, because initData, initListener and the dialog callback all use
        // the preference fields it assigns.
        initView();
        initData();
        initListener();
        initDialog();
        requestUrlForSpaceJump();
        return view;
    }

    private void initView() {
        mCloudUserPreference = (CloudUserPreference) findPreference(KEY_SPACE_USER);
        mCloudMainSpacePreference = (CloudMainSpacePreference) findPreference(KEY_SETTING_MEMORY_VIEW);
        mCloudCapacityPreference = (NearJumpPreference) findPreference(KEY_SPACE_CAPACITY);
        mColorSwitchPreference = (CloudSwitchPreference) findPreference(KEY_DOWNLOAD_ONLY_WIFI_ENVIRONMENT);
        mAboutCloudDiskPreference = (NearJumpPreference) findPreference(KEY_ABOUT_CLOUD);
    }


    private void initData() {
        mSetPresenter.loadData();
        // Seeds the switch from the stored mobile-data setting; setChecked does not go through
        // onPreferenceChange, so this step runs no network check and no tracking.
        mColorSwitchPreference.setChecked(CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer());
    }

    private void initDialog() {
        //Gprs cancelTraffic
        mDialogCancelTraffic = CloudDiskDialogHelper.createDialogCancelTraffic(getActivity(),
                new CloudDiskDialogHelper.DialogListener() {
                    @Override
                    public void onClickListener(boolean isCancel) {
                        // A confirmed cancel posts the action as a plain String on the default
                        // EventBus, so only String subscribers receive it; otherwise the switch is
                        // set back to on.
                        if (isCancel) {
                            EventBus.getDefault().post("action_forbid_mobile_data_network");
                        } else {
                            mColorSwitchPreference.setChecked(true);
                        }

                    }
                });
    }

    private void initListener() {
        mCloudUserPreference.setOnPreferenceClickListener(this);
        mCloudMainSpacePreference.setOnPreferenceClickListener(this);
        mCloudCapacityPreference.setOnPreferenceClickListener(this);
        mAboutCloudDiskPreference.setOnPreferenceClickListener(this);
        mColorSwitchPreference.setOnPreferenceChangeListener(this);
    }

    private void requestUrlForSpaceJump() {
        // getWebQuickAppDns runs on the disk IO executor to keep it off the main thread, and its
        // result is stored without synchronization.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                //quick app
                mMyCloudData = CloudDataModel.getWebQuickAppDns();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSetPresenter != null) {
            mSetPresenter.detachView();
        }
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change and leaves the switch in its previous state, so the
        // mobile-data setting is only written while a network is available.
        if (!CloudUtils.ensureNetworkOrToast(mContext)) {
            ToastUtils.showToastById(mContext, R.string.network_poor);
            return false;
        }
        preference.getKey();

        if (preference instanceof CloudSwitchPreference) {
            Boolean isCheck = (Boolean) newValue;
            if(isCheck){
                //流量使用的打点，只有开启时打点，关闭时不打点
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_setting_Cellular_data", "cloud_drive");
            }
            // The cast assumes the switch delivers a Boolean; both on and off are saved here,
            // although only on is reported.
            CloudDiskSettingManager.getInstance().setEnableUseGprsTransfer(isCheck);
        }
        // Returning true lets the preference take on the new checked state.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The guards run in order: a repeated fast tap is ignored, a dead activity cannot start
        // the jumps, and a failed network check shows a toast; each returns false, so the click is
        // not consumed.
        if (com.coloros.cloud.util.CloudUtils.isFastClick()) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
            return false;
        }
        if (!CloudUtils.ensureNetworkOrToast(mContext)) {
            ToastUtils.showToastById(mContext, R.string.network_poor);
            return false;
        }
        String key = preference.getKey();
        // A switch on a null String would throw, but each listened preference was found by one of
        // these keys, so its key is never null.
        switch (key) {
            case KEY_SPACE_CAPACITY:
                LogUtil2.info(TAG, "jump2PayWeb = " + DefaultURLFactory.getInstance().getWebPayUrl("back_refresh"));
                CloudDiskIntentHelper.jump2PayWeb(activity);
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_setting_upgrade", "cloud_drive");
                break;
            case KEY_SETTING_MEMORY_VIEW:
                CommonJumpHelper.jumpToMyStorage(getActivity());
                break;
            case KEY_SPACE_USER:
                AccountUtils.jumpToFuc(mContext);
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_setting_account", "cloud_drive");
                break;
            case KEY_ABOUT_CLOUD:
                CloudDiskWebHelper.openAboutPage(getActivity());
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_setting_about", "cloud_drive");
                break;
            default:
                //do nothing
                break;
        }
        return true;
    }


    public void setButton(long totalSize) {
        // Example: 5120 gives the extend title and 5121 gives the upgrade title. This reads
        // mContext, so it only works once onCreateView has set it.
        if (totalSize > MUNIT) {
            mCloudCapacityPreference.setTitle(mContext.getString(R.string.cloud_memory_btn_upgrade));
        } else {
            mCloudCapacityPreference.setTitle(mContext.getString(R.string.cloud_memory_btn_extend));
        }
    }

    @Override
    public void refreshCloudMemoryInfo(String memoryText, boolean isShortage, long totalSize,
            ArrayList<ModuleSpaceEntity> list, int totalPercent) {
        // Results that arrive after the fragment is detached are ignored instead of updating the
        // preferences.
        if (isDetached()) {
            return;
        }
        mCloudMainSpacePreference.setTotalSize(totalSize);
        mCloudMainSpacePreference.setSpaceInfo(memoryText);
        mCloudMainSpacePreference.setSpaceInsufficient(isShortage);
        mCloudMainSpacePreference.setModuleEntityList(list, totalPercent);
        // The capacity row's title is chosen from the same total that the storage row shows.
        setButton(totalSize);

    }

    @Override
    public void refreshUserInfo(CloudUserPreference.UserInfo userInfo) {
        mCloudUserPreference.setUserInfo(userInfo);
    }

}
