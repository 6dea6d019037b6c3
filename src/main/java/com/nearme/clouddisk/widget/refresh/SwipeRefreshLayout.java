/*
 * Adds pull-to-refresh above its content. The adapter's head view is inserted first with zero
 * height. Interception starts a drag for a downward move past the touch slop, but only while
 * refresh is enabled, no refresh is running, and the target cannot scroll up. onTouchEvent then
 * sizes the head to half the finger travel and tells the adapter whether to pull or relax.
 * Releasing at or past 56dp holds the head open and starts the refresh until setRefreshComplete or
 * resetToOriginState collapses it. mDragging and mDownY carry the gesture from interception to
 * touch handling.
 */
package com.nearme.clouddisk.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container: the adapter's head view sits above the content; pulling the content
 * down from its top shows the head, and releasing it past the head's full height starts a refresh
 * (adapter.startRefresh). setRefreshComplete ends it and hides the head again.
 */
public class SwipeRefreshLayout extends LinearLayout {

    private final IRefreshAdapter mAdapter;
    private final View mHeadView;
    private final int mTouchSlop;
    private final int mRefreshHeight;
    private View mTargetView;
    private boolean mEnableRefresh = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 56dp in pixels; at density 3 this is 168 px. Because the pull is halved, the finger must
        // travel 336 px to reach it.
        mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mAdapter = new SwipeRefreshAdapter(context);
        mHeadView = mAdapter.createHeadView();
        // Index 0 in a vertical layout puts the head above the content. Zero height keeps it
        // hidden until a pull.
        addView(mHeadView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public IRefreshAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The scrolling content whose top decides when a pull may start.
     */
    public void setTargetView(View view) {
        mTargetView = view;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        // During a refresh the head stays open until setRefreshComplete, even once refresh is
        // disabled.
        if (!enable && !mRefreshing) {
            setHeadHeight(0);
        }
    }

    public void setRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mAdapter.refreshCompleted();
        }
        setHeadHeight(0);
    }

    /**
     * Hides the head without any callback.
     */
    public void resetToOriginState() {
        mRefreshing = false;
        mDragging = false;
        mAdapter.reset();
        setHeadHeight(0);
    }

    private boolean canTargetScrollUp() {
        return mTargetView != null && mTargetView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableRefresh || mRefreshing || canTargetScrollUp()) {
            // mDownY keeps tracking while a pull is not allowed. A pull that begins once the
            // content reaches its top is then measured from the last position seen, not from the
            // original touch.
            mDownY = ev.getY();
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop counts. Once this returns true, later
                // events go straight to onTouchEvent.
                if (ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                    mAdapter.startPull();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        // The pull is half the finger distance and never negative: 300 px down gives a 150 px
        // head, and moving above mDownY gives 0.
        float pulled = Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeadHeight((int) pulled);
                if (pulled >= mRefreshHeight) {
                    mAdapter.noticeToRelax();
                } else {
                    mAdapter.noticeToPull();
                }
                mAdapter.onPositionChange(pulled, mRefreshHeight, 0, true, 0);
                return true;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                if (pulled >= mRefreshHeight) {
                    // mRefreshing blocks interception, so no new pull starts until the refresh is
                    // completed or reset.
                    mRefreshing = true;
                    setHeadHeight(mRefreshHeight);
                    mAdapter.startRefresh();
                } else {
                    setHeadHeight(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                setHeadHeight(0);
                return true;
            default:
                return true;
        }
    }

    private void setHeadHeight(int height) {
        ViewGroup.LayoutParams params = mHeadView.getLayoutParams();
        // Layout params are set only when the height actually changes, so move events that round
        // to the same value do not each request a layout.
        if (params != null && params.height != height) {
            params.height = height;
            mHeadView.setLayoutParams(params);
        }
    }
}
