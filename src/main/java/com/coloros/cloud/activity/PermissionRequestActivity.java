/*
 * Activity that shows the runtime permission dialog as soon as it is created and forwards
 * permission results to that dialog's helper. Its static handleLogin reads module, preference key
 * and half-switch-guide flags from the launch intent. When the intent asks for login after the
 * grant, it starts a login runnable.
 */
package com.coloros.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.ThreadUtils;

public class PermissionRequestActivity extends Activity {
    private RuntimePermissionAlert permissionAlert;

    // Runs the login task when the launch intent asks for a login after the permissions are granted
    static void handleLogin(PermissionRequestActivity activity) {
        Intent intent = activity.getIntent();
        // Calling equals on the constant means a missing extra simply fails the check instead of
        // throwing.
        if ("operation_login_after_granted".equals(intent.getStringExtra("operation_after_granted"))) {
            String module = intent.getStringExtra("module");
            String preferenceKey = intent.getStringExtra("extra_preference_key");
            // A missing flag defaults to false.
            boolean fromHalfSwitchGuide = intent.getBooleanExtra("extra_from_half_switch_guide", false);
            LogUtil2.info("PermissionRequestActivity", "handleLogin fromHalfSwitchGuide = " + fromHalfSwitchGuide);
            // When already logged in, the login runnable runs at once on a background thread.
            // Otherwise it is handed to startLogin to run after the login flow.
            if (AccountUtils.isLogin(activity)) {
                ThreadUtils.runInBackground(new LoginRunnable(activity, module, preferenceKey, false,
                        fromHalfSwitchGuide));
            } else {
                AccountUtils.startLogin(activity,
                        new LoginRunnable(activity, module, preferenceKey, false, fromHalfSwitchGuide));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the alert exists before any permission result can arrive.
        permissionAlert = new RuntimePermissionAlert(this, new PermissionGrantedCallback(this));
        permissionAlert.showPermissionDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All request codes go to the alert, which decides whether a result is its own.
        permissionAlert.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
