package com.coloros.cloud.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter of a tab screen: page i is the fragment of the i-th ToolbarConfig (a
 * FragmentMenuHolder).
 */
@SuppressWarnings("deprecation")
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<ToolbarConfig> items;

    public TabPagerAdapter(FragmentManager fm, List<ToolbarConfig> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return ((FragmentMenuHolder) items.get(position)).getFragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
