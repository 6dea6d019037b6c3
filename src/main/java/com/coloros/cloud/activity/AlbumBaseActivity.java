package com.coloros.cloud.activity;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.NearToolbar;

/**
 * Base of the shared-album screens (album tabs, album detail, publish, members, photo viewer).
 * Subclasses set their layout, then call initToolbar, which takes the layout's toolbar (id
 * "toolbar") as the action bar; the toolbar helpers below act on it and do nothing without one.
 * primaryColor is the theme's primary colour, read when a screen is created.
 */
public abstract class AlbumBaseActivity extends BaseActivity {
    public static int primaryColor;

    protected NearToolbar mToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray array = obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        primaryColor = array.getColor(0, primaryColor);
        array.recycle();
    }

    public void initToolbar() {
        mToolBar = findViewById(R.id.toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            }
        }
    }

    /** Task 1 is the loading dialog's work: cancelling the dialog drops it. */
    public void cancelTask(int taskId) {
        if (taskId == 1) {
            hideLoadingDialog();
        }
    }

    public Menu getMenu() {
        return mToolBar != null ? mToolBar.getMenu() : null;
    }

    /** Replaces the toolbar's items by the given menu. */
    public void inflateMenu(int menuRes) {
        Menu menu = getMenu();
        if (menu != null) {
            menu.clear();
            getMenuInflater().inflate(menuRes, menu);
        }
    }

    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        if (mToolBar != null) {
            mToolBar.setIsTitleCenterStyle(isTitleCenterStyle);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        if (mToolBar != null) {
            mToolBar.setSubtitle(subtitle);
        }
    }

    public void setTitleTextColor(int color) {
        if (mToolBar != null) {
            mToolBar.setTitleTextColor(color);
        }
    }

    public void setSubtitleTextColor(int color) {
        if (mToolBar != null) {
            mToolBar.setSubtitleTextColor(color);
        }
    }

    /** A null icon takes the navigation button away. */
    public void setNavigationIcon(Drawable icon) {
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(icon);
        }
    }

    public void setNavigationIcon(int resId) {
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(resId);
        }
    }

    public void hideDivider() {
        if (mToolBar != null) {
            mToolBar.showBottomDivider = false;
            mToolBar.invalidate();
        }
    }
}
