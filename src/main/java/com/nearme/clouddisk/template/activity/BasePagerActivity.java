package com.nearme.clouddisk.template.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.NearTabLayout;
import com.nearme.clouddisk.data.pager.BasePagerData;
import com.nearme.clouddisk.data.pager.FragmentPagerData;
import com.nearme.clouddisk.data.pager.ItemMenus;
import com.nearme.clouddisk.data.pager.ItemTitle;
import com.nearme.clouddisk.fragment.adapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud disk screen of tabbed fragment pages: the subclass adds its pages in initPagerItems, the
 * tabs show their titles and the toolbar starts with getCreateMenuRes.
 */
public abstract class BasePagerActivity extends CloudBaseActivity {
    protected ViewPager mViewPager;
    protected NearTabLayout mTabLayout;
    protected final List<BasePagerData> mPagerData = new ArrayList<>();

    protected abstract void initPagerItems(List<BasePagerData> pagerData);

    /**
     * Menu of the toolbar when the screen opens; 0 for none.
     */
    protected int getCreateMenuRes() {
        return 0;
    }

    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState) {
        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tab_layout);
        mPagerData.clear();
        initPagerItems(mPagerData);
        mViewPager.setAdapter(new BasePagerAdapter(getSupportFragmentManager(), mPagerData));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onViewPagerSelected(position);
            }
        });
        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(mViewPager);
            // The pager adapter has no page titles: the tabs take them from the page data.
            for (int i = 0; i < mTabLayout.getTabCount() && i < mPagerData.size(); i++) {
                NearTabLayout.Tab tab = mTabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setText(mPagerData.get(i).getTitle(this));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getCreateMenuRes() != 0) {
            getMenuInflater().inflate(getCreateMenuRes(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds one fragment page; menus may be null.
     */
    protected void addPager(List<BasePagerData> pagerData, int titleRes, ItemMenus menus, Fragment fragment) {
        pagerData.add(new FragmentPagerData(new ItemTitle(titleRes), menus, fragment));
    }

    protected void onViewPagerSelected(int position) {
    }

    public int getCurrentTabIndex() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    public void switch2Tab(int index) {
        if (mViewPager != null && index >= 0 && index < mPagerData.size()) {
            mViewPager.setCurrentItem(index);
        }
    }
}
