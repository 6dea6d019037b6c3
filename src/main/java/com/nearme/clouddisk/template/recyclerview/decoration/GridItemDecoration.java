/*
 * Draws a grid of dividers around items in a RecyclerView driven by a GridLayoutManager, and
 * reserves the matching space. getItemOffsets makes each item leave room for a divider at its
 * trailing edge and bottom, except on the edge that ends a row (or column, in horizontal mode).
 * onDraw then walks the attached children and paints a horizontal band under, and a vertical band
 * beside, each child unless it sits on the last line or at the end of its line. Both passes cast
 * the layout manager to GridLayoutManager, so any other manager throws ClassCastException.
 */
package com.nearme.clouddisk.template.recyclerview.decoration;

import com.coloros.cloud.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nearme.clouddisk.util.ColorosBarUtil;

/**
 * GridRecycleView通用 item 分割线（分割线范围包含item四周一圈）
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Intrinsic height sets the thickness of horizontal bands and intrinsic width that of vertical
     * bands; getItemOffsets and the draw helpers use the same values, so reserved space and drawn
     * bands match.
     */
    private Drawable mDivider;

    public GridItemDecoration(Context context) {
        this(context, R.drawable.grid_item_divider);
    }

    public GridItemDecoration(Context context, @DrawableRes int id) {
        mDivider = context.getDrawable(id);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        // Item count of the last row (column). For example, 7 items with span 3 gives 1. With 6
        // items the remainder is 0, so it becomes 3 and the whole final row counts as last.
        // It is based on the adapter item count, not only the attached children.
        int itemCount = state.getItemCount();
        int reminder = itemCount % spanCount;
        if (reminder == 0) {
            reminder = spanCount;
        }
        for (int i = 0; i < childCount; i++) {
            // The adapter position is used for the last-line test, while the end-of-line tests
            // below count attached children by their index i.
            int position = parent.getChildLayoutPosition(parent.getChildAt(i));
            boolean isEndofLine = true;
            boolean isFinalLine = true;

            // 判断item所在行结尾是否需要绘制分割线
            if (orientation == GridLayoutManager.VERTICAL && (i + 1) % spanCount == 0) {
                isEndofLine = false;
            }

            // 判断item是否落在最后一行
            if (orientation == GridLayoutManager.VERTICAL && position >= itemCount - reminder) {
                isFinalLine = false;
            }

            // 判断item所在置列结尾是否需要绘制分割线
            if (orientation == GridLayoutManager.HORIZONTAL && (i + 1) % spanCount == 0) {
                isFinalLine = false;
            }

            // 判断item是否落在最后一列
            if (orientation == GridLayoutManager.HORIZONTAL && position >= itemCount - reminder) {
                isEndofLine = false;
            }
            // 绘制水平分割线
            if (isFinalLine) {
                drawHorizontalDivider(c, parent, i);
            }
            // 绘制垂直分割线
            if (isEndofLine) {
                drawVerticalDivider(c, parent, i);
            }
        }
    }

    /**
     * 为item绘制水平分割线
     */
    private void drawHorizontalDivider(Canvas c, RecyclerView parent, int childIndex) {
        View child = parent.getChildAt(childIndex);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getBottom() + params.bottomMargin;
        int bottom = top + mDivider.getIntrinsicHeight();
        int startX = child.getLeft() - params.leftMargin;
        // The band reaches past the child's right edge by the divider width so it also fills the
        // corner where it crosses the neighbouring vertical band; for a child spanning 0 to 100
        // with a divider width of 2, it covers 0 to 102.
        int endX = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
        mDivider.setBounds(startX, top, endX, bottom);
        mDivider.draw(c);
    }

    /**
     * 为item绘制垂直分割线
     */
    private void drawVerticalDivider(Canvas c, RecyclerView parent, int childIndex) {
        View child = parent.getChildAt(childIndex);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int startY = child.getTop() - params.topMargin;
        // The band extends one divider height below the child so it joins the horizontal band
        // under it.
        int endY = child.getBottom() + params.bottomMargin + mDivider.getIntrinsicHeight();
        int leftBound, rightBound;
        // In right-to-left layouts the vertical band sits to the left of the child instead of the
        // right, mirroring the offset chosen in getItemOffsets.
        if (ColorosBarUtil.isRtl()) {
            rightBound = child.getLeft() - params.getMarginEnd();
            leftBound = rightBound - mDivider.getIntrinsicWidth();
        } else {
            leftBound = child.getRight() + params.getMarginEnd();
            rightBound = leftBound + mDivider.getIntrinsicWidth();
        }
        mDivider.setBounds(leftBound, startY, rightBound, endY);
        mDivider.draw(c);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        // 设置item留出分割线位置，中间的item在右边和下边都留出分割线位置，
        // 同时位于行尾（列尾）的item不再留出右侧（底部）分割线位置。
        int index = parent.getChildLayoutPosition(view);
        // With span 3, index 2 gives (2 + 1) % 3 == 0, so that item reserves only a bottom gap,
        // while index 0 also reserves a side gap.
        if (orientation == GridLayoutManager.VERTICAL && (index + 1) % spanCount == 0) { // item 位于行尾
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else if (orientation == GridLayoutManager.HORIZONTAL && (index + 1) % spanCount == 0) { // item 位于列尾
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else { // item 位于中间
            // In RTL the side gap moves to the left so it lines up with the band drawn by
            // drawVerticalDivider.
            if (ColorosBarUtil.isRtl()) {
                outRect.set(mDivider.getIntrinsicWidth(), 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
            }
        }
    }
}
