/*
 * Developer settings screen with a logging switch and keep, upload and clear log actions, all
 * driven by the DeveloperManager singleton. initContent looks up the preferences and registers
 * this activity as their listener. It also registers a DeveloperStatusListener on the manager and
 * renders the current status. Toggling the switch disables the log actions and hands a
 * LoggingToggleTask to ThreadUtils.runOnMainThread, and each status change the manager reports
 * comes back through updatePreferenceStates. Upload and keep share one dialog, told apart by the
 * static DeveloperManager.enableUpload flag, and its title carries the formatted log size.
 */
package com.coloros.cloud.developer;

import com.coloros.cloud.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.coloros.cloud.activity.BaseSupportPreferenceActivity;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;

public class DeveloperActivity extends BaseSupportPreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "DeveloperActivity";
    /**
     * Divisor for each unit step in getUploadMessage.
     */
    private static final float ONE_KB = 1024.0f;
    /**
     * A size above 900 in one unit moves to the next unit, so 950 bytes is shown as 0.93K (950 /
     * 1024 = 0.928) rather than 950B.
     */
    private static final float NINETY_PERCENT = 900.0f;
    private static final String BYTE = "B";
    private static final String KILO_BYTE = "K";
    private static final String MEGA_BYTE = "M";
    private static final String GIGA_BYTE = "G";
    private static final String TERA_BYTE = "T";
    private static final String PETA_BYTE = "P";
    /**
     * Always two decimals; getUploadMessage trims trailing zeros afterwards.
     */
    private static final String PRE_FRACTION = "%.2f";
    private static final String POST_FRACTION = "%s%s";

    private PreferenceScreen preferenceScreen;
    private CloudSwitchPreference loggingSwitch;
    private Dialog uploadDialog;
    /**
     * Package-private so DeveloperStatusListener, LoggingToggleTask and UploadConfirmListener can
     * reach it; stays null until initContent runs.
     */
    DeveloperManager manager;
    private FunctionPreference keepLogPreference;
    private FunctionPreference clearLogPreference;
    /**
     * May be missing from the preference XML, so every use is null-checked, unlike the keep and
     * clear preferences.
     */
    private FunctionPreference developerUpload;

    /**
     * Created with the activity but only attached to the manager in initContent.
     */
    private final DeveloperManager.StatusListener managerListener = new DeveloperStatusListener(this);

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        return new BasePreferenceFragment(R.xml.developer_preferences, this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String preKey = preference.getKey();
        // Gives true only for the text "true" in any case, and false for any other value.
        final Boolean checked = Boolean.valueOf(newValue.toString());
        LogUtil2.debug(TAG, "onPreferenceChange checked " + checked);
        // While logging is switched on, the keep, clear and upload actions are disabled; switching
        // off enables them again until the next status change reapplies the rules.
        if (preKey.equals("logging_on_off")) {
            clearLogPreference.setEnabled(!checked);
            if (developerUpload != null) {
                developerUpload.setEnabled(!checked);
            }
            keepLogPreference.setEnabled(!checked);
            ThreadUtils.runOnMainThread(new LoggingToggleTask(this, checked));
        }
        // Returning true lets the switch keep its new value; updatePreferenceStates may overwrite
        // it once the manager reports a status.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LogUtil2.debug(TAG, "onPreferenceClick checked " + preference.getKey());

        if (preference.getKey().equals("developer_upload_log")) {
            // enableUpload must be set before showUploadDialog, because the dialog text, the
            // toasts and DeveloperStatusListener all read it to pick between upload and keep
            // wording.
            DeveloperManager.enableUpload = true;
            showUploadDialog();
        } else if (preference.getKey().equals("clear_log")) {
            if (manager != null) {
                // The result arrives later as a RESET to INITED change through
                // DeveloperStatusListener, which shows the clean toast.
                manager.reset();
            }
        } else if (preference.getKey().equals("developer_keep_log")) {
            DeveloperManager.enableUpload = false;
            showUploadDialog();
        }
        return true;
    }

    @Override
    public void initContent() {
        preferenceScreen = getPreferenceScreen();
        loggingSwitch = (CloudSwitchPreference) preferenceScreen
                .findPreference("logging_on_off");
        keepLogPreference = (FunctionPreference) preferenceScreen
                .findPreference("developer_keep_log");
        clearLogPreference = (FunctionPreference) preferenceScreen
                .findPreference("clear_log");
        developerUpload = (FunctionPreference) preferenceScreen
                .findPreference("developer_upload_log");

        loggingSwitch.setOnPreferenceChangeListener(this);
        if (developerUpload != null) {
            developerUpload.setOnPreferenceClickListener(this);
        }
        keepLogPreference.setOnPreferenceClickListener(this);
        clearLogPreference.setOnPreferenceClickListener(this);

        // Uses the application context, so the singleton does not hold this activity.
        manager = DeveloperManager.getInstance(getApplicationContext());
        // Starts unchecked; updatePreferenceStates just below sets the real value from the
        // manager's status.
        loggingSwitch.setChecked(false);
        manager.setListener(managerListener);
        updatePreferenceStates(manager.getStatus());
        // Opening the screen during an upload shows which kind is running, chosen by the static
        // enableUpload flag.
        if (manager.getStatus() == DeveloperManager.STATUS_UPLOADING) {
            CloudUtils2.showShortToastById(getHostContext(),
                    DeveloperManager.enableUpload ? R.string.developer_toast_push_running : R.string.developer_toast_keep_running);
        }
    }

    /**
     * Maps a manager status to widget states, starting from switch enabled and unchecked with
     * every action disabled. For example, STATUS_LOGGED leaves the switch enabled and unchecked,
     * enables upload and keep, and enables clear only if log files exist. An unlisted status keeps
     * the defaults, and nothing happens before initContent has set manager.
     */
    final void updatePreferenceStates(int newStatus) {
        if (manager == null) {
            return;
        }
        boolean loggingEnabled = true;
        boolean loggingChecked = false;
        boolean loggingUsed = false;
        boolean partialEnabled = false;
        switch (newStatus) {
            case DeveloperManager.STATUS_INITED: {
                partialEnabled = manager.hasLogFiles();
            }
            break;
            case DeveloperManager.STATUS_LOGGING: {
                loggingChecked = true;
            }
            break;
            // Busy states lock the switch and leave every action disabled.
            case DeveloperManager.STATUS_PREPARE:
            case DeveloperManager.STATUS_UPLOADING:
            case DeveloperManager.STATUS_RESET: {
                loggingEnabled = false;
            }
            break;
            case DeveloperManager.STATUS_LOGGED: {
                partialEnabled = manager.hasLogFiles();
                loggingUsed = true;
            }
            break;
            // After an error, upload and keep are offered only if the manager still allows
            // pushing.
            case DeveloperManager.STATUS_ERROR: {
                loggingUsed = manager.canPushLogging();
                partialEnabled = manager.hasLogFiles();
            }
            break;
        }
        if (loggingSwitch != null) {
            loggingSwitch.setEnabled(loggingEnabled);
            loggingSwitch.setChecked(loggingChecked);
        }
        if (developerUpload != null) {
            developerUpload.setEnabled(loggingUsed);
        }
        if (keepLogPreference != null) {
            keepLogPreference.setEnabled(loggingUsed);
        }
        if (clearLogPreference != null) {
            clearLogPreference.setEnabled(partialEnabled);
        }
    }

    /**
     * Shows nothing unless canPushLogging is true. The dialog is built once and reused, and its
     * title is recomputed on every show because the log size and enableUpload can differ between
     * taps.
     */
    private void showUploadDialog() {
        if (manager == null) {
            return;
        }
        if (manager.canPushLogging()) {
            if (uploadDialog == null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getUploadMessage(this, true));
                // The positive button runs UploadConfirmListener, which rechecks the manager
                // before uploading; the negative button runs CancelClickListener, whose onClick is
                // empty.
                builder.setPositiveButton(android.R.string.ok, new UploadConfirmListener(this));
                builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
                uploadDialog = builder.create();
            }
            uploadDialog.setTitle(getUploadMessage(this, true));
            uploadDialog.show();
        }
    }

    /**
     * Formats the log size and inserts it into the hint string. For 5,000,000 bytes, two divisions
     * give 4.768, which prints as 4.77M.
     */
    private String getUploadMessage(Context context, boolean shouldIncludeExternalFiles) {
        final long logFileSize = (manager.getLogSize(shouldIncludeExternalFiles));
        LogUtil2.debug(TAG, " getUploadMessage logFileSize " + logFileSize +
                " shouldIncludeExternalFiles " + shouldIncludeExternalFiles);
        float size = logFileSize;
        String unit = BYTE;
        // Each step divides by 1024 while the value is above 900, up to P; anything larger still
        // stays in P.
        if (size > NINETY_PERCENT) {
            size /= ONE_KB;
            unit = KILO_BYTE;
        }
        if (size > NINETY_PERCENT) {
            size /= ONE_KB;
            unit = MEGA_BYTE;
        }
        if (size > NINETY_PERCENT) {
            size /= ONE_KB;
            unit = GIGA_BYTE;
        }
        if (size > NINETY_PERCENT) {
            size /= ONE_KB;
            unit = TERA_BYTE;
        }
        if (size > NINETY_PERCENT) {
            size /= ONE_KB;
            unit = PETA_BYTE;
        }
        String sizeString;
        // Every branch uses %.2f with Locale.ROOT, so the decimal separator is always '.', which
        // both the trimming below and the digit scan rely on.
        if (size < 1.0f) {
            sizeString = String.format(Locale.ROOT, PRE_FRACTION, size);
        } else if (size < 10.0f) {
            sizeString = String.format(Locale.ROOT, PRE_FRACTION, size);
        } else if (size < 100.0f) {
            sizeString = String.format(Locale.ROOT, PRE_FRACTION, size);
        } else {
            sizeString = String.format(Locale.ROOT, PRE_FRACTION, size);
        }
        // Trims trailing zeros: "4.50" becomes "4.5", and 0 bytes gives "0.00", then "0.", then
        // "0", so the result is "0B".
        if (!TextUtils.isEmpty(sizeString) && sizeString.contains(".")
                && sizeString.endsWith("0")) {
            sizeString = sizeString.replaceAll("0+$", "");
            // 如果字符串已经去成 "10." 则需要再去一次
            if (sizeString.endsWith(".")) {
                sizeString = sizeString.substring(0, sizeString.indexOf("."));
            }
        }
        // Joins number and unit without a space, for example "4.77M".
        final String sizeText = String.format(POST_FRACTION, sizeString, unit);
        // enableUpload picks the upload or keep hint, with sizeText as its format argument.
        String message = context.getResources().getString(
                DeveloperManager.enableUpload ? R.string.developer_upload_hint_message : R.string.developer_keep_hint_message, sizeText);

        // Locate the size digits in the message so they can be colored
        int[] sizeRange = {-1, -1};
        // A null message gives length 0, so the scans below find no digit.
        final int messageLength = message != null ? message.length() : 0;
        for (int i = 0; i < messageLength; i++) {
            final char ch = message.charAt(i);
            if (Character.isDigit(ch)) {
                sizeRange[0] = i;
                break;
            }
        }
        // sizeRange[0] is the first digit and sizeRange[1] is the exclusive end of the following run of
        // digits and dots. Both stay -1 when the message has no digit. A digit earlier in the
        // message than the size would take the colour instead.
        int end;
        if (sizeRange[0] >= 0 && sizeRange[0] < messageLength) {
            end = sizeRange[0];
            while (end < messageLength) {
                final char ch = message.charAt(end);
                if (Character.isDigit(ch) || ch == '.') {
                    end++;
                } else {
                    break;
                }
            }
            sizeRange[1] = end;
        }
        final SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // Colours the size only when a digit run was found.
        if ((sizeRange[0] != -1) && (sizeRange[1] != -1)) {
            builder.setSpan(new ForegroundColorSpan(0xff52ade7),
                    sizeRange[0], sizeRange[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        LogUtil2.debug(TAG, " getUploadMessage msg " + builder.toString() + " message =" + message);
        return builder.toString();
    }
}
