/*
 * Draws a horizontal storage bar from nine-patch pieces: one segment per module, sized by its
 * share of the total, followed by an unused-space patch that fills the rest of the width. init
 * decodes three default patches. onLayout sets the drawing band: the top sits at a quarter of the
 * view height and the bar spans the full width. onDraw reads the entity list, the total and the
 * insufficient flag given through the setters. When there are no entities, or space is
 * insufficient, it draws one full-width patch instead of segments. Only setEntityList calls
 * invalidate, so the other setters take effect on the next draw.
 */
package com.coloros.cloud.widget.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.cloud.R;
import com.coloros.cloud.sdk.utils.LogUtil;

import java.util.ArrayList;

public class CloudSpaceChartView extends View {
    /**
     * Segments in draw order. A null or empty list switches onDraw to the single-patch mode.
     */
    private ArrayList<ModuleEntity> mEntityList;
    private boolean mInsufficient;
    private NinePatch mInsufficientPatch;
    private NinePatch mSpaceChartPatch;
    private NinePatch mUnusedSpacePatch;
    private Paint mPaint;

    private float mWidth;
    private float mHeight;
    private float mDrawTop;
    private float mDrawLeft;
    private float mChartWidth;
    private float mChartHeight = 68;
    /**
     * onDraw multiplies this by 1024 and divides ModuleEntity.size by the result, so it must be in
     * a unit 1024 times larger than the sizes. SpaceLoadTask fills sizes in kilobytes, which makes
     * this megabytes. The default of 5 * 1024 equals 5120.
     */
    private long mTotalSize = 5 * 1024;

    public CloudSpaceChartView(Context context) {
        super(context);
        init();
    }

    public CloudSpaceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds each default patch from its bitmap's nine-patch chunk. The public setters can replace
     * these patches later.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cs_space_default_chart);
        mUnusedSpacePatch = new NinePatch(bmp, bmp.getNinePatchChunk());
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cs_space_beyond_max);
        mSpaceChartPatch = new NinePatch(bmp, bmp.getNinePatchChunk());
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cs_space_insufficient);
        mInsufficientPatch = new NinePatch(bmp, bmp.getNinePatchChunk());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = mDrawLeft;
        // Single-patch mode. The rectangle's height always comes from mSpaceChartPatch, even when
        // the insufficient patch is the one drawn.
        if (mEntityList == null || mEntityList.size() == 0 || mInsufficient) {
            if (mSpaceChartPatch != null) {
                Rect boundsRect = new Rect((int) startX, (int) mDrawTop, (int) (mDrawLeft + mChartWidth),
                        (int) mDrawTop + mSpaceChartPatch.getHeight());
                if (mInsufficient) {
                    if (mInsufficientPatch != null) {
                        mInsufficientPatch.draw(canvas, boundsRect);
                    } else {
                        mSpaceChartPatch.draw(canvas, boundsRect);
                    }
                } else {
                    mSpaceChartPatch.draw(canvas, boundsRect);
                }
            }
        } else {
            int moduleCount = mEntityList.size();
            for (int i = 0; i < moduleCount; i++) {
                ModuleEntity entity = mEntityList.get(i);
                // Fraction of the total, for example a size of 51200 against a total of 5120 gives
                // 51200 / 5242880, about 0.0098. As the first segment this is raised to 0.01,
                // which is 10 px on a 1000 px chart.
                float percentage = entity.size / (float) (mTotalSize * 1024);
                // The first segment and every non-empty one keep a minimum visible width
                if (i == 0) {
                    if (percentage < 0.01) {
                        percentage = 0.01f;
                    }
                } else if (entity.size == 0) {
                    // Zero-size modules after the first are skipped and take no width.
                    continue;
                } else {
                    if (percentage < 0.005) {
                        percentage = 0.005f;
                    }
                }
                float width = percentage * mChartWidth;
                // False only when width is not positive, for example when mChartWidth is still 0
                // before layout. The loop then stops.
                if (startX < (startX + width)) {
                    Rect boundsRect = new Rect((int) startX, (int) mDrawTop, (int) (startX + width),
                            (int) mDrawTop + entity.patch.getHeight());
                    entity.patch.draw(canvas, boundsRect);
                    startX = startX + width;
                } else {
                    break;
                }
            }
            // The unused patch starts where the last segment ended. It is skipped when the minimum
            // widths have pushed startX past the right edge, for example segments adding up to
            // 1002 px on a 1000 px chart. A null patch also skips it.
            if (mUnusedSpacePatch != null) {
                float unusedWidth = mDrawLeft + mChartWidth;
                if (startX <= unusedWidth) {
                    Rect boundsRect = new Rect((int) startX, (int) mDrawTop, (int) (mDrawLeft + mChartWidth),
                            (int) mDrawTop + mUnusedSpacePatch.getHeight());
                    mUnusedSpacePatch.draw(canvas, boundsRect);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
        // A quarter of the view height, for example 20 for an 80 px tall view.
        mDrawTop = (float) (mHeight * 0.25);
        mDrawLeft = 0;
        mChartWidth = mWidth;
        LogUtil.i("CloudSpaceChartView", "onLayout  mWidth = " + mWidth + ", "
                + "mHeight = " + mHeight + ", mDrawTop = " + mDrawTop + ", "
                + "mDrawLeft = " + mDrawLeft + ", mChartHeight = " + mChartHeight + ","
                + " mChartWidth = " + mChartWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setEntityList(ArrayList<ModuleEntity> entityList) {
        mEntityList = entityList;
        invalidate();
    }

    public void setSpaceChartBkg(NinePatch spaceChartPatch) {
        mSpaceChartPatch = spaceChartPatch;
    }

    /**
     * Does not invalidate. The flag is read on the next onDraw.
     */
    public void setSpaceInsufficient(boolean insufficient) {
        mInsufficient = insufficient;
    }

    /**
     * A null argument is ignored, so the current insufficient patch stays.
     */
    public void setSpaceInsufficientBkg(NinePatch insufficientPatch) {
        if (insufficientPatch != null) {
            mInsufficientPatch = insufficientPatch;
        }
    }

    /**
     * A non-positive total falls back to 5120, the same as the initial value. This keeps the
     * denominator in onDraw from being zero or negative.
     */
    public void setTotalSize(long totalSize) {
        if (totalSize > 0) {
            mTotalSize = totalSize;
        } else {
            mTotalSize = 5120L;
        }
    }

    public void setUnusedSpaceChart(NinePatch unusedSpacePatch) {
        mUnusedSpacePatch = unusedSpacePatch;
    }
}
