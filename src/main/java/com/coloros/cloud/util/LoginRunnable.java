/*
 * Runs the follow-up action once login has finished, choosing the action by the kind of context it
 * was given. A BaseSupportPreferenceActivity gets the preference whose key is mTargetKey clicked.
 * A Service, Activity or Application gets the sync switches of mModule turned on directly, after
 * which an Activity is finished. Any other context, or a context that has already been collected,
 * leads to no action. In both paths the stored guide switch state from PersistPrefUtils decides
 * whether the switch is enabled.
 */
package com.coloros.cloud.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.activity.BaseSupportPreferenceActivity;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;

import java.lang.ref.WeakReference;

/**
 * 登录后分发操作的任务
 *
 */
public class LoginRunnable implements Runnable {
    /**
     * Held weakly so a pending task does not keep an activity alive; once the context has been
     * collected, run() returns without acting.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Preference key in the click path; for the switch_all module it is also passed to
     * openAllModuleSyncSwitchWithContext.
     */
    private String mTargetKey;
    /**
     * Stays null when the two-argument constructor is used, and operateSwitchDirect then logs an
     * error and stops.
     */
    private String mModule;
    /**
     * Both flags stay false unless the five-argument constructor sets them.
     */
    private boolean mHalfScreenMode;
    private boolean mShowGuide;

    /**
     * 构造登录后分发操作的任务
     *
     * @param context     context
     * @param targetKey   要进行的操作
     * @param module      需要开启同步开关的模块
     */
    public LoginRunnable(Context context, String module, String targetKey) {
        mContextRef = new WeakReference<>(context);
        mTargetKey = targetKey;
        mModule = module;
    }

    /**
     * 构造登录后分发操作的任务
     *
     * @param context        context
     * @param module         需要开启同步开关的模块
     * @param targetKey      要进行的操作
     * @param halfScreenMode 是否为半屏模式
     * @param showGuide      是否显示引导土司
     */
    public LoginRunnable(Context context,
                         String module,
                         String targetKey,
                         boolean halfScreenMode,
                         boolean showGuide) {
        mContextRef = new WeakReference<>(context);
        mTargetKey = targetKey;
        mModule = module;
        mHalfScreenMode = halfScreenMode;
        mShowGuide = showGuide;
    }

    /**
     * 构造登录后分发操作的任务
     *
     * @param context   context
     * @param targetKey 要进行的操作
     */
    public LoginRunnable(Context context, String targetKey) {
        mContextRef = new WeakReference<>(context);
        mTargetKey = targetKey;
    }

    private void clickPreference(Preference preference) {
        preference.performClick();
    }

    /**
     * Reduces to guideState != 0, because any non-zero value already satisfies the last term. For
     * example, the unset default -1 gives true, 1 gives true, 2 gives true and 0 gives false.
     */
    private boolean isSwitchEnabled() {
        int guideState = PersistPrefUtils.getGuideSwitchState();
        return ((-1 == guideState) || (1 == guideState) || 0 != (guideState));
    }

    /**
     * 引导开关是否为开启状态
     *
     * @return isOn
     */
    public static boolean isGuideSwitchOn() {
        // Stricter than isSwitchEnabled: only exactly 1 counts, so the unset value -1 reads as off
        // here.
        int guideState = PersistPrefUtils.getGuideSwitchState();
        return (1 == guideState);
    }

    @Override
    public void run() {
        if (mContextRef == null || mContextRef.get() == null) {
            return;
        }
        LogUtil2.warning("LoginRunnable", " run: dispatch operate after login.");
        Context mContext = mContextRef.get();

        // Tested first, so a preference activity takes the click path even if it is also an
        // Activity.
        if (mContext instanceof BaseSupportPreferenceActivity) {
            operatePreference(mContext);
        }
        else if (mContext instanceof Service || mContext instanceof Activity || mContext instanceof Application) {
            operateSwitchDirect(mContext);
        }
    }

    /**
     * 直接操作模块同步开关
     */
    private void operateSwitchDirect(Context mContext) {
        LogUtil2.warning("LoginRunnable", "operateSwitchDirect");
        if (mModule == null) {
            LogUtil2.error("LoginRunnable", "the module is null.");
            return;
        }

        // 1， 更新本地状态，上报开关状态，同步状态
        if ("album".equals(mModule)) {
            LogUtil2.info("LoginRunnable", "handleGallerySwitch");
            Context context = CloudApplication.appContext;
            String albumEnterId = RuntimeEnvironment.getRawEnterId();
            // isSwitchEnabled reads the stored preference on each call; the report and the gallery
            // notification each read it separately.
            CloudUtils.reportCommonSwitch(albumEnterId, "album", isSwitchEnabled());
            if (isSwitchEnabled()) {
                CloudSdkManager.getInstance()
                               .sendSyncSwitchStateToGallery(true, "");
            }
        }
        else if ("note".equals(mModule)) {
            LogUtil2.info("LoginRunnable", "handleNoteSwitch");
            boolean enable = isSwitchEnabled();
            CloudUtils.reportSwitchChange(CloudApplication.appContext,
                    "note", "LoginRunnable_handleNoteSwitch", enable);
            // The int state is set whatever enable is; only auto sync and the earlier report
            // follow enable.
            CloudUtils.setModuleSwitchStateWithInt(mContext, "note", 2, true);
            AppComponentImpl.getInstance().getSyncManager().setAutoSyncEnabled("note", enable, false);
            AppComponentImpl.getInstance().getAgentManager().updatePolicy();
        }
        else if ("switch_all".equals(mModule)) {
            LogUtil2.warning("LoginRunnable", "operateSwitchDirect mTargetKey== " + mTargetKey);
            SchedulerManager syncManager = AppComponentImpl.getInstance()
                                                           .getSyncManager();
            //开启间隔同步
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "timing_backup_enabled",
                    "LoginRunnable_openOneSwitch", true);
            syncManager.setTimingBackupEnabled(true, false);
            CloudUtils.reportSwitchChange(CloudApplication.appContext,
                    "switch_all", "LoginRunnable_operateSwitchDirect", true);
            CloudSdkManager.getInstance()
                           .openAllModuleSyncSwitchWithContext(CloudApplication.appContext, true, true, mTargetKey);
            CloudUtils.reportResourceClick("full_screen_turn_on", "guide");
            if (mContext instanceof Activity) {
                LogUtil2.info("LoginRunnable", "operateSwitchDirect  finish activity");
                ((Activity)mContext).finish();
            }
        }
        // Runs for every non-null module, including one that matched none of the branches above.
        // Half-screen mode opens the sync switches of all modules, and the guide toast is posted
        // through ThreadUtils.runOnMainThread. Otherwise only this module's switch is opened.
        if (mHalfScreenMode) {
            CloudSdkManager.getInstance()
                           .openAllModuleSyncSwitch(mModule);
            if (mShowGuide) {
                CloudUtils.reportResourceClick("half_screen_turn_on", "guide");
                CloudUtils.reportResourceClick("half_screen_check_other", "guide");
                ThreadUtils.runOnMainThread(new ShowToastRunnable(this, mContext));
            }
        }
        else {
            CloudSdkManager.getInstance()
                           .openOneModuleSyncSwitch(mContext, true, mModule);
            if (mShowGuide) {
                CloudUtils.reportResourceClick("half_screen_turn_on", "guide");
            }
        }

        // Finishing here covers every module; finishing an Activity that is already finishing has
        // no further effect.
        if (mContext instanceof Activity) {
            LogUtil2.info("LoginRunnable", "operateSwitchDirect  finish activity");
            ((Activity)mContext).finish();
        }
    }

    /**
     * 点击目标设置项
     */
    private void operatePreference(Context mContext) {
        LogUtil2.debug("LoginRunnable", "operatePreference");
        if (mTargetKey == null) {
            LogUtil2.error("LoginRunnable", "the preference key is null.");
            return;
        }
        Preference preference = ((BaseSupportPreferenceActivity)mContext)
                .findPreferenceByKey(mTargetKey);
        // The task silently does nothing when the activity has no preference with this key.
        if (preference == null) {
            return;
        }
        // Clicking a switch preference toggles it, so the click happens only when the stored guide
        // state is not 0; any other preference is always clicked.
        if (preference instanceof NearSwitchPreference
            || (preference instanceof SwitchPreference)) {
            if (isSwitchEnabled()) {
                clickPreference(preference);
            }
        }
        else {
            clickPreference(preference);
        }
    }
}
