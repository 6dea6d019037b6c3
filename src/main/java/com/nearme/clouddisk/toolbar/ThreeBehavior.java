/*
 * Drives the divider at the bottom of a NearAppBarLayout that holds a FileManagerNavView, fading
 * it and shrinking its side margins according to how far the content sits below the bar.
 * onStartNestedScroll records the bar's screen top, height and width, remembers the scroll target,
 * derives the thresholds and attaches a scroll listener that calls onListScroll. onListScroll
 * measures the first visible child's distance y from the bar top, corrects it by mFixOffset, and
 * sets the divider's alpha and width from bands of y. mFixOffset and mCurrentOffset persist
 * between targets so a newly scrolled list continues from the divider's last state. Under theme
 * type two, measuring resets the divider to an opaque colour at the parent's width.
 */
package com.nearme.clouddisk.toolbar;

import com.coloros.cloud.R;
import text.LogHelper;

import android.content.Context;
import android.content.res.Resources;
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

import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.widget.NearAppBarLayout;
import com.nearme.clouddisk.widget.FileManagerNavView;

public class ThreeBehavior extends CoordinatorLayout.Behavior<NearAppBarLayout> implements AbsListView.OnScrollListener {
    // 嵌套滚动的目标View
    private View mScrollView;
    /**
     * App bar's measured width, re-read on each nested-scroll start and used as the divider's
     * widest size.
     */
    private int mMaxWidth;
    /**
     * First visible child of the scroll target from the last onListScroll, or the target when no
     * child is visible.
     */
    private View mChild;

    public ThreeBehavior() {
    }

    /**
     * Dimensions are loaded only through this constructor; with the no-argument one, all of them
     * stay 0.
     */
    public ThreeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        mStandardScroll = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_standard_scroll);
        mBelowMaxHeight = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_below_max_height);
        mMarginLeftRight = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_divider_margin);
        // mButtomScrol is read from the same dimension as mMarginLeftRight and is the alpha
        // divisor in onListScroll.
        mButtomScrol = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_divider_margin);
    }

    @Override
    public boolean onMeasureChild(
            @NonNull CoordinatorLayout parent, @NonNull NearAppBarLayout abl,
            int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {

        // When the theme is of type two, the divider is recoloured and reset to opaque on each measure.
        // Returning false leaves measuring to CoordinatorLayout.
        if (AppThemeManager.isTypeTwo()) {
            // AppBar底部的分割线
            mDivider = abl.findViewById(R.id.divider_line);
            if (mDivider != null) {
                mDivider.setAlpha(1);
                if (mDivider instanceof ImageView) {
                    ((ImageView) mDivider).setImageDrawable(new ColorDrawable(NX2_DIVIDER_COLOR));
                } else {
                    mDivider.setBackgroundColor(NX2_DIVIDER_COLOR);
                }
                mDividerParams = mDivider.getLayoutParams();
                mDividerParams.width = View.MeasureSpec.getSize(parentWidthMeasureSpec);//宽度
                mDivider.setLayoutParams(mDividerParams);
            }
        }
        return false;
    }

    // 最小高度
    private int mMinHeight;
    // 标准滚动高度
    private int mStandardScroll;
    // 分割线开始渐变的高度
    private int mAlphaMinHeight;
    // 当前的滚动位移
    private int mCurrentOffset;
    // 最大高度
    private int mMaxHeight;
    // Tab底下的View
    private View mDivider;
    // AppBar中的导航栏
    private FileManagerNavView mTabLayout;
    private static final String TAG = "ThreeBehavior";
    private static final int NX2_DIVIDER_COLOR = 0x15000000;
    // 起始偏差量
    private int mFixOffset = 0;
    // 标记是否是自己滑动的距离，
    private boolean mTouchHandle = false;
    // 标题栏的TOp值
    private int mTitleTop;
    private ViewGroup.LayoutParams mDividerParams;
    private int mMarginLeftRight;

    private boolean mHandleScroll = false;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, NearAppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Runs until a tab layout is cached. The last FileManagerNavView child found is kept, and the
        // app bar's screen top becomes the y origin.
        if (mTabLayout == null) {
            for (int i = 0; i < child.getChildCount(); i++) {
                if (child.getChildAt(i) instanceof FileManagerNavView) {
                    mTabLayout = (FileManagerNavView) child.getChildAt(i);
                }
            }

            int[] location = new int[2];
            child.getLocationOnScreen(location);// 获取坐标
            mTitleTop = location[1];
        }

        // mMaxHeight is set only while it is 0 or less, so the thresholds keep the first measured
        // bar height.
        if (mMaxHeight <= 0) {
            mMaxHeight = child.getMeasuredHeight();
        }
        mMaxWidth = child.getMeasuredWidth();

        // The new mFixOffset makes the new target's first y equal mMaxHeight - mCurrentOffset.
        // Example: max 200, mCurrentOffset 20, new list top 300 gives mFixOffset 120 and y 300 -
        // 120 = 180.
        if (mScrollView != null && target.hashCode() != mScrollView.hashCode()) {
            // 滚动的View切换时，重新计算起始偏差量
            mFixOffset = Math.max(getViewPositionY(target), 0) - (mMaxHeight - mCurrentOffset);
        }

        mTouchHandle = false;
        mScrollView = target;
        // With mMaxHeight 200 and mStandardScroll 100, mMinHeight is 100 and mAlphaMinHeight 150.
        mMinHeight = mMaxHeight - mStandardScroll;
        mAlphaMinHeight = mMaxHeight - mStandardScroll / 2;

        mDivider = child.findViewById(R.id.divider_line);
        mDividerParams = mDivider.getLayoutParams();
        // The listener API is available only from API 23; each start overwrites whatever scroll
        // listener the target had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    onListScroll();
                }
            });
        }
        // 开启滑动
        mHandleScroll = !canChildScrollUp(child) && mCurrentOffset == 0 ? false : true;
        // false tells CoordinatorLayout not to route this gesture's nested-scroll calls here, so
        // the divider updates only from scroll callbacks.
        return false;
    }

    /**
     * True without a target, or when the target's first visible child is less than the bar's
     * measured height below the bar top.
     */
    private boolean canChildScrollUp(NearAppBarLayout child) {
        if (mScrollView == null) {
            return true;
        } else {
            int titlePostion = getViewPositionY(mScrollView);
            return (titlePostion < child.getMeasuredHeight()) ? true : false;
        }

    }

    private int mButtomScrol;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void onListScroll() {

        if (mTouchHandle) {
            return;
        }
        mChild = null;
        if (mScrollView instanceof ViewGroup && ((ViewGroup) mScrollView).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) mScrollView).getChildCount(); i++) {
                if (((ViewGroup) mScrollView).getChildAt(i).getVisibility() == View.VISIBLE) {
                    mChild = ((ViewGroup) mScrollView).getChildAt(i);
                    break;
                }

            }

        }
        // 没有可见的子View时直接使用滚动View
        if (mChild == null) {
            mChild = mScrollView;
        }
        int[] location = new int[2];
        mChild.getLocationOnScreen(location);// 获取坐标
        // Flooring the raw distance at 0 means a negative y can come only from a positive
        // mFixOffset.
        int y = Math.max(location[1] - mTitleTop, 0) - mFixOffset;
        // A non-RecyclerView target keeps position 0 and so always gets the faded, narrowed
        // divider.
        int position = 0;
        if (mScrollView instanceof RecyclerView) {
            RecyclerView recyclerView = ((RecyclerView) mScrollView);
            if (mChild != null && recyclerView.getChildCount() > 0) {
                position = recyclerView.getChildPosition(mChild);
            }
            LogHelper.logValue("position=", position, TAG);
        }
        // 滚动位移 = 最大高度 - y
        // 如果Y值小于0，则滚动最大距离，mFixOffset就要换算，
        if (y < 0) {
            // 原先是向上滚动，然后向下滚动
            if (mFixOffset > 0) {
                // Example: mFixOffset 40 and y -15 give 25; the overshoot is absorbed without
                // crossing 0.
                mFixOffset = Math.max(mFixOffset + y, 0);
            }
            // 原先是向下滚动，然后向上滚动
            else if (mFixOffset < 0) {
                // Example: mFixOffset -40 and y -15 give -25, kept at or below 0.
                mFixOffset = Math.min(mFixOffset - y, 0);
            }

            mCurrentOffset = mMaxHeight;

        } else if (y > mMaxHeight) {
            // 当Y大于最大高度时，如果mFixOffset<0,则可以向上继续滚动下面N高度，这里换算mFiXOffset
            if (mFixOffset < 0) {

                // Example: max 200, mFixOffset -60 and y 240 give -60 + 40 = -20, capped at 0.
                mFixOffset = Math.min(mFixOffset + y - mMaxHeight, 0);
            }
            mCurrentOffset = 0;

        } else {
            mCurrentOffset = mMaxHeight - y;
        }
        // 更新分割线透明度
        // 小于mAlphaMinHeight，则使用固定的透明度
        if (y < mAlphaMinHeight) {
            mCurrentOffset = mStandardScroll / 2;
        } else {
            // 大于最大高度，则完全透明，否则按距离渐变
            mCurrentOffset = y > mMaxHeight ? 0 : mMaxHeight - y;
        }

        // Alpha is mCurrentOffset over half of mButtomScrol, not half the standard scroll.
        // Example: mButtomScrol 32 and y 192 with max 200 give 8 / 16 = 0.5.
        float positionOffset = (float) Math.abs(mCurrentOffset) / (mButtomScrol / 2);
        // Only position 0 fades; once the first visible item is later in the adapter, the divider
        // is opaque.
        if (position == 0) {
            mDivider.setAlpha(positionOffset);
        } else {
            mDivider.setAlpha(1);
        }
        // 其次判断Y是否处于滚动区间，计算分割线宽度
        if (y < mMinHeight) {
            mCurrentOffset = mStandardScroll - mBelowMaxHeight;
        } else if (y > (mMaxHeight - mBelowMaxHeight)) {
            mCurrentOffset = 0;
        } else {
            mCurrentOffset = (mMaxHeight - mBelowMaxHeight) - y;
        }
        // Example: max 200, std 100, below 20, margin 16, width 1080: y 150 gives offset 30, ratio
        // 30 / 80 = 0.375, width 1080 - 0.625 * 32 = 1060; y above 180 gives 1048.
        float widthPosition = (float) Math.abs(mCurrentOffset) / (mStandardScroll - mBelowMaxHeight);
        mDividerParams.width = (int) (mMaxWidth -
                (1 - widthPosition) * (mMarginLeftRight * 2));

        if (position == 0) {
            mDivider.setLayoutParams(mDividerParams);
        } else {
            // Beyond position 0 the band calculation is overridden with the full bar width.
            mDividerParams.width = mMaxWidth;
            mDivider.setLayoutParams(mDividerParams);
        }

    }

    //最下面偏移量
    private int mBelowMaxHeight;

    /**
     * Screen y of the target's first visible child, or of the target itself, relative to
     * mTitleTop; no flooring or mFixOffset is applied here.
     */
    private int getViewPositionY(View target) {
        View child = null;
        if (target instanceof ViewGroup && ((ViewGroup) target).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) target).getChildCount(); i++) {
                if (((ViewGroup) target).getChildAt(i).getVisibility() == View.VISIBLE) {
                    child = ((ViewGroup) target).getChildAt(i);
                    break;
                }

            }

        }
        child = child != null ? child : target;

        int[] location = new int[2];
        child.getLocationOnScreen(location);
        return location[1] - mTitleTop;
    }

}
