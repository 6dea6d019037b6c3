/*
 * Settings page listing user agreement, privacy and help entries built from the
 * cloud_more_settings preference XML. initContent finds the entries by key, removes the user
 * agreement entry on isOppoExp builds and the feedback entry on Realme devices, and makes this
 * activity their click listener. onPreferenceClick then opens the account agreement or privacy
 * page, or the feedback screen, depending on the tapped key, ignoring fast repeat taps.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import android.os.Bundle;

import androidx.preference.Preference;

import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.customer.feedback.sdk.FeedbackHelper;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

public class CloudMoreActivity extends BaseSupportPreferenceActivity implements Preference.OnPreferenceClickListener {

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        // The fragment gets this activity, which supplies findPreferenceByKey and initContent for
        // the entries in this XML.
        return new BasePreferenceFragment(R.xml.cloud_more_settings, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only three keys act; any other key falls to the default branch, and the click is still
        // reported as handled.
        String key = preference.getKey();
        switch (key) {
            case "key_user_agreement":
                if (!CloudUtils.isFastClick()) {
                    // The agreement and privacy entries make the same call, differing only in the
                    // boolean flag: false for the agreement, true for privacy.
                    CloudUtils.postAccountTask(this, false, null);
                }
                break;
            case "key_my_privacy":
                if (!CloudUtils.isFastClick()) {
                    CloudUtils.postAccountTask(this, true, null);
                }
                break;
            case "key_more_help":
                if (!CloudUtils.isFastClick()) {
                    try {
                        // Errors opening the feedback screen are logged so they do not crash the
                        // settings page.
                        FeedbackHelper.openFeedback(this);
                    } catch (Exception e) {
                        LogHelper.logException(e, LogHelper.newMessage("onClickFeedBack error : "), "CloudMoreActivity");
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void initContent() {
        Preference userAgreementPref = findPreferenceByKey("key_user_agreement");
        Preference feedbackPref = findPreferenceByKey("key_more_help");
        Preference myPrivacyPref = findPreferenceByKey("key_my_privacy");
        if (RuntimeEnvironment.isOppoExp) {
            //隐藏用户协议
            NearPreferenceCategory cloudMoreCategory = findPreferenceByKey("key_more_category");
            // Entries are removed from the category, but they still get click listeners below, so
            // all three lookups must find their entries.
            cloudMoreCategory.removePreference(userAgreementPref);
        }
        String deviceBrand = CloudDeviceInfo.getBrand();
        LogUtil2.debug("CloudMoreActivity", "deviceBrand IS " + deviceBrand);
        // realme not set feedback entry;
        if (deviceBrand.equalsIgnoreCase("Realme")) {
            NearPreferenceCategory cloudMoreCategory = findPreferenceByKey("key_more_category");
            cloudMoreCategory.removePreference(feedbackPref);
        }
        userAgreementPref.setOnPreferenceClickListener(this);
        feedbackPref.setOnPreferenceClickListener(this);
        myPrivacyPref.setOnPreferenceClickListener(this);

        // Sets the feedback SDK's network-use agreement to true each time the content is built.
        FeedbackHelper.setNetworkUserAgree(true);
    }
}
