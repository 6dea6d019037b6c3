/*
 * Shows the cloud disk settings screen by placing one SettingFragment in the fl_cloud_disk_home
 * container. A fresh start creates the fragment. After recreation the reference is read back from
 * the saved-state Bundle under FRAGMENTS_KEY, which both onSaveInstanceState overloads write.
 */
package com.nearme.clouddisk.activity;

import com.coloros.cloud.R;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.nearme.clouddisk.fragment.SettingFragment;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;

public class CloudDiskSettingActivity extends CloudBaseActivity
{

    /**
     * Bundle key shared by putFragment on save and getFragment on restore; both must use the same
     * value.
     */
    private final String FRAGMENTS_KEY = "set";

    private SettingFragment mSettingFragment;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_cloud_disk_setting_layout;
    }

    @Override
    protected void onActivityCreate()
    {

    }

    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment into the container itself, so
        // only the field is re-linked; replace on a fresh start leaves exactly one fragment there.
        if (savedInstanceState == null)
        {
            mSettingFragment = new SettingFragment();
            fragmentManager.beginTransaction()
                .replace(R.id.fl_cloud_disk_home, mSettingFragment).commit();
        } else
        {
            mSettingFragment = (SettingFragment) fragmentManager
                .getFragment(savedInstanceState, FRAGMENTS_KEY);
        }

        setTitle(getString(R.string.cloud_title_settings));
    }

    @Override
    protected void initSupport6Style()
    {
        super.initSupport6Style();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
        // 保存已初始化的Fragment
        if (mSettingFragment != null)
        {
            // Android calls this persistable overload only for activities that persist across
            // reboots; it stores the fragment under the same key for that path.
            getSupportFragmentManager().putFragment(outState, FRAGMENTS_KEY, mSettingFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // mSettingFragment is null when the restore found no fragment under the key, and
        // putFragment is skipped then.
        if (mSettingFragment != null)
        {
            getSupportFragmentManager().putFragment(outState, FRAGMENTS_KEY, mSettingFragment);
        }
    }
}
