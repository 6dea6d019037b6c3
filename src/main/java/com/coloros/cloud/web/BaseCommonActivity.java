/*
 * Base activity for the web screens. It owns one lazily built loading dialog, sets up the window,
 * status bar and action bar in onCreate, and then calls the initViews hook. onCreate reads
 * isModalPage, useTransparentStatusBar and statusBarColor, so a subclass must have set them by
 * then. The modal branch uses a modal theme, a transparent full-screen window and the modal menu.
 * The other branch styles the status bar and shows an up arrow. onDestroy drops queued handler
 * messages and hides the dialog.
 */
package com.coloros.cloud.web;

import text.LogHelper;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.WeakHandler;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

public abstract class BaseCommonActivity extends AppCompatActivity {

    /**
     * Created on the first showLoadingDialog call and reused after that; onDestroy hides it.
     */
    protected com.heytap.nearx.uikit.widget.dialog.NearRotatingSpinnerDialog loadingDialog;
    /**
     * Chooses between the modal and normal window setup in onCreate, and whether
     * onCreateOptionsMenu inflates the modal menu.
     */
    protected boolean isModalPage;
    /**
     * getHandler returns this handler, and onDestroy clears its pending callbacks and messages.
     */
    public final WeakHandler<BaseCommonActivity> handler = new ActivityHandler(this, this);

    protected boolean useTransparentStatusBar = false;

    /**
     * A color resource id, not a color value. Only values above zero are used; zero or less falls
     * back to white.
     */
    protected int statusBarColor = 0;

    /**
     * Empty by default; subclasses override it to receive messages.
     */
    protected void handleMessage(Message msg){

    }

    /**
     * Runs at the end of onCreate, after the window and action bar have been set up.
     */
    protected void initViews(){}

    /**
     * If no activity matches the intent, the error is only logged and the call does nothing.
     */
    public void startActivityForResultSafely(Intent intent, int requestcode) {
        try {
            super.startActivityForResult(intent, requestcode);
        } catch (ActivityNotFoundException e) {
            LogUtil2.error(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Does nothing once the activity is finishing. A cancel listener is only attached for
     * cancelable calls, so a non-cancelable call keeps any earlier listener. A msgId of zero or
     * less falls back to the default text; for example, showLoadingDialog(false, 0) shows a
     * non-cancelable dialog titled enter_load.
     */
    public void showLoadingDialog(boolean cancelable, int msgId) {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new ColorRotatingSpinnerDialog(getThisActivity());
            }
            loadingDialog.setCancelable(cancelable);

            if (cancelable) {
                loadingDialog.setOnCancelListener(new ActivityCancelListener(this));
            }
            if (msgId > 0) {
                loadingDialog.setTitle(msgId);
            } else {
                loadingDialog.setTitle(R.string.enter_load);
            }
            // If the dialog is already visible, repeated calls only update its title and
            // cancelable flag.
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    public void showDefaultLoadingDialog(boolean cancelable) {
        showLoadingDialog(cancelable, R.string.enter_load);
    }

    /**
     * Only state 1 hides the dialog; every other value is ignored.
     */
    public void handleLoadingDialogState(int state) {
        if (state == 1) {
            hideLoadingDialog();
        }
    }

    public void showToast(int resid) {
        Toast.makeText(this, this.getString(resid), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void finish() {
        super.finish();
        LogHelper.logFlag(LogHelper.newBuilder("mIsModalPage: "), isModalPage, "BaseCommonActivity");
        // The custom close animation is applied only below Android P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            overridePendingTransition(R.anim.web_close_enter, R.anim.web_close_exit);
        }
    }

    public BaseCommonActivity getThisActivity() {
        return this;
    }

    protected Handler getHandler() {
        return handler;
    }

    public void hideLoadingDialog() {
        // Exceptions thrown by dismiss are swallowed, so hiding never propagates an error to the
        // caller.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isModalPage) {
            setTheme(R.style.CloudWebModalTheme);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            CloudUtils.setTransparentStatusBar(this);
            CloudUtils.setFullScreenFlags(getWindow());
        } else {
            if(useTransparentStatusBar){
                CloudUtils.setTransparentStatusBar(this);
            }else{

                int color = statusBarColor;
                try {
                    Window window = getWindow();
                    // A value of 1 in the resource selects full-screen flags. Otherwise the window
                    // draws its own bar background and the light-status-bar flag is cleared, which
                    // gives light icons.
                    if (getResources().getInteger(R.integer.status_bar_dark_icons) == 1) {
                        CloudUtils.setFullScreenFlags(window);
                    } else {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.getDecorView().
                                setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() &
                                        ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }

                    // For example, a statusBarColor of 0 gives a white bar.
                    if(color > 0){
                        window.setStatusBarColor(getResources().getColor(color));
                    }else{
                        window.setStatusBarColor(getResources().getColor(R.color.color_white));
                    }

                } catch (Exception e) {
                }
            }
            // The back arrow and title are only set in the non-modal branch; modal pages rely on
            // the inflated menu instead.
            androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setTitle(getTitle());
            }
        }

        initViews();

        CloudApplication.doNothing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the platform home id and the app's own home id close the screen.
        if (id == android.R.id.home || id == R.id.home) {
            finish();
            return true;
        }
        return false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isModalPage) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_web_modal_page, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Queued messages are removed before teardown so they cannot run against a destroyed
        // activity.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }

        hideLoadingDialog();
        super.onDestroy();
    }

}
