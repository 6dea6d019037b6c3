/*
 * Pairs a page's title and menus with the Fragment that shows its content, returned unchanged by
 * getFragment.
 */
package com.nearme.clouddisk.data.pager;

import androidx.fragment.app.Fragment;

public class FragmentPagerData extends BasePagerData {

    private Fragment mFragment;

    public FragmentPagerData(ItemTitle title, ItemMenus menus, Fragment fragment) {
        super(title, menus);
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }

}
