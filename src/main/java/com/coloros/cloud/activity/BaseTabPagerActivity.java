/*
 * Base activity that builds a tabbed ViewPager from ToolbarConfig entries supplied by the
 * subclass. onCreate sets the tab layout, lets initPagerItems fill the shared list, wires pager
 * and tabs in initToolbar, then sets each tab's title. The list index is the tab index throughout.
 * Selecting a tab applies that entry's toolbar config, and when hasPrepareMenuRes is true, each
 * menu preparation rebuilds the menu from the selected entry.
 */
package com.coloros.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.cloud.R;
import com.coloros.cloud.pager.FragmentMenuHolder;
import com.coloros.cloud.pager.MenuSpec;
import com.coloros.cloud.pager.TabPagerAdapter;
import com.coloros.cloud.pager.TitleSpec;
import com.coloros.cloud.pager.ToolbarConfig;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.widget.NearAppBarLayout;
import com.heytap.nearx.uikit.widget.NearTabLayout;
import com.nearme.clouddisk.util.ColorActionBarUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabPagerActivity extends AlbumBaseActivity implements NearTabLayout.OnTabSelectedListener {

    private ViewPager viewPager;

    private NearTabLayout tabLayout;

    /**
     * Filled once by initPagerItems and handed to the adapter; entry i describes page and tab i.
     */
    private List<ToolbarConfig> pagerItems = new ArrayList<>();

    protected Handler mainHandler = null;

    /**
     * Adds to the list passed in, not necessarily the field, wrapping the title id, menu spec and
     * fragment in a FragmentMenuHolder.
     */
    protected void addPagerItem(List<ToolbarConfig> pagerItems, int titleId, MenuSpec menuSpec,
            Fragment contentFragment) {
        pagerItems.add(new FragmentMenuHolder(new TitleSpec(titleId), menuSpec, contentFragment));
    }

    @SuppressWarnings("deprecation")
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return new TabPagerAdapter(getSupportFragmentManager(), pagerItems);
    }

    /**
     * Valid only after initToolbar has looked up the pager.
     */
    protected int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    protected NearTabLayout.Tab getTab(int index) {
        return tabLayout.getTabAt(index);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initToolbar() {
        super.initToolbar();
        hideDivider();

        NearAppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        tabLayout = findViewById(R.id.tab_layout);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // The adapter is set before setupWithViewPager, so the tab layout is built from the pages
        // that already exist.
        viewPager.setAdapter(createPagerAdapter());
        viewPager.setCurrentItem(getPagerInitItem());
        // ViewPager keeps this many pages alive on each side of the current one; the default below
        // is 1.
        viewPager.setOffscreenPageLimit(getOffscreenPageLimit());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(1);
        tabLayout.requestLayout();
        tabLayout.invalidate();
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the handler already exists during the superclass's
        // creation.
        mainHandler = new Handler(getMainLooper());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_nav_bar_tab_layout);

        // Must run before initToolbar, because createPagerAdapter reads pagerItems when the
        // adapter is created.
        initPagerItems(pagerItems);

        initToolbar();
        // Assumes one tab per entry; an empty title leaves that tab's text unchanged.
        for (int i = 0; i < pagerItems.size(); i++) {
            String title = pagerItems.get(i).getTitle(this);
            if (!TextUtils.isEmpty(title)) {
                getTab(i).setText(title);
            }
        }
        ColorActionBarUtil.setHasEmbeddedTabs(getSupportActionBar(), hasEmbeddedTabs());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuRes = getCreateMenuRes();
        // 0 from getCreateMenuRes means no menu is inflated, but true is still returned.
        if (menuRes != 0) {
            getMenuInflater().inflate(menuRes, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and refilled on every preparation. For example, with 3 entries and
        // tab 2 selected, entry 2 fills it; with no tab selected the index is -1, no config is
        // found, and the menu stays empty.
        if (hasPrepareMenuRes()) {
            if (menu != null) {
                menu.clear();
            }
            int index = tabLayout.getSelectedTabPosition();
            ToolbarConfig config = index >= 0 && index < pagerItems.size() ? pagerItems.get(index) : null;
            if (config != null) {
                config.populateMenu(menu, getMenuInflater());
            }
            if (menu != null) {
                LogUtil2.debug("BaseTabPagerActivity",
                        "app onPrepareOptionsMenu: selected=" + index + ", menu=" + menu.size());
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onTabReselected(NearTabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(NearTabLayout.Tab tab) {
        int index = tab.getPosition();
        // The same bounds check as in onPrepareOptionsMenu; an out-of-range position changes
        // nothing. The config is applied to the inherited mToolBar.
        ToolbarConfig config = index >= 0 && index < pagerItems.size() ? pagerItems.get(index) : null;
        if (config != null) {
            config.applyToToolbar(this.mToolBar);
        }
    }

    @Override
    public void onTabUnselected(NearTabLayout.Tab tab) {
    }

    /**
     * 构造Pager的item列表
     */
    protected abstract void initPagerItems(List<ToolbarConfig> pagerItems);

    protected void switch2Tab(int index) {
        // Switches through the pager; the tab layout follows because it was set up with this
        // pager.
        viewPager.setCurrentItem(index);
    }

    protected int getCreateMenuRes() {
        return 0;
    }

    protected int getOffscreenPageLimit() {
        return 1;
    }

    protected int getPagerInitItem() {
        return 0;
    }

    protected boolean hasEmbeddedTabs() {
        return false;
    }

    protected boolean hasPrepareMenuRes() {
        return false;
    }
}
