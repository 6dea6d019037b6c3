/*
 * Adapts a fixed list of page descriptors into ViewPager pages: the constructor pulls one fragment
 * from each descriptor, and the adapter then serves those same instances by position, with the
 * page count fixed at construction.
 */
package com.nearme.clouddisk.fragment.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nearme.clouddisk.data.pager.BasePagerData;
import com.nearme.clouddisk.data.pager.FragmentPagerData;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public BasePagerAdapter(FragmentManager fm, List<BasePagerData> taskList) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the legacy setUserVisibleHint callbacks when the
        // current page changes.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The raw cast lets each element be read as a FragmentPagerData; an element of any other
        // type fails with ClassCastException here while iterating.
        for (FragmentPagerData data : (List<FragmentPagerData>) (List) taskList) {
            mFragments.add(data.getFragment());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
