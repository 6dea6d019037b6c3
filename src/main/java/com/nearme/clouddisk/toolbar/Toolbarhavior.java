/*
 * Restyles the divider inside a NearAppBarLayout as content scrolls beneath it, without moving the
 * bar. onStartNestedScroll records the bar's size and the scrolling view and derives thresholds.
 * On API 23+ it routes that view's scroll changes to onListScroll, as onScroll does for
 * AbsListView callbacks. onListScroll turns the screen y of the view's first visible child into
 * the divider's alpha and width, and onMeasureChild recolors the divider for theme type two.
 * onListScroll reads mScrollView, mDivider and mDividerParams, so onStartNestedScroll must run
 * first.
 */
package com.nearme.clouddisk.toolbar;

import com.coloros.cloud.R;
import text.LogHelper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.heytap.nearx.uikit.widget.NearAppBarLayout;

public class Toolbarhavior extends CoordinatorLayout.Behavior<NearAppBarLayout> implements AbsListView.OnScrollListener {

    private static final String TAG = "Toolbarhavior";
    private int mAlphaMinHeight;
    /**
     * Last width-phase offset from onListScroll; it is 0 once curBottom reaches mMaxHeight -
     * mBelowMaxHeight, and onStartNestedScroll reads it when the scroll target changes.
     */
    private int mCurrentOffset;
    /**
     * Bar height taken from the first positive measurement in onStartNestedScroll and kept
     * afterwards.
     */
    private int mMaxHeight;
    private int mMinHeight;
    /**
     * Subtracted from the child's y in onListScroll so a newly targeted view starts from the
     * previous view's offset; it decays toward 0 past either end.
     */
    private int mFixOffset = 0;
    private int mStandardScroll;
    private int mBelowMaxHeight;
    private View mScrollView;
    private boolean mTouchHandle = false;
    private int mMarginLeftRight;
    private View mDivider;
    private ViewGroup.LayoutParams mDividerParams;
    private View mChild;
    private int mTitleTop;
    private int mMaxWidth;
    private boolean mHandleScroll = false;

    public Toolbarhavior() {
    }

    /**
     * Only this constructor reads the dimension resources; with the no-arg one, mStandardScroll,
     * mBelowMaxHeight and mMarginLeftRight stay 0.
     */
    public Toolbarhavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private boolean canChildScrollUp(NearAppBarLayout appBarLayout) {
        if (mScrollView == null) {
            return true;
        }
        // True while the first visible child's top lies above the bar's bottom edge, e.g. a 200px
        // bar and a child at y 150; a missing scroll view also counts as true.
        return getViewPositionY(mScrollView) >= appBarLayout.getMeasuredHeight() ? false : true;
    }

    private int getViewPositionY(View view) {
        View child = null;
        // Uses the first VISIBLE direct child; an empty group, a group with none visible, or a
        // plain view falls back to the view itself.
        if (view instanceof ViewGroup) {
            ViewGroup myGroup = (ViewGroup) view;
            if (myGroup.getChildCount() > 0) {
                for (int i = 0; i < myGroup.getChildCount(); i++) {
                    if (myGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                        child = myGroup.getChildAt(i);
                        break;
                    }
                }
            }
        }
        if (child == null) {
            child = view;
        }
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        return location[1] - mTitleTop;
    }

    private void init(Context context) {
        context.getResources();
        // mStandardScroll and mBelowMaxHeight bound the band of y values over which onListScroll
        // widens the divider, and mMarginLeftRight is the inset taken from each side at its
        // narrowest.
        mStandardScroll = context.getResources().getDimensionPixelOffset(R.dimen.way_small_margin_200);
        mBelowMaxHeight = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_below_layout_margin_top);
        mMarginLeftRight = context.getResources().getDimensionPixelOffset(R.dimen.way_small);
    }

    private void onListScroll() {
        // While mTouchHandle is set, scroll updates are ignored.
        if (mTouchHandle) return;
        mChild = null;
        if (mScrollView instanceof ViewGroup) {
            ViewGroup myGroup = (ViewGroup) mScrollView;
            if (myGroup.getChildCount() > 0) {
                for (int i = 0; i < myGroup.getChildCount(); i++) {
                    if (myGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                        mChild = myGroup.getChildAt(i);
                        break;
                    }
                }
            }
        }
        if (mChild == null) {
            mChild = mScrollView;
        }
        int[] location = new int[2];
        mChild.getLocationOnScreen(location);
        // Clamped so a child above the title line counts as y 0.
        int top = Math.max(location[1] - mTitleTop,0);
        int curBottom = top - mFixOffset;
        int firstVisibleItem = 0;
        // Only a RecyclerView reports the first visible item's position; other views keep 0, so
        // the divider always tracks their scroll position.
        if (!(mScrollView instanceof RecyclerView)) {
        } else {
            RecyclerView recyclerView = (RecyclerView) mScrollView;
            if (mChild != null && recyclerView.getChildCount() > 0) {
                firstVisibleItem = recyclerView.getChildPosition(mChild);
            }
            LogHelper.logValue("position=", firstVisibleItem, TAG);
        }
        // Pulls mFixOffset toward 0, e.g. mFixOffset 50 with curBottom -20 gives 30, and
        // mFixOffset -50 with mMaxHeight 300 and curBottom 320 gives -30.
        if (curBottom < 0) {
            if (mFixOffset > 0) {
                this.mFixOffset = Math.max(mFixOffset + curBottom, 0);
            } else if (mFixOffset < 0) {
                this.mFixOffset = Math.min(mFixOffset - curBottom, 0);
            }
            this.mCurrentOffset = mMaxHeight;
        } else if (curBottom > mMaxHeight) {
            if(mFixOffset < 0){
                this.mFixOffset = Math.min(mFixOffset + curBottom - mMaxHeight, 0);
            }
            this.mCurrentOffset = 0;

        } else {
            this.mCurrentOffset = mMaxHeight - curBottom;
        }

        // Alpha has two states: with mMaxHeight 300, curBottom 296 gives alpha 0, while 295 or
        // less gives offset mStandardScroll / 2, scale 1, alpha 1.
        if (curBottom > mMaxHeight - 5) {
            mCurrentOffset = 0;
        } else {
            mCurrentOffset = mStandardScroll / 2;
        }
        float scale = (float) Math.abs(mCurrentOffset) / (mStandardScroll / 2);
        // Past the first item the divider is opaque, and its width below is forced to mMaxWidth.
        if (firstVisibleItem == 0) {
            mDivider.setAlpha(scale);
        } else {
            mDivider.setAlpha(1.0f);
        }
        // With mMaxHeight 300, mStandardScroll 100, mBelowMaxHeight 20, margin 16 and width 1080,
        // curBottom 240 gives offset 40, scale 0.5, width 1064; 200 or less gives 1080, 280 or
        // more gives 1048.
        if (curBottom < mMinHeight) {
            mCurrentOffset = mStandardScroll - mBelowMaxHeight;
        } else if (curBottom > mMaxHeight - mBelowMaxHeight) {
            mCurrentOffset = 0;
        } else {
            mCurrentOffset = mMaxHeight - mBelowMaxHeight - curBottom;
        }
        scale = (float) Math.abs(mCurrentOffset) / (mStandardScroll - mBelowMaxHeight);
        mDividerParams.width = (int) (mMaxWidth - (1.0f - scale) * (mMarginLeftRight * 2));
        if (firstVisibleItem == 0) {
            mDivider.setLayoutParams(mDividerParams);
        } else {
            mDividerParams.width = mMaxWidth;
            mDivider.setLayoutParams(mDividerParams);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScroll();
    }


    /**
     * Returning false lets CoordinatorLayout measure the bar itself; this only restyles the
     * divider and sets it to the parent's full width.
     */
    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull NearAppBarLayout child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The divider is restyled only for theme type two. 0x15000000 is black with alpha 0x15.
        if (com.heytap.nearx.uikit.AppThemeManager.isTypeTwo()) {
            mDivider = child.findViewById(R.id.divider);
            if(mDivider != null) {
                mDivider.setAlpha(1.0f);
                if (mDivider instanceof ImageView) {
                    ((ImageView) mDivider).setImageDrawable(new ColorDrawable(0x15000000));
                }else{
                    mDivider.setBackgroundColor(0x15000000);
                }
                mDividerParams = mDivider.getLayoutParams();
                mDividerParams.width = View.MeasureSpec.getSize(parentWidthMeasureSpec);
                mDivider.setLayoutParams(mDividerParams);
            }

        }
        return false;
    }

    /**
     * Returns false, so no further nested-scroll calls arrive for the gesture; updates come
     * through the scroll listeners instead.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, NearAppBarLayout child, View directTargetChild, View nestedScrollView, int nestedScrollAxes, int type) {

        if (mMaxHeight <= 0) {
            this.mMaxHeight = child.getMeasuredHeight();
        }
        mMaxWidth = child.getMeasuredWidth();
        // A different scroll target: offset its position by the current collapse state
        if (mScrollView != null && nestedScrollView.hashCode() != mScrollView.hashCode()) {
            // Example: new child at y 250, mMaxHeight 300, mCurrentOffset 40 give mFixOffset -10,
            // so onListScroll starts from curBottom 260.
            int top = Math.max(getViewPositionY(nestedScrollView), 0);
            int curBottom = top - (mMaxHeight - mCurrentOffset);
            this.mFixOffset = curBottom;
        }
        mTouchHandle = false;
        // Replaced only after the comparison above, which needs the previous view.
        mScrollView = nestedScrollView;
        mMinHeight = mMaxHeight - mStandardScroll;
        mAlphaMinHeight = mMaxHeight - mStandardScroll / 2;
        mDivider = child.findViewById(R.id.divider);
        // The bar must contain a view with id divider here, unlike the null-checked lookup in
        // onMeasureChild.
        mDividerParams = mDivider.getLayoutParams();
        // setOnScrollChangeListener needs API 23 and replaces any listener already on the view;
        // below that, updates come only through onScroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    onListScroll();
                }
            });
        }
        mHandleScroll = canChildScrollUp(child) || mCurrentOffset != 0;
        return false;
    }
}
