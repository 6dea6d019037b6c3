/*
 * Pairs a toolbar title and menu spec with the Fragment they belong to, reusing ToolbarConfig's
 * title and menu handling.
 */
package com.coloros.cloud.pager;

import androidx.fragment.app.Fragment;

public class FragmentMenuHolder extends ToolbarConfig {
    private Fragment fragment;

    public FragmentMenuHolder(TitleSpec titleSpec, MenuSpec menuSpec, Fragment fragment) {
        super(titleSpec, menuSpec);
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
