/*
 * Full-screen media pager with a tick bar for the item on screen. Tapping the bar flips the
 * entity's selected flag, updates the box, and posts the entity on the default EventBus. The box
 * is re-synced whenever the page changes or data loads. The HIDE_BOTTOM extra hides the bar and
 * keeps taps from bringing it back.
 */
package com.nearme.clouddisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.nearme.clouddisk.template.activity.MediaBaseActivity;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;

import org.greenrobot.eventbus.EventBus;

public class LocalImgBrowserActivity extends MediaBaseActivity {

    /**
     * Intent extra key; when true the tick bar is hidden for the whole session.
     */
    public static final String HIDE_BOTTOM = "hide_bottom";
    private NearCheckBox mCheckBox;
    private LinearLayout mCheckBottomView;
    private boolean mHideBut;

    @Override
    protected int getLayoutRes() {
        return R.layout.local_imgbrowser_activity;
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        super.doInitView(savedInstanceState);
        mHideBut = getIntent().getBooleanExtra(HIDE_BOTTOM, false);
        mCheckBox = findViewById(R.id.check_box);
        mCheckBottomView = findViewById(R.id.ll_bottom);
        mCheckBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the entity of the page now shown and shares the changed entity through
                // the default EventBus.
                MediaEntity target = getCurrentEntity(mViewPager.getCurrentItem());
                target.setSelected(!target.isSelected());
                setCheckBox(target);
                EventBus.getDefault().post(target);
            }
        });
        if (mHideBut) {
            mCheckBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void setViewBottomMargin(int bottomMargin) {
        if (mCheckBottomView != null) {
            changeViewBottomMargin(mCheckBottomView, bottomMargin);
        }
    }

    @Override
    protected void toggleViewByTap(boolean isVisible) {
        // Tap-to-toggle is ignored when the bar is suppressed, so it never reappears.
        if (mHideBut) {
            return;
        }
        if (mCheckBottomView != null) {
            mCheckBottomView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onViewPagerSelected(int position) {
        super.onViewPagerSelected(position);
        MediaEntity target = getCurrentEntity(position);
        setCheckBox(target);
    }

    @Override
    protected void loadData() {
        super.loadData();
        MediaEntity target = getCurrentEntity(mViewPager.getCurrentItem());
        setCheckBox(target);
    }

    private void setCheckBox(MediaEntity target) {
        if (target != null) {
            // A selected entity shows the select-all state of the box, otherwise it shows
            // unchecked. A null entity leaves the box unchanged.
            mCheckBox.setState(target.isSelected() ? InnerCheckBox.getSelectAllState() : InnerCheckBox.getUncheckedState());
        }
    }

    @Override
    protected void initSupport6Style() {
        super.initSupport6Style();
        if (mToolBar != null && mToolBar.getNavigationIcon() != null) {
            // Tints the navigation icon with the primary color when an icon is present.
            mToolBar.getNavigationIcon().setTint(getColor(R.color.nx_primary_color));
        }
    }

}
