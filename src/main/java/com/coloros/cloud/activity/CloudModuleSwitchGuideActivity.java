/*
 * Shows a guide screen that asks the user to turn on cloud sync for the module named by the
 * launching intent's "module" extra, with a checkbox that widens the request to all modules.
 * onCreate reads that module, fills the title and checkbox text for it (closing on an unknown
 * module), and builds the license tip with clickable service and privacy spans. The enter button
 * checks permissions, then login, then opens the switches and closes the page; both close buttons
 * only close it. mChecked holds the checkbox choice: onCreate and setSwitchState set it, and
 * onClick reads it.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.cloudconfig.CloudConfig;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.widget.LinkTouchMethod;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearButton;
import com.heytap.nearx.uikit.widget.NearCheckBox;

public class CloudModuleSwitchGuideActivity extends Activity
        implements View.OnClickListener, CloudConfig.CloudCtrlListener {
    private TextView mTitleView;
    private NearButton mEnterBtn;
    private NearCheckBox mSwitchCheckBox;
    private TextView mTipView;
    private TextView mCloseBtn;
    /**
     * Current checkbox choice; onClick opens every module when it is true and only the entry
     * module when it is false.
     */
    boolean mChecked;
    /**
     * Module key from the intent's "module" extra; it stays null when there is no intent or
     * reading the extra fails, and that null falls into the unsupported-module branch of onCreate.
     */
    private String mEnterFrom;

    @Override
    public void finish() {
        super.finish();
        // Every close path, including the unsupported-module exit in onCreate, goes through here,
        // so the page always leaves with this exit animation.
        overridePendingTransition(R.anim.cloud_anim_nothing, R.anim.cloud_sync_finish_window_anim);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cloud_module_switch_enter_btn) {
            // Drops repeated taps so a double tap cannot start the permission and login flow
            // twice.
            if (CloudUtils.isFastClick()) {
                return;
            }
            LogUtil2.info("CloudSwitchGuideActivity", "onClick mEnterFrom = " + mEnterFrom);
            //mark license shown
            PersistPrefUtils.markLicenseShown(this);
            //check permission
            if (!RuntimePermissionAlert.hasRequiredPermissions(CloudApplication.appContext)) {
                // Collects missing permissions and then checks again; if any are still missing,
                // the page stays open and nothing is switched on.
                RuntimePermissionAlert.collectUngrantedPermissions(CloudApplication.appContext);
            }
            if (!RuntimePermissionAlert.hasRequiredPermissions(CloudApplication.appContext)) {
                LogUtil2.info("CloudSwitchGuideActivity", "turn on switch permission error");
                return;
            }
            // The CTA flag is written only after the permission check has passed.
            PersistPrefUtils.markCtaDialogShown(this);
            //check login
            if (PersistPrefUtils.isLicenseShown(this)) {
                // Tries an automatic login first, so the isLogin check below can pass without
                // showing the login screen.
                CloudUtils.autoLoginIfNeeded(this);
            }
            if (AccountUtils.isLogin(this)) {
                LogUtil2.info("CloudSwitchGuideActivity", "openSwitch mChecked = " + mChecked);
                //logined open switch
                if (mChecked) {
                    //If checked turn on all switch
                    CloudSdkManager.getInstance().openAllModuleSyncSwitch(mEnterFrom);
                    // With the box checked, both this click report and the turn-on report below
                    // are sent.
                    CloudUtils.reportResourceClick("half_screen_check_other", "guide");
                    //Show toast
                    ToastUtils.showToast(this, this.getString(R.string.cloud_tip_toast));
                } else {
                    //just turn on single switch
                    CloudSdkManager.getInstance().openOneModuleSyncSwitch(this, true, mEnterFrom);
                }
                CloudUtils.reportResourceClick("half_screen_turn_on", "guide");
            } else {
                //do Login
                AccountUtils.startLogin(this, new LoginRunnable(this, mEnterFrom, null, mChecked, true));
            }
            //close this page
            finish();
        } else if (view.getId() == R.id.cloud_switch_guide_btn_close
                || view.getId() == R.id.cloud_switch_guide_title_close_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            try {
                // Wrapped in try so a failure reading the extra is only logged and mEnterFrom
                // stays null.
                mEnterFrom = launchIntent.getStringExtra("module");
            } catch (Exception e) {
                LogHelper.logException(e, LogHelper.newMessage("initEnterData get extra from intent error:"), "CloudSwitchGuideActivity");
            }
        }

        setContentView(R.layout.cloud_activity_module_switch_guide);
        // Starts a background task that is handed this activity, so it runs alongside the view
        // setup below.
        ThreadUtils.runInBackground(new CloudModuleSwitchRunnable(this));

        mTitleView = findViewById(R.id.cloud_switch_guide_title);
        mCloseBtn = findViewById(R.id.cloud_switch_guide_btn_close);
        mCloseBtn.setOnClickListener(this);
        mEnterBtn = findViewById(R.id.cloud_module_switch_enter_btn);
        mEnterBtn.setOnClickListener(this);

        //Used for close this activity
        findViewById(R.id.cloud_switch_guide_title_close_btn).setOnClickListener(this);
        mSwitchCheckBox = findViewById(R.id.cloud_module_switch_guide_check_all_cb);
        // State 2 counts as checked; setSwitchState writes the same value when it turns the box
        // on.
        mChecked = mSwitchCheckBox.getState() == 2;
        mSwitchCheckBox.setOnStateChangeListener(new GuideCheckBoxListener(this));
        // Each supported module puts its own name in the title, and the checkbox text names the
        // other modules, or uses the exp text on exp builds; "note" is accepted only when
        // RuntimeEnvironment.isOppoExp is false.
        if ("album".equals(mEnterFrom)) {
            mTitleView.setText(getString(R.string.cloud_switch_guide_title,
                    getString(R.string.cloud_gallery_title)));
            if (CloudDeviceInfo.isExpVersion(this)) {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check_exp));
            } else {

                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check,
                        getString(R.string.cloud_contacts_title), getString(R.string.cloud_notes_title)));
            }
        } else if ("note".equals(mEnterFrom) && !RuntimeEnvironment.isOppoExp) {
            mTitleView.setText(getString(R.string.cloud_switch_guide_title,
                    getString(R.string.cloud_notes_title)));
            if (CloudDeviceInfo.isExpVersion(this)) {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check_exp));
            } else {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check,
                        getString(R.string.cloud_gallery_title), getString(R.string.cloud_contacts_title)));
            }
        } else if ("contact".equals(mEnterFrom)) {
            mTitleView.setText(getString(R.string.cloud_switch_guide_title,
                    getString(R.string.cloud_contacts_title)));
            if (CloudDeviceInfo.isExpVersion(this)) {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check_exp));
            } else {

                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check,
                        getString(R.string.cloud_gallery_title), getString(R.string.cloud_notes_title)));
            }
        } else if ("record".equals(mEnterFrom)) {
            mTitleView.setText(getString(R.string.cloud_switch_guide_title,
                    getString(R.string.cloud_record_title)));
            if (CloudDeviceInfo.isExpVersion(this)) {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check_exp));
            } else {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check,
                        getString(R.string.cloud_gallery_title), getString(R.string.cloud_contacts_title)));
            }
        } else if ("bookmark".equals(mEnterFrom) || "news".equals(mEnterFrom)) {
            mTitleView.setText(getString(R.string.cloud_switch_guide_title,
                    getString(R.string.cloud_data_bookmark)));
            if (CloudDeviceInfo.isExpVersion(this)) {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check_exp));
            } else {
                mSwitchCheckBox.setText(getString(R.string.cloud_switch_guide_check, getString(R.string.cloud_gallery_title), getString(R.string.cloud_contacts_title)));
            }
        } else {
            LogUtil2.error("CloudSwitchGuideActivity", "initView not support module = " + mEnterFrom);
            // finish only asks for the page to close, so onCreate still goes on to build the
            // license tip below.
            finish();
        }
        //link:点击字符串时，对字符串设置样式
        int cursor_on = 0;
        int cursor_off = 0;
        mTipView = findViewById(R.id.cloud_module_switch_attention);
        String namePrivacy = getString(R.string.cloud_guide_policies_privacy);
        String nameService = getString(R.string.cloud_guide_policies_service);
        String mLicenseTip = getString(R.string.cloud_guide_license_tip, namePrivacy, nameService);
        if (CloudDeviceInfo.isExpVersion(this)) {
            // On exp builds the tip names only the service link, so the privacy span is skipped
            // further down.
            mLicenseTip = getString(R.string.cloud_guide_license_tip_exp, nameService);
        }
        int tipsColor = ContextCompat.getColor(this, R.color.cloud_advice_tips_color);
        int backColor = ContextCompat.getColor(this, R.color.breeno_character_highlight0);

        TextView mTipsView = mTipView;
        SpannableString spannableString = new SpannableString(mLicenseTip);

        try {
            // Each cursor ends at the end of its name: for example, if the service name is 8
            // characters long and starts at index 20, cursor_on becomes 28 and its span covers 20
            // to 28.
            cursor_off = mLicenseTip.indexOf(namePrivacy);
            cursor_off = cursor_off + namePrivacy.length();
            cursor_on = mLicenseTip.indexOf(nameService);
            cursor_on = cursor_on + nameService.length();
        } catch (Exception e) {
            LogUtil2.error("CloudSwitchGuideActivity", e.getMessage());
        }

        ModuleSwitchOffClick privacyTip = new ModuleSwitchOffClick(this, tipsColor, backColor);
        ModuleSwitchOnClick serviceTip = new ModuleSwitchOnClick(this, tipsColor, backColor);

        try {
            if (!CloudDeviceInfo.isExpVersion(this)) {
                // If a name is not found, indexOf gives -1, the span start becomes -1 and setSpan
                // throws; that case is caught below, so the tip is shown without that link.
                spannableString.setSpan(privacyTip, cursor_off - namePrivacy.length(), cursor_off, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableString.setSpan(serviceTip, cursor_on - nameService.length(), cursor_on, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            LogUtil2.error("CloudSwitchGuideActivity", "license no mark to highlight error:" + e.getMessage());
        }
        //设置透明高亮色
        mTipsView.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        mTipsView.setText(spannableString);
        //需要设置这个，Span的点击事件才生效
        mTipsView.setMovementMethod(new LinkTouchMethod());

        // Lets the layout run behind a transparent status bar instead of the translucent system
        // one.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the CloudConfig cloud-control state this listener took part in.
        CloudConfig.getInstance().destroyCloudControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CloudUtils.reportPageEntry("half_screen_guide", "guide");
    }


    @Override
    public void setSwitchState(boolean checkState) {
        LogUtil2.info("CloudSwitchGuideActivity", "setSwitchState checkState = " + checkState);
        mChecked = checkState;
        if (checkState) {
            InnerCheckBox.getSelectAllState();
            mSwitchCheckBox.setState(2);
        } else {
            mSwitchCheckBox.setState(InnerCheckBox.getUncheckedState());
        }
    }

    @Override
    public void setShowTemplatureTip(boolean show, long version, long lcr) {

    }
}
