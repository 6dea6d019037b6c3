/*
 * Hosts the cloud disk's main list screen as a single CloudDiskListFragment inside the
 * fl_cloud_disk_home container. On creation it refreshes the settings config. When the launching
 * intent names a source package, it records that package as the statistics entry id. The fragment
 * is created on a fresh start and recovered from the fragment manager after recreation. Both the
 * system back key and the toolbar home button ask the fragment first whether to leave.
 */
package com.nearme.clouddisk.activity;

import com.coloros.cloud.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.cover.enterid.EnterIdUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.fragment.CloudDiskListFragment;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.util.CloudDiskUtil;

import java.util.List;

public class CloudDiskHomeActivity extends CloudBaseActivity
{
    public static final String KEY_FROM_PACKAGE = "from_package";

    private static final String TAG = CloudDiskHomeActivity.class.getSimpleName();

    private CloudDiskListFragment mCloudDiskListFragment;

    @Override
    protected void onActivityCreate()
    {
        CloudDiskSettingManager.getInstance().updateConfigIfNeed();
        LogUtil2.debug(TAG, "app version = " + CloudDiskUtil.getPackageName(this));
        setPaddingTop((FrameLayout) findViewById(R.id.fl_cloud_disk_home));
    }

    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState)
    {
        String fromPackage = null;
        // getStringExtra can throw when the intent's extras cannot be unparceled; any exception
        // just leaves fromPackage null, so startup continues without an entry id.
        try
        {
           fromPackage = getIntent().getStringExtra(KEY_FROM_PACKAGE);
        }catch (Exception ex) {
            // do nothing.
        }
        if (!TextUtils.isEmpty(fromPackage))
        {
            RuntimeEnvironment.updateStatisticsEnterId(EnterIdUtils.toEnterId(fromPackage));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager re-adds the old fragment itself, so adding a new
        // one here as well would stack a second list over it.
        if (savedInstanceState == null)
        {
            mCloudDiskListFragment = CloudDiskListFragment.newInstance(null);
            fragmentManager.beginTransaction().add(R.id.fl_cloud_disk_home, mCloudDiskListFragment).commit();
        } else
        {
            // 获取当前activity的fragments
            List<Fragment> fragments = fragmentManager.getFragments();
            if (!CloudUtils.isEmpty(fragments))
            {
                // Takes the first restored fragment as the list fragment, since it is the only
                // fragment this activity adds.
                mCloudDiskListFragment = (CloudDiskListFragment) fragments.get(0);
            }
        }
    }

    @Override
    protected void initSupport6Style()
    {
        super.initSupport6Style();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_cloud_disk_home_layout;
    }

    @Override
    public void onBackPressed()
    {
        // A true result from the fragment means it did not handle the key, so default back
        // behaviour runs; with no fragment, back always runs.
        if (mCloudDiskListFragment == null || mCloudDiskListFragment.onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mCloudDiskListFragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        // For the home button the fragment decides as in onBackPressed: a false result consumes
        // the click by returning true without calling super, while every other item reaches super.
        if (item.getItemId() == android.R.id.home)
        {
            if (mCloudDiskListFragment != null)
            {
                result = mCloudDiskListFragment.onBackPressed();
            }
        }
        if (result)
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
