/*
 * Base for activities that host a toolbar. A ToolbarHelper is created before the base onCreate,
 * sets up the action bar after it, handles menu items and reapplies navigation styling on every
 * content change. The activity also records in mEnterFrom which caller opened it, taken from the
 * intent action or from an extra.
 */
package com.coloros.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.ui.ToolbarHelper;
import com.coloros.cloud.ui.ToolbarHost;
import com.coloros.cloud.web.BaseCommonActivity;

import text.LogHelper;

public abstract class BaseActivity extends BaseCommonActivity implements ToolbarHost {
    private static final String TAG = "BaseActivity";

    protected Context mContext;
    private ToolbarHelper mThemeHelper = null;
    protected String mEnterFrom;

    @Override
    public void onContentChanged() {
        onSupportContentChanged();
        mThemeHelper.applyColorOsNavigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so that onContentChanged, which uses it, finds it non-null
        // if the base setup sets a content view.
        mThemeHelper = new ToolbarHelper(this);
        super.onCreate(savedInstanceState);
        mThemeHelper.setupActionBar(getDelegate());
        initEnterData();
        CloudApplication.doNothing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mThemeHelper.handleMenuItem(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getStatusBarMode() {
        return 1;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean shouldTrimTitle() {
        return true;
    }

    @Override
    public boolean shouldShowResourceName() {
        return true;
    }

    /**
     * A non-empty action maps to a fixed caller id, and unknown actions fall back to the same id
     * as CLOUD_MAIN. An empty action uses the "enter_from" extra, and a null intent leaves
     * mEnterFrom null.
     */
    private void initEnterData() {
        mContext = getThisActivity();
        final Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // contains() matches any substring of the MAIN action string, for example "MAIN"
                // as well as the full action.
                if ("android.intent.action.MAIN".contains(action)) {
                    mEnterFrom = "com.oppo.usercenter";
                } else if ("com.coloros.intent.action.CLOUD_MAIN".equals(action)) {
                    mEnterFrom = "com.android.settings";
                } else if ("com.coloros.cloud.action.NOTE_SETTING".equals(action)) {
                    mEnterFrom = "com.nearme.note";
                } else {
                    mEnterFrom = "com.android.settings";
                }
            } else {
                mEnterFrom = intent.getStringExtra("enter_from");
            }
        }
        LogHelper.logInfoAppend(LogHelper.newMessage("initEnterData() mEnterFrom = "), mEnterFrom, TAG);
    }

}
