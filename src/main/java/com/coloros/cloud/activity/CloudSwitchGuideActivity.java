/*
 * Shows a full-screen guide that asks the user to turn on cloud sync, with a description in which
 * the license names become tappable links. onCreate builds the layout and the linked text, then
 * opens a runtime permission prompt whose results come back through onRequestPermissionsResult.
 * The single button either turns on timing backup and every module sync switch for a logged-in
 * account and closes the guide, or starts login carrying the "switch_all" request. When
 * CloudDeviceInfo.isExpVersion is true, the first license link is dropped and one section of the
 * layout is hidden.
 */
package com.coloros.cloud.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.DisplayUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.widget.LinkTouchMethod;
import text.LogHelper;

import java.util.Locale;

public class CloudSwitchGuideActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CloudSwitchGuideActivity";

    private TextView mDescriptionView;
    private LinearLayout mContentLayout;
    private LinearLayout mChinaLayout;
    private RelativeLayout mRelativeLayout;
    /**
     * Tapping this text closes the guide through CloudSwitchGuideCloseListener.
     */
    private TextView mClearView;

    /**
     * Created at the end of onCreate; onRequestPermissionsResult forwards results to it and skips
     * forwarding while it is still null.
     */
    private RuntimePermissionAlert mCheckUtil;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_pop_guide);

        // The status bar is made transparent with dark icons, and the window draws the system bar
        // background itself; the light status bar flag is OR-ed into the current visibility so the
        // flags already set stay in place.
        CloudUtils.setTransparentStatusBar(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = getWindow().getDecorView();
        int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);

        findViewById(R.id.btn_open_all).setOnClickListener(this);
        mDescriptionView = findViewById(R.id.tv_switch_description);
        mRelativeLayout = findViewById(R.id.rl_cloud_guide);
        mChinaLayout = findViewById(R.id.ll_china_manufacture);
        mContentLayout = findViewById(R.id.ll_content_layout);
        mClearView = findViewById(R.id.tv_license_not_show);
        mClearView.setOnClickListener(new CloudSwitchGuideCloseListener(this));
        // Copies the current layout params into RelativeLayout params and pushes the content below
        // the transparent status bar plus 60 pixels; for example, a 72 px status bar gives a top
        // margin of 132.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContentLayout
                    .getLayoutParams());
        layoutParams.setMargins(0, DisplayUtils.getStatusBarHeight(this) + 60, 0, 0);
        mContentLayout.setLayoutParams(layoutParams);
        // The China section is shown only when the first configured locale equals simplified
        // Chinese exactly (language zh, country CN); other Chinese variants hide it.
        boolean isChina = Locale.SIMPLIFIED_CHINESE.equals(getResources().getConfiguration().getLocales().get(0));
        if (isChina) {
            mChinaLayout.setVisibility(View.VISIBLE);
        } else {
            mChinaLayout.setVisibility(View.GONE);
        }

        String licenses = getString(R.string.license_name);
        String backupLicense = getString(R.string.backup_license);
        String switchStr = getString(R.string.switch_description_option_one,
                licenses, backupLicense);
        // These builds use a template that holds only the backup license, and licenses is emptied
        // so the first link has no text to cover.
        if (CloudDeviceInfo.isExpVersion(this)) {
            mRelativeLayout.setVisibility(View.GONE);
            switchStr = getString(R.string.switch_description_vivadroid_new, backupLicense);
            licenses = "";
        }

        int linkColor = ContextCompat.getColor(this, R.color.guide_link_color);
        int linkSecondaryColor = ContextCompat.getColor(this, R.color.guide_link_secondary_color);
        CloudSwitchGuideCallback callback = new CloudSwitchGuideCallback(this);
        SpannableString spannable = new SpannableString(switchStr);
        // Locate both license names inside the description; a failed lookup leaves its range at 0
        int licenseStart = 0;
        int licenseEnd = 0;
        int backupStart = 0;
        int backupEnd = 0;
        try {
            // indexOf returns -1 when a name is absent, which gives a range from -1 to length
            // minus one, and setSpan below then throws IndexOutOfBoundsException. An empty
            // licenses string matches at 0, giving the range 0 to 0.
            licenseStart = switchStr.indexOf(licenses);
            licenseEnd = licenses.length() + licenseStart;
            backupStart = switchStr.indexOf(backupLicense);
            backupEnd = backupLicense.length() + backupStart;
        } catch (Exception e) {
            LogUtil2.error(TAG, e.getMessage());
        }
        // Both spans share one callback and the same pair of colors; a different span type is used
        // for each license.
        CloudSwitchGuideClickItem licenseSpan = new CloudSwitchGuideClickItem(linkColor, linkSecondaryColor, callback);
        SwitchGuideClickListener backupSpan = new SwitchGuideClickListener(linkColor, linkSecondaryColor, callback);
        try {
            // If the first setSpan throws, the second one is never reached, so the text is shown
            // without either link.
            spannable.setSpan(licenseSpan, licenseStart, licenseEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(backupSpan, backupStart, backupEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            LogUtil2.error(TAG,
                    LogHelper.builder("license no mark to highlight error:").append(e.getMessage()).toString());
        }
        // A transparent highlight stops a tapped link from painting a colored background, and the
        // movement method set below handles touches on the spans.
        mDescriptionView.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        mDescriptionView.setText(spannable);
        mDescriptionView.setMovementMethod(new LinkTouchMethod());
        LogUtil2.d(TAG, "checkRuntimePermission start");
        mCheckUtil = new RuntimePermissionAlert(this, new CloudSwitchGuidePermissionCallback(this));
        // The prompt starts only after every view is in place; its outcome goes to
        // CloudSwitchGuidePermissionCallback.
        mCheckUtil.showPermissionDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (mCheckUtil != null) {
            mCheckUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page entry every time the guide returns to the foreground, not just on
        // creation.
        CloudUtils.reportPageEntry("full_screen_guide", "guide");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_all:
                // The license is marked as shown before the fast-click check, so a tap that is
                // ignored still records it.
                PersistPrefUtils.markLicenseShown(this);
                if (CloudUtils.isFastClick()) {
                    return;
                }
                LogHelper.logAppended(LogHelper.builder("onClick mEnterFrom = "), mEnterFrom, TAG);
                // When logged in, this enables timing backup, opens every module sync switch and
                // closes the guide. Otherwise login starts with a LoginRunnable that carries
                // "switch_all" and mEnterFrom, and the guide stays open.
                if (AccountUtils.isLogin(mContext)) {
                    SchedulerManager schedulerManager = AppComponentImpl.getInstance().getSyncManager();
                    CloudUtils.reportSwitchChange(mContext, "timing_backup_enabled",
                            "CloudSwitchGuideActivity_openOneSwitch", true);
                    schedulerManager.setTimingBackupEnabled(true, false);
                    CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "CloudSwitchGuideActivity_onClick", true);
                    CloudSdkManager.getInstance().openAllModuleSyncSwitchWithContext(mContext, true, true, mEnterFrom);
                    CloudUtils.reportResourceClick("full_screen_turn_on", "guide");
                    finish();
                } else {
                    AccountUtils.startLogin(mContext, new LoginRunnable(this, "switch_all", mEnterFrom));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Declares no methods.
     */
    public interface GuideCallback {

    }
}
