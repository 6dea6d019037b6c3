/*
 * Fades and narrows the divider under a NearAppBarLayout as the content below the bar scrolls,
 * acting as a CoordinatorLayout behavior and also as an AbsListView scroll listener.
 * onStartNestedScroll caches the tab layout and the bar's screen top, records the scroll target,
 * derives the thresholds from the bar height and the standard scroll dimension, and hooks the
 * target's scroll listener. Every scroll then runs onListScroll, which turns the first visible
 * child's top into a distance y below the bar top and maps y to the divider's alpha and width.
 * mFixOffset and mCurrentOffset carry state across targets, so switching lists continues from the
 * last divider state. Under theme type two, each measure pass makes the divider opaque, recolours
 * it and sets it to the parent's width.
 */
package com.nearme.clouddisk.toolbar;

import com.coloros.cloud.R;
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
import com.heytap.nearx.uikit.widget.NearTabLayout;

public class SmallTabBehavior extends CoordinatorLayout.Behavior<NearAppBarLayout> implements AbsListView.OnScrollListener {
    // 嵌套滚动的目标View
    private View mScrollView;
    /**
     * App bar's measured width, refreshed on every nested-scroll start; it is the divider's widest
     * size in onListScroll.
     */
    private int mMaxWidth;
    /**
     * First visible child of the scroll target found by the last onListScroll, or the target
     * itself when none is visible.
     */
    private View mChild;

    public SmallTabBehavior() {
    }

    /**
     * Only this constructor loads the dimensions, so with the no-argument constructor
     * mStandardScroll, mBelowMaxHeight and mMarginLeftRight stay 0.
     */
    public SmallTabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        // mStandardScroll sets both bands: the divider fades over the last half of it below
        // mMaxHeight, and narrows between mMaxHeight minus it and mMaxHeight minus
        // mBelowMaxHeight.
        mStandardScroll = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_standard_scroll);
        mBelowMaxHeight = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_below_max_height);
        mMarginLeftRight = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_divider_margin);
    }

    @Override
    public boolean onMeasureChild(
            @NonNull CoordinatorLayout parent, @NonNull NearAppBarLayout abl,
            int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {

        // When the theme is of type two, the divider is recoloured and made opaque again on every measure
        // pass. Returning false keeps CoordinatorLayout's default measuring.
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
    // AppBar中的TabLayout
    private NearTabLayout mTabLayout;
    private static final String TAG = "SmallTabBehavior";
    private static final int NX2_DIVIDER_COLOR = 0x15000000;
    // 起始偏差量
    private int mFixOffset = 0;
    // 标记是否是自己滑动的距离，
    private boolean mTouchHandle = false;
    // 标题栏的TOp值
    private int mTitleTop;
    private ViewGroup.LayoutParams mDividerParams;
    private int mMarginLeftRight;
    private int mBelowMaxHeight;

    private boolean mHandleScroll = false;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, NearAppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // If no NearTabLayout is found, this block runs again on the next start and captures
        // mTitleTop afresh; once one is cached, the bar top is never re-read.
        if (mTabLayout == null) {
            for (int i = 0; i < child.getChildCount(); i++) {
                if (child.getChildAt(i) instanceof NearTabLayout) {
                    mTabLayout = (NearTabLayout) child.getChildAt(i);
                }
            }

            int[] location = new int[2];
            child.getLocationOnScreen(location);// 获取坐标
            mTitleTop = location[1];
        }

        // A disabled tab layout ends the start right here, before the target is recorded, the
        // listener is hooked or any offset changes.
        if (mTabLayout != null) {
            if (!mTabLayout.isEnabled()) {
                mHandleScroll = false;
                return false;
            }
        }
        // The height is taken only while mMaxHeight is unset, so later changes in the bar's
        // measured height do not move the thresholds.
        if (mMaxHeight <= 0) {
            mMaxHeight = child.getMeasuredHeight();
        }
        mMaxWidth = child.getMeasuredWidth();

        // This mFixOffset makes the new target's first y in onListScroll equal mMaxHeight -
        // mCurrentOffset. Example: max 200, offset 0, new list top 260 gives mFixOffset 60 and y
        // 260 - 60 = 200.
        if (mScrollView != null && target.hashCode() != mScrollView.hashCode()) {
            // 滚动的View切换时，重新计算起始偏差量
            mFixOffset = Math.max(getViewPositionY(target), 0) - (mMaxHeight - mCurrentOffset);
        }

        mTouchHandle = false;
        mScrollView = target;
        // With mMaxHeight 200 and mStandardScroll 100 this gives mMinHeight 100 and
        // mAlphaMinHeight 150.
        mMinHeight = mMaxHeight - mStandardScroll;
        mAlphaMinHeight = mMaxHeight - mStandardScroll / 2;

        mDivider = child.findViewById(R.id.divider_line);
        mDividerParams = mDivider.getLayoutParams();
        // setOnScrollChangeListener exists only from API 23. Each start replaces any listener
        // already set on the target.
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
        // Returning false means CoordinatorLayout sends this behavior no further nested-scroll
        // calls for the gesture; the divider follows the scroll listener instead.
        return false;
    }

    /**
     * True when there is no target, or when the target's first visible child lies less than the
     * bar's measured height below the bar top.
     */
    private boolean canChildScrollUp(NearAppBarLayout child) {
        if (mScrollView == null) {
            return true;
        } else {
            int titlePostion = getViewPositionY(mScrollView);
            return (titlePostion < child.getMeasuredHeight()) ? true : false;
        }

    }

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
        // The raw distance is floored at 0, so y goes negative only when mFixOffset is larger than
        // that distance.
        int y = Math.max(location[1] - mTitleTop, 0) - mFixOffset;
        // Targets that are not a RecyclerView keep position 0 and always take the faded, narrowed
        // styling below.
        int position = 0;
        if (mScrollView instanceof RecyclerView) {
            RecyclerView recyclerView = ((RecyclerView) mScrollView);
            if (mChild != null && recyclerView.getChildCount() > 0) {
                position = recyclerView.getChildPosition(mChild);
            }

        }
        // 滚动位移 = 最大高度 - y
        // 如果Y值小于0，则滚动最大距离，mFixOffset就要换算，
        if (y < 0) {
            // 原先是向上滚动，然后向下滚动
            if (mFixOffset > 0) {
                // Example: mFixOffset 30 and y -10 give 20; the offset moves toward 0 by the
                // overshoot but never past it.
                mFixOffset = Math.max(mFixOffset + y, 0);
            }
            // 原先是向下滚动，然后向上滚动
            else if (mFixOffset < 0) {
                // Example: mFixOffset -30 and y -10 give -20, capped at 0.
                mFixOffset = Math.min(mFixOffset - y, 0);
            }

            mCurrentOffset = mMaxHeight;

        } else if (y > mMaxHeight) {
            // 当Y大于最大高度时，如果mFixOffset<0,则可以向上继续滚动下面N高度，这里换算mFiXOffset
            if (mFixOffset < 0) {

                // Example: max 200, mFixOffset -50 and y 230 give -50 + 30 = -20, capped at 0.
                mFixOffset = Math.min(mFixOffset + y - mMaxHeight, 0);
            }
            mCurrentOffset = 0;

        } else {
            mCurrentOffset = mMaxHeight - y;
        }
        // 更新分割线透明度
        // 小于mAlphaMinHeight，则分割线完全不透明
        if (y < mAlphaMinHeight) {
            // Half the standard scroll makes positionOffset exactly 1, a fully opaque divider.
            mCurrentOffset = mStandardScroll / 2;
        } else {
            // 大于最大高度，则完全透明，否则按距离渐变
            mCurrentOffset = y > mMaxHeight ? 0 : mMaxHeight - y;
        }

        // Example: max 200, std 100, y 175 gives offset 25 and alpha 25 / 50 = 0.5; y 200 or more
        // gives 0.
        float positionOffset = (float) Math.abs(mCurrentOffset) / (mStandardScroll / 2);
        // The fade applies only while the first visible item is adapter position 0; any later item
        // keeps the divider opaque.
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
        // Example: max 200, std 100, below 20, margin 16, width 1080: y 140 gives offset 40, ratio
        // 40 / 80 = 0.5, width 1080 - 0.5 * 32 = 1064; y above 180 gives 1048, y under 100 gives
        // 1080.
        float widthPosition = (float) Math.abs(mCurrentOffset) / (mStandardScroll - mBelowMaxHeight);
        mDividerParams.width = (int) (mMaxWidth -
                (1 - widthPosition) * (mMarginLeftRight * 2));

        if (position == 0) {
            mDivider.setLayoutParams(mDividerParams);
        } else {
            // Past position 0 the computed width is discarded and the divider spans the whole bar.
            mDividerParams.width = mMaxWidth;
            mDivider.setLayoutParams(mDividerParams);
        }

    }

    /**
     * Same first-visible-child lookup as onListScroll, but the result is neither floored at 0 nor
     * shifted by mFixOffset.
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
