/*
 * Draws a horizontal storage-usage bar made of one nine-patch segment per module, each as wide as
 * that module's share of the total, followed by an unused nine-patch that fills the rest. When the
 * list is null or empty, or space is flagged insufficient, it instead paints one full-width
 * background, picking the insufficient image when flagged. onLayout sets the drawing area that
 * onDraw reads: full width, with the top at a quarter of the height. Only setEntityList requests a
 * redraw; the other setters take effect at the next draw.
 */
package com.nearme.clouddisk.widget;

import com.coloros.cloud.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nearme.clouddisk.data.ModuleSpaceEntity;

import java.util.ArrayList;

public class CloudDiskSpaceView extends View {

    private static final String TAG = "CloudSpaceChartView";

    /**
     * Fallback total, used until setTotalSize gets a positive value; onDraw multiplies the total
     * by 1024 before dividing, so entity sizes are counted in units 1024 times smaller than the
     * total's.
     */
    private static final long DEFAULT_TOTAL_SIZE = 5 * 1024;

    /**
     * Minimum share for the first module, which is drawn even when its size is zero.
     */
    private final double mFirstModuleMinPercent = 0.01;
    private final double mLeftStartPercent = 0.05;
    /**
     * Minimum share for every later module that has a non-zero size.
     */
    private final double mMinPercent = 0.005;
    /**
     * Fraction of the view height at which the bar's top edge sits.
     */
    private final double mTopStartPercent = 0.25;
    private float mChartHeight = 68f;
    private float mChartWidth;
    private float mDrawLeft;
    private float mDrawTop;
    private ArrayList<ModuleSpaceEntity> mEntityList;
    private float mHeight;
    private boolean mIsSpaceInsufficient;
    private Paint mPaint;
    private NinePatch mSpaceChartBkg;
    private NinePatch mSpaceInsufficientBkg;
    private long mTotalSize = DEFAULT_TOTAL_SIZE;
    private NinePatch mUnusedSpaceChart;
    private float mWidth;

    public CloudDiskSpaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CloudDiskSpaceView(Context context) {
        super(context);
        init();
    }

    /**
     * Each drawable is decoded once, and its nine-patch chunk supplies the stretch regions used
     * when segments are drawn at arbitrary widths.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        Bitmap unusedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_unused_space_chart);
        mUnusedSpaceChart = new NinePatch(unusedBitmap, unusedBitmap.getNinePatchChunk());

        Bitmap bkgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_disk_chart_bkg);
        mSpaceChartBkg = new NinePatch(bkgBitmap, bkgBitmap.getNinePatchChunk());

        Bitmap insufficientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_disk_space_insufficient_bkg);
        mSpaceInsufficientBkg = new NinePatch(insufficientBitmap, insufficientBitmap.getNinePatchChunk());
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mDrawLeft;
        ArrayList<ModuleSpaceEntity> arrayList = mEntityList;
        // Segments are drawn only for a non-empty list when space is not flagged insufficient;
        // otherwise the else branch paints a single background.
        if (arrayList != null && arrayList.size() != 0 && !mIsSpaceInsufficient) {
            int size = mEntityList.size();

            for (int i = 0; i < size; i++) {
                ModuleSpaceEntity entity = mEntityList.get(i);

                // With the default total of 5120, the divisor is 5,242,880; an entity of 524,288
                // gives 0.1, which is a 100 px segment on a 1000 px chart.
                double spacePercent = (float) entity.mSpaceSize / (mTotalSize * 1024L);
                // On a 1000 px chart the first segment is at least 10 px even at size zero; later
                // zero-size modules are skipped and the others get at least 5 px.
                if (i == 0) {
                    if (spacePercent < mFirstModuleMinPercent) {
                        spacePercent = mFirstModuleMinPercent;
                    }
                } else {
                    if (entity.mSpaceSize == 0) {
                        continue;
                    }
                    if (spacePercent < mMinPercent) {
                        spacePercent = mMinPercent;
                    }
                }
                float spaceUsedWidth = (float) spacePercent * mChartWidth;
                float right = left + spaceUsedWidth;
                // When the width is zero, for example before layout sets mChartWidth, no segment
                // would have width and the loop stops.
                if (left < right) {
                    // Each segment takes its height from its own nine-patch and starts where the
                    // previous one ended, so the segments abut.
                    Rect rect = new Rect((int) left, (int) mDrawTop, (int) right, ((int) mDrawTop) + entity.mNinePatch.getHeight());
                    entity.mNinePatch.draw(canvas, rect);
                    left = right;
                } else {
                    break;
                }
            }
            NinePatch ninePatch = mUnusedSpaceChart;
            // Segments are not capped at the chart width, so when their shares sum above 1 they
            // run past the right edge and no unused part is drawn.
            if (ninePatch != null && left <= (mDrawLeft + mChartWidth)) {
                Rect unusedRect = new Rect((int) left, (int) mDrawTop, (int) (mDrawLeft + mChartWidth), ((int) mDrawTop) + ninePatch.getHeight());
                mUnusedSpaceChart.draw(canvas, unusedRect);
            }
        } else if (mSpaceChartBkg != null) {
            // Here left still equals mDrawLeft, so the background spans the whole chart width.
            Rect bkgRect = new Rect((int) left, (int) mDrawTop, (int) (mDrawLeft + mChartWidth), ((int) mDrawTop) + mSpaceChartBkg.getHeight());
            if (mIsSpaceInsufficient && mSpaceInsufficientBkg != null) {
                mSpaceInsufficientBkg.draw(canvas, bkgRect);
            } else {
                mSpaceChartBkg.draw(canvas, bkgRect);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout; a 100 px tall view puts the bar top at 25 px.
        mWidth = getWidth();
        mHeight = getHeight();
        mDrawTop = (float) (mHeight * mTopStartPercent);
        mDrawLeft = 0;
        mChartWidth = mWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setEntityList(ArrayList<ModuleSpaceEntity> arrayList) {
        mEntityList = arrayList;
        invalidate();
    }

    /**
     * Stores without invalidating; a null value turns off the fallback background branch entirely.
     */
    public void setSpaceChartBkg(NinePatch ninePatch) {
        mSpaceChartBkg = ninePatch;
    }

    /**
     * Does not invalidate; the new flag applies at the next draw.
     */
    public void setSpaceInsufficient(boolean isSpaceInsufficient) {
        mIsSpaceInsufficient = isSpaceInsufficient;
    }

    /**
     * Null is ignored here, unlike setSpaceChartBkg and setUnusedSpaceChart.
     */
    public void setSpaceInsufficientBkg(NinePatch nine) {
        if (nine != null) {
            mSpaceInsufficientBkg = nine;
        }
    }

    /**
     * Zero or negative sizes reset the total to the default, which keeps the divisor in onDraw
     * from being zero.
     */
    public void setTotalSize(long size) {
        if (size > 0) {
            mTotalSize = size;
        } else {
            mTotalSize = DEFAULT_TOTAL_SIZE;
        }
    }

    public void setUnusedSpaceChart(NinePatch ninePatch) {
        mUnusedSpaceChart = ninePatch;
    }


}
