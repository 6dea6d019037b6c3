/*
 * Spaces and draws divider lines between the cells of a RecyclerView laid out by a
 * GridLayoutManager. One Drawable is used, and its intrinsic width and height set the line
 * thickness. getItemOffsets reserves room beside and below each cell, on the right or on the left
 * in right-to-left layout. onDraw paints the drawable into those gaps and skips lines at the
 * grid's last column and last line. Both methods cast the layout manager to GridLayoutManager, so
 * the list must use that manager.
 */
package com.coloros.cloud.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.R;
import com.coloros.cloud.util.DisplayUtils;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public GridDividerDecoration(Context context) {
        // Without a resource argument, the decoration uses the transparent line drawable.
        divider = context.getDrawable(R.drawable.heytap_photos_transparent_line);
    }

    public GridDividerDecoration(Context context, @DrawableRes int drawableRes) {
        divider = context.getDrawable(drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        int childPosition = parent.getChildLayoutPosition(view);
        // In a vertical grid a cell whose position plus one is a multiple of spanCount ends a row
        // and gets only bottom space: with 3 spans, positions 2, 5 and 8 get no side gap.
        if ((orientation == GridLayoutManager.VERTICAL) &&
                (childPosition + 1) % spanCount == 0) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else if ((orientation == GridLayoutManager.HORIZONTAL) &&
                (childPosition + 1) % spanCount == 0) {
            // The horizontal case mirrors this: cells closing a span group get only a right gap,
            // no bottom gap.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (DisplayUtils.isRtl()) {
            outRect.set(divider.getIntrinsicWidth(), 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        // Cells in the final line: 7 items with 3 spans gives 1; 6 items gives 3, because a
        // full line counts as spanCount. It is based on the adapter item count, not only the
        // attached children.
        int itemCount = state.getItemCount();
        int lastCount = itemCount % spanCount;
        lastCount = lastCount == 0 ? spanCount : lastCount;

        for (int i = 0; i < childCount; i++) {
            // The layout position is used for the last-line tests below.
            int position = parent.getChildLayoutPosition(parent.getChildAt(i));
            boolean drawHorizontalLine = true;
            boolean drawVerticalLine = true;
            //竖向滑动 最后一列分割线不显示
            if ((orientation == GridLayoutManager.VERTICAL) && ((i + 1) % spanCount == 0)) {
                drawVerticalLine = false;
            }
            //竖向滑动 最后一排分割线不显示
            if ((orientation == GridLayoutManager.VERTICAL) && (position >= (itemCount - lastCount))) {
                // With 7 items and 3 spans, itemCount minus lastCount is 6, so only position 6
                // skips its bottom line.
                drawHorizontalLine = false;
            }

            //横向滑动 最后一排分割线不显示
            if ((orientation == GridLayoutManager.HORIZONTAL) && ((i + 1) % spanCount == 0)) {
                drawHorizontalLine = false;
            }
            //横向滑动 最后一列分割线不显示
            if ((orientation == GridLayoutManager.HORIZONTAL) && position >= (itemCount - lastCount)) {
                drawVerticalLine = false;
            }

            if (drawHorizontalLine) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip starts just below the bottom margin and is one intrinsic height tall.
                // It extends one intrinsic width past the right margin, so it meets the vertical
                // strip at the corner.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                final int left = child.getLeft() - params.leftMargin;
                final int right = child.getRight() + params.rightMargin +
                        divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (drawVerticalLine) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getTop() - params.topMargin;
                // The vertical strip runs from above the top margin down past the bottom margin by
                // one intrinsic height, which covers the crossing with the horizontal strip.
                final int bottom = child.getBottom() + params.bottomMargin
                        + divider.getIntrinsicHeight();
                final int left;
                final int right;
                // In right-to-left layout the strip ends at the child's left edge, less its end
                // margin, and extends one intrinsic width further left.
                if (DisplayUtils.isRtl()) {
                    right = (child.getLeft() - params.getMarginEnd());
                    left = right - divider.getIntrinsicWidth();
                } else {
                    left = (child.getRight() + +params.getMarginEnd());
                    right = left + divider.getIntrinsicWidth();
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
