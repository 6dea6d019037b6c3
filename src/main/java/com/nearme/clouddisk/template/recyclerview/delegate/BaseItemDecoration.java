/*
 * Draws a single-direction divider after each child of a RecyclerView, using a themed or resource
 * drawable, a solid colour, or both. In VERTICAL mode each item reserves a right gap and a
 * vertical strip is painted to its right across the parent's height; in HORIZONTAL mode each item
 * reserves a bottom gap and a horizontal strip is painted below it across the parent's width.
 * setPadding shortens every strip by the same amount at both ends.
 */
package com.nearme.clouddisk.template.recyclerview.delegate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RecycleView 通用 item 分割线
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {

    @IntDef({Direction.VERTICAL, Direction.HORIZONTAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
        int VERTICAL = RecyclerView.VERTICAL;
        int HORIZONTAL = RecyclerView.HORIZONTAL;
    }
    
    /**
     * Reading this attribute gives the theme's list divider, which every constructor loads first.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};//系统自带的分割线属性

    private int mOrientation;
    private Drawable mDivider;//分割线drawable

    private Paint mPaint;

    private int mDividerSize;//分割线size

    /**
     * Defaults to 0, so a strip runs the full length of the parent's (padded) area until
     * setPadding is called.
     */
    private int mPadding;//分割线两边的像素值

    public BaseItemDecoration(Context context, @Direction int orientation) {
        if (orientation != Direction.VERTICAL && orientation != Direction.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.mOrientation = orientation;
        // The TypedArray is recycled right after the drawable is read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        if (mDivider != null) {
            // The drawable's intrinsic height becomes the strip thickness in both modes, including
            // VERTICAL mode, where it is used as a width.
            mDividerSize = mDivider.getIntrinsicHeight();
        }
        a.recycle();
    }

    /**
     * @param context     上下文
     * @param orientation item方向
     * @param resId       drawable图片资源id
     */
    public BaseItemDecoration(Context context, @Direction int orientation, @DrawableRes int resId) {
        this(context, orientation);
        // Replaces the themed drawable; when the resource resolves to null, mDivider becomes null
        // and the size read from the theme is kept.
        mDivider = ContextCompat.getDrawable(context, resId);
        if (mDivider != null) {
            mDividerSize = mDivider.getIntrinsicHeight();
        }
    }

    /**
     * @param context      上下文
     * @param orientation  item方向
     * @param size         分割线size，单位px
     * @param dividerColor 分割线颜色
     */
    public BaseItemDecoration(Context context, @Direction int orientation, int size, @ColorInt int dividerColor) {
        // The themed drawable loaded by the delegated constructor stays set, so both it and the
        // coloured rectangle are painted, the rectangle on top, with the given size as thickness.
        this(context, orientation);
        mDividerSize = size;
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 获取该view在adapter中的位置
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Runs the position-based overload first; its result is overwritten by the outRect.set
        // calls below.
        getItemOffsets(outRect, position, parent);
        if (mOrientation == RecyclerView.VERTICAL) {
            //垂直方向，设置右偏移量为分割线宽度，底部不设置偏移量。
            outRect.set(0, 0, mDividerSize, 0);
        } else if (mOrientation == RecyclerView.HORIZONTAL) {
            //水平方向，设置底部偏移量为分割线宽度，右侧不设置偏移量。
            outRect.set(0, 0, 0, mDividerSize);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The canvas-only overload runs before the strips, so anything it draws sits underneath
        // them.
        onDraw(c, parent);
        if (mOrientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent);
        } else if (mOrientation == RecyclerView.HORIZONTAL) {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制垂直方向的分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // save and restore limit the clipRect below to this method's drawing.
        c.save();
        int top;
        int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop() + mPadding;
            // With clipToPadding, a parent 500 high with 10 padding top and bottom and mPadding 4
            // gives strips from 14 to 486.
            bottom = parent.getHeight() - parent.getPaddingBottom() - mPadding;
            c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            // mPadding距离顶部和底部的距离默认为0，即分割线和view等高.
            top = mPadding;
            bottom = parent.getHeight() - mPadding;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) child.getLayoutParams());
            // Adding the translation makes the strip follow a child that is being animated or
            // moved, rounded to whole pixels.
            int left = Math.round(ViewCompat.getTranslationX(child)) + child.getRight() + params.rightMargin;
            int right = left + mDividerSize;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
        c.restore();
    }

    /**
     * 绘制水平方向的分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        int left;
        int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + mPadding;
            right = parent.getWidth() - parent.getPaddingRight() - mPadding;
            c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = mPadding;
            right = parent.getWidth() - mPadding;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) child.getLayoutParams());
            // Same rule as drawVertical, using the vertical translation and the bottom margin.
            int top = Math.round(ViewCompat.getTranslationY(child)) + child.getBottom() + params.bottomMargin;
            int bottom = top + mDividerSize;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
        c.restore();
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

}
