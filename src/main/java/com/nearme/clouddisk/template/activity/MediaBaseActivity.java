/*
 * Shows a shared static list of media entities in a full-screen ViewPager and switches the system
 * bars on and off when a page is tapped. The list must be stored with setmMediaEntities before the
 * activity is created, because onActivityCreate runs loadData, which runs initData to give the
 * list to the adapter and jump to the VIEW_POSITION extra. Page fragments call back through
 * MediaTapListener and DeleteFragmentDao. A tap flips between full screen and normal bars, a scale
 * change forces full screen, and a delete removes the current page or finishes the activity on the
 * last one. A global-layout listener passes the navigation or gesture bar height to the subclass
 * on every layout pass.
 */
package com.nearme.clouddisk.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.template.fragment.BaseMediaFragment;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.nearme.clouddisk.template.viewpager.media.MediaPagerAdapter;
import com.nearme.clouddisk.util.ColorosBarUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.nearme.clouddisk.util.TranslucentBarUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaBaseActivity extends CloudBaseActivity implements BaseMediaFragment.MediaTapListener, BaseMediaFragment.DeleteFragmentDao<MediaEntity> {
    public static final String MEDIA_ENTITY_LIST = "media_entity_list";
    /**
     * Keeps up to five pages on each side of the current one alive, so fragments near the current
     * page are not rebuilt while swiping.
     */
    private static final int PAGE_LIMIT = 5;
    /**
     * Gap between neighbouring pages, in pixels as ViewPager.setPageMargin expects.
     */
    private static final int PAGE_MARGIN = 60;
    public static final int REQUEST_CODE_MEDIA_BROWSER = 101;
    private static final String TAG = "MediaBaseActivity";
    public static final String VIEW_POSITION = "view_position";
    /**
     * 媒体数据源
     */
    private static List<MediaEntity> mMediaEntities;
    protected MediaPagerAdapter mMediaPagerAdapter;
    protected int mPosition;
    protected ViewPager mViewPager;
    /**
     * True while the bars are hidden; toggleSystemUI reads it to choose which way to switch, and
     * setupSystemUI and onScaleChanged also write it.
     */
    private boolean mFullScreenMode = false;
    /**
     * Set by any scroll-state change and cleared on resume and after a selection is handled, so a
     * selection only resets zoom and the menu when a scroll came before it.
     */
    private boolean mIsTabChanged = false;

    private void initData() {
        Intent intent = getIntent();
        // Falls back to the first page when the extra is missing.
        mPosition = intent.getIntExtra(VIEW_POSITION, 0);

        mMediaPagerAdapter = getMediaPagerAdapter();
        mViewPager.setOffscreenPageLimit(PAGE_LIMIT);
        mViewPager.setPageMargin(PAGE_MARGIN);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onViewPagerScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int i) {
                onViewPagerSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                onViewPagerScrollStateChanged(i);
            }
        });
        mViewPager.setAdapter(mMediaPagerAdapter);
        mMediaPagerAdapter.swapData(mMediaEntities);
        // Runs after swapData because ViewPager ignores setCurrentItem while its adapter reports
        // no items; false jumps without animation. This selection comes with no scroll-state
        // change, so it does not trigger the reset in onViewPagerSelected.
        mViewPager.setCurrentItem(mPosition, false);
    }

    private void setColorAppBarLayoutVisible(boolean visible) {
        if (mColorAppBarLayout != null) {
            mColorAppBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setInitEmptyTitle() {
        setTitle(null);
        setSubtitle(null);
    }

    /**
     * Stores the caller's list reference in a static field that outlives any one activity and is
     * what initData hands to the adapter.
     */
    public static void setmMediaEntities(List<MediaEntity> mediaEntities) {
        if (mMediaEntities == null) {
            mMediaEntities = new ArrayList();
        }
        mMediaEntities = mediaEntities;
    }

    /**
     * Lets content draw behind the status and navigation bars while keeping insets stable, and
     * marks normal (non-full-screen) mode; runOnUiThread runs at once when already on the UI
     * thread.
     */
    private void setupSystemUI() {
        runOnUiThread(() -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            mFullScreenMode = false;
        });
    }

    /**
     * In both directions the subclass is told through toggleViewByTap so it can show or hide its
     * own overlays together with the bars.
     */
    private void toggleSystemUI() {
        if (mFullScreenMode) {
            // 退出全屏显示，显示各种导航栏
            ColorosBarUtil.showNavigationBar(this);
            setColorAppBarLayoutVisible(true);
            ColorosBarUtil.showStatusBar(this);
            TranslucentBarUtil.toStatusbarLight(getWindow());
            toggleViewByTap(true);
            mFullScreenMode = false;
        } else {
            // 切换成全屏显示，隐藏各种导航栏
            ColorosBarUtil.hideNavigationBar(this);
            setColorAppBarLayoutVisible(false);
            ColorosBarUtil.hideStatusBar(this);
            TranslucentBarUtil.toStatusbarLight(getWindow());
            toggleViewByTap(false);
            mFullScreenMode = true;
        }
    }

    /**
     * Helper for setViewBottomMargin implementations: left, top and right margins are forced to 0
     * and the bottom to the given height. Views without margin layout params are left alone.
     * Example: margins already 0,0,0,48 with bottom 48 cause no layout request.
     */
    protected void changeViewBottomMargin(View localLayoutView, int bottom) {
        if (localLayoutView == null) {
            LogUtil2.debug(TAG, "changeViewBottomMargin--view is null");
            return;
        }
        if (localLayoutView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) localLayoutView
                    .getLayoutParams();
            // A layout is asked for only when the margins change: the global-layout listener calls
            // this on every pass, and an unconditional request would lay the screen out forever.
            if (marginLayoutParams.leftMargin != 0 || marginLayoutParams.topMargin != 0
                    || marginLayoutParams.rightMargin != 0 || marginLayoutParams.bottomMargin != bottom) {
                marginLayoutParams.setMargins(0, 0, 0, bottom);
                localLayoutView.requestLayout();
            }
        }
    }

    /**
     * 只剩最后一页时直接结束该Activity，否则删除当前页
     */
    @Override
    public void deleteCurrentPage() {
        // With one page left, deleting would leave an empty pager, so the activity finishes
        // instead, which also releases the adapter in finish.
        if (mMediaPagerAdapter.getCount() <= 1) {
            finish();
        } else {
            int currentPosition = mViewPager.getCurrentItem();
            mMediaPagerAdapter.deleteCurrentPage(currentPosition);
        }
    }

    @Override
    protected void doInitView(Bundle savedStateInstance) {
        mViewPager = findViewById(R.id.common_view_pager);
        mViewPager.setBackgroundColor(ResourceUtil.getColor(android.R.color.black));
        // This listener is never removed, so the bottom margin is recomputed after every layout
        // pass and follows any change in the reported bar height.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int bottom = ColorosBarUtil.getSystemNavBarOrGestureBarHeight(MediaBaseActivity.this);
            setViewBottomMargin(bottom);
        });
    }

    @Override
    @CallSuper
    public void finish() {
        super.finish();
        // super.finish runs first so isFinishing reflects it; the adapter is released only when
        // the activity is really finishing.
        if (isFinishing()) {
            if (mMediaPagerAdapter != null) {
                mMediaPagerAdapter.destroyInternal();
            }
        }
    }

    /**
     * Position is supplied by the caller, usually the current pager item.
     */
    protected MediaEntity getCurrentEntity(int position) {
        return mMediaPagerAdapter.getCurrentItemEntity(position);
    }

    /**
     * 创建ViewPager使用的适配器，子类可重写
     */
    protected MediaPagerAdapter getMediaPagerAdapter() {
        return new MediaPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected void initSupport6Style() {
        super.initSupport6Style();
        ColorosBarUtil.setNavigationBarColor(getWindow(), getColor(R.color.cd_home_bottom_layout_item_text_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //全屏布局, 状态栏透明
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            mColorAppBarLayout.setBackgroundColor(ResourceUtil.getColor(R.color.cd_home_bottom_layout_item_text_color));
            setInitEmptyTitle();
            setTitleTextColor(getColor(android.R.color.white));
            setSubtitleTextColor(getColor(android.R.color.white));
        }
        hideDivider();
        setupSystemUI();
        setNavigationIcon(R.drawable.ic_back_white);
        TranslucentBarUtil.toStatusbarLight(getWindow());
    }

    @CallSuper
    protected void loadData() {
        initData();
    }

    @Override
    protected final void onActivityCreate() {
        loadData();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsTabChanged = false;
    }

    /**
     * Always enters full screen whatever the current mode; unlike toggleSystemUI it hides the
     * status bar and app bar but does not hide the navigation bar.
     */
    @Override
    public void onScaleChanged() {
        setColorAppBarLayoutVisible(false);
        ColorosBarUtil.hideStatusBar(this);
        toggleViewByTap(false);
        mFullScreenMode = true;
    }

    /**
     * Fires for every state, including the return to idle, so any drag or settle marks the next
     * selection as user-driven.
     */
    protected void onViewPagerScrollStateChanged(int state) {
        mIsTabChanged = true;
    }

    protected void onViewPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * mPosition tracks every selection; the zoom reset on the new page and the options-menu
     * rebuild happen only after a scroll.
     */
    protected void onViewPagerSelected(int position) {
        mPosition = position;
        if (mIsTabChanged) {
            resetViewMatrix(position);
            supportInvalidateOptionsMenu();
            mIsTabChanged = false;
        }
    }

    @Override
    public void onViewTapped() {
        toggleSystemUI();
    }

    /**
     * Null check because this can be reached before initData has created the adapter.
     */
    public void resetViewMatrix(int position) {
        if (mMediaPagerAdapter != null) {
            mMediaPagerAdapter.resetViewMatrix(position);
        }
    }

    /**
     * Called on every global layout with the current navigation or gesture bar height.
     */
    protected abstract void setViewBottomMargin(int bottom);

    /**
     * visible is true when the bars are being shown and false when full screen is entered.
     */
    protected abstract void toggleViewByTap(boolean visible);

    @Override
    public void deletePage(MediaEntity mediaEntity) {

    }

    /**
     * The layout must contain common_view_pager, which doInitView looks up.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_media_browser;
    }
}
