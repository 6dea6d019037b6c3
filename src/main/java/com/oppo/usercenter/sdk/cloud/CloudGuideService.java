/*
 * Implements the cloud guide hooks. A guide status request stores a persisted guide switch state:
 * 0 when the guide should show, -1 when it should not, and 1 once a merge choice arrives. A merge
 * request turns the merge key into a contacts recovery type, reports the choice and opens the
 * module sync switches. A contact query always answers success with zero counts.
 */
package com.oppo.usercenter.sdk.cloud;

import text.LogHelper;

import android.os.Messenger;
import android.util.Log;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;

/**
 * Provide the service to let the cloud service app set the cloud backup
 * switch
 */
public class CloudGuideService extends AbsRemoteCloudService {

    private static final String TAG = "CloudGuideService";
    /**
     * When set, the merge path shows a start-sync toast once and clears it.
     */
    private boolean mIsShowContactGuideActivity;
    /**
     * Static, so every instance shares it; set on any merge request, NONE included, and never
     * reset here.
     */
    public static boolean mIsShowGuideAndSelected;

    @Override
    protected void showGuide(boolean isShowGuide) {
        LogHelper.logValue("showGuide = ", isShowGuide, TAG);
        if (isShowGuide) {
            PersistPrefUtils.setGuideSwitchState(0);
        } else {
            PersistPrefUtils.setGuideSwitchState(-1);
        }

    }

    @Override
    protected void startContactMerge(String mergeType) {
        Log.i(TAG, "startContactMerge = " + mergeType);
        mIsShowGuideAndSelected = true;
        PersistPrefUtils.setGuideSwitchState(1);
        PersistPrefUtils.markLicenseShown(CloudApplication.appContext);
        String intentFrom = "com.oppo.usercenter";
        // The NONE branch stores no recovery type and passes false as the second switch argument,
        // where the other branch passes true.
        if (CloudGuideOperateContract.ContactMergeStrategy.KEY_CONTACT_MERGE_TYPE_NONE.equals(mergeType))// no merge
        {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "TYPE_NONE_startContactMerge", true);
            CloudSdkManager.getInstance().openAllModuleSyncSwitchExceptFindMyPhone(true, false, intentFrom);
        } else {
            // Mapping: MERGE gives TYPE_MERGE, COVER_CLOUD gives TYPE_LOCAL, COVER_LOCAL gives
            // TYPE_REMOTE, and any other key gives TYPE_DEFAULT with no event reported.
            String contactsType = null;
            if (CloudGuideOperateContract.ContactMergeStrategy.KEY_CONTACT_MERGE_TYPE_MERGE.equals(mergeType))// merge
            {
                contactsType = "TYPE_MERGE";
                com.android.ex.chips.util.CloudUtils.reportEvent("data_mobile_merge_cloud");
            } else if (CloudGuideOperateContract.ContactMergeStrategy.KEY_CONTACT_MERGE_TYPE_COVER_CLOUD.equals(mergeType))// cover cloud
            {
                contactsType = "TYPE_LOCAL";
                com.android.ex.chips.util.CloudUtils.reportEvent("data_mobile_cover_cloud");
            } else if (CloudGuideOperateContract.ContactMergeStrategy.KEY_CONTACT_MERGE_TYPE_COVER_LOCAL.equals(mergeType))// cover local
            {
                contactsType = "TYPE_REMOTE";
                com.android.ex.chips.util.CloudUtils.reportEvent("data_cloud_cover_mobile");
            } else {
                contactsType = "TYPE_DEFAULT";
            }
            // The recovery type is stored before the switches open; for example
            // "CONTACT_MERGE_TYPE_COVER_CLOUD" stores "TYPE_LOCAL".
            PrefUtils.setContactsRecoveryProcessType(CloudApplication.appContext, contactsType);
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "CloudGuideService_startContactMerge", true);
            CloudSdkManager.getInstance().openAllModuleSyncSwitchExceptFindMyPhone(true, true, intentFrom);
            if (mIsShowContactGuideActivity) {
                mIsShowContactGuideActivity = false;
                CloudUtils2.showShortToast(CloudApplication.appContext, getString(R.string.cloud_guide_start_sync_toast));
            }
        }
    }

    @Override
    protected void startContactQuery(Messenger replyMessenger) {
        Log.i(TAG, "startContactQuery() ");
        // With counts 0 and 0, ContactQuery.isValidate on the receiving side returns false even
        // though success is true, since it needs both counts above zero.
        replyContactQuery(replyMessenger, true, 0, 0);
    }
}
