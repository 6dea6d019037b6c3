/*
 * Pull-to-refresh container. It shifts the sync_content child down by translationY while the
 * header (android.R.id.progress) sits behind it. A downward drag is taken over only when the
 * content is at its top. Passing refreshThreshold moves refreshState to 1 and calls onPullStart.
 * On release, state 1 settles to the header height as state 2, and any other state settles back to
 * 0. SettleAnimator steps each settle on the handler. When a settle to 0 started by reset
 * completes, it calls onRefresh. onRefreshFinished marks the finish so that a held header is
 * released after 1200 ms.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.coloros.cloud.R;

public class ColorRefreshView extends FrameLayout {

    private ColorRefreshHeaderView headerView;

    private FrameLayout refreshView;

    // 0: idle, 1: pulled past the threshold, 2: holding at the header height
    private int refreshState = 0;

    private boolean enabled = true;

    /**
     * Set when the host reports a finished refresh. It is read when the header reaches, or already
     * sits at, its held height.
     */
    private boolean refreshPending = false;

    private SettleAnimator settleAnimator;

    private float downX;

    private float downY;

    private int refreshThreshold;

    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;

    private boolean dragging = false;

    private int touchSlop;

    private float lastY;

    /**
     * Offset the content is held at in state 2. It is measured once in onFinishInflate.
     */
    private int headerHeight;

    private Handler handler = new Handler();

    private WebView webView;

    private RefreshListener refreshListener;

    public ColorRefreshView(Context context) {
        this(context, null);
    }

    public ColorRefreshView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both children must exist in the inflated layout under these ids, or the casts and calls
        // below fail.
        touchSlop = ViewConfiguration.getTouchSlop();

        refreshView = (FrameLayout) findViewById(R.id.sync_content);

        headerView = (ColorRefreshHeaderView) findViewById(android.R.id.progress);

        refreshThreshold = getResources().getDimensionPixelSize(R.dimen.refresh_threshold);

        headerView.setVisibility(VISIBLE);

        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Spec 0 is an unspecified size, so the header width is measured without a parent limit.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        // WRAP_CONTENT and MATCH_PARENT are negative, so only an explicit positive height is used
        // exactly. Anything else lets the header take its natural height.
        if (height > 0) {
            headerView.measure(widthSpec,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            headerView.measure(widthSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        headerHeight = headerView.getMeasuredHeight();
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!enabled) {
            return false;
        }
        // Only state 1, from crossing the threshold until release, counts as refreshing. While in
        // that state, every event is taken from the child. State 2 lets touches through.
        if (isRefreshing()) {
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                return false;

            case MotionEvent.ACTION_DOWN:
                // Only start tracking when the content is at its top
                if (canPullDown()) {
                    dragging = false;
                    activePointerId = e.getPointerId(0);
                    lastY = downY = e.getY(0);
                    downX = e.getX(0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    return true;
                }
                if (canPullDown()) {
                    int pointerIndex = e.findPointerIndex(activePointerId);

                    // Fall back to the first pointer when the active one is gone
                    if (pointerIndex == -1) {
                        activePointerId = e.getPointerId(0);
                        pointerIndex = 0;
                    }

                    final float y = e.getY(pointerIndex);
                    final float yDiff = y - lastY;
                    final float absDiff = (float) Math.abs(yDiff);
                    final float x = e.getX(pointerIndex);
                    final float absDx = (float) Math.abs(x - downX);

                    // A drag starts only after the finger moves more than touchSlop downward from
                    // the DOWN position. Upward or sideways movement never starts one.
                    if (absDiff > touchSlop &&  yDiff >= 0.0001f && canPullDown() && !isRefreshing()) {
                        lastY = y;
                        dragging = true;
                    }
                }
                break;

            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!enabled) {
            return false;
        }
        // A DOWN event that touches a screen edge is refused.
        if (e.getAction() == MotionEvent.ACTION_DOWN && e.getEdgeFlags() != 0) {
            return false;
        }
        switch (e.getAction()){
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int pointerIndex = e.findPointerIndex(activePointerId);
                    // Fall back to the first pointer when the active one is gone
                    if (pointerIndex == -1) {
                        activePointerId = e.getPointerId(0);
                        pointerIndex = 0;
                    }
                    lastY = e.getY(pointerIndex);
                    int deltaY = (int) refreshView.getTranslationY();
                    int negprog = (int) (lastY - downY);
                    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                    int screenH = metrics.heightPixels;
                    float progress = (1 - Math.abs(refreshView.getTranslationY()
                            / (float) screenH));
                    // Movement is damped to a third and shrinks as the content moves further. For
                    // example, a 300 px pull with translation 80 on a 2000 px screen gives 300 ×
                    // 0.96 / 3 = 96 px.
                    int distance = (int) (negprog * (progress) / 3);
                    int headerOffset = Math.round(Math.max(distance, 0));
                    setHeaderOffset(headerOffset);
                    int offset = Math.abs(headerOffset);
                    if (refreshThreshold > offset) {
                        float fProgress = (float) offset / (float) refreshThreshold;
                    }
                    // This fires only while state is 0, so onPullStart is called once per pull.
                    if (offset != 0 && refreshThreshold < offset
                            && refreshState == 0) {
                        refreshState = 1;
                        if (refreshListener != null) {
                            refreshListener.onPullStart();
                         }
                    }
                    return true;
                }
                return false;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                // The network check runs before the dragging check, so without a connection every
                // release resets the header and shows the toast.
                if (!com.android.ex.chips.util.CloudUtils.isNetworkConnected(getContext())) {
                    reset();
                    Toast.makeText(getContext(), getContext().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (dragging) {
                    dragging = false;
                    // Only a pull past the threshold is held. A shorter pull settles straight
                    // back.
                    if (refreshState == 1) {
                        animateToHold();
                    } else {
                        reset();
                    }
                    activePointerId = -1;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                // A DOWN event that reaches this view directly, because no child consumed it,
                // starts dragging at once.
                if (canPullDown()) {
                    activePointerId = e.getPointerId(0);
                    lastY = downY = e.getY(0);
                    dragging = true;
                    return true;
                }
                break;

            default:
                return false;
        }
        return false;
    }

    /**
     * With a WebView set, its scroll position decides. Otherwise the content counts as at its top
     * while its top edge is not above this view.
     */
    private boolean canPullDown() {
        if (webView != null) {
            return !(webView.getScrollY() > 0);
        }
        return refreshView.getTop() >= 0;
    }

    /**
     * If the header is not yet held, the pending flag is picked up by SettleAnimator when it
     * arrives at headerHeight.
     */
    public void onRefreshFinished() {
        refreshPending = true;
        if (refreshState == 2) {
            headerView.postDelayed(new RefreshViewUpdateTask(this), 1200L);
        }
    }

    public void setWebview(WebView webView) {
        this.webView = webView;
    }

    /**
     * Moves the content from fromOffset to toOffset over 200 ms with an accelerating curve,
     * re-posting itself every 16 ms. The first run only records the start time.
     */
    class SettleAnimator implements Runnable {

        final ColorRefreshView outerView = ColorRefreshView.this;

        private final int fromOffset;

        private final int toOffset;

        private final Interpolator interpolator;

        private final Handler handler;

        private boolean running = true;

        private boolean finishOnZero = false;

        private long startTime = -1;

        private int currentOffset = -1;

        public SettleAnimator(Handler handler, int fromOffset, int toOffset, boolean callfinish) {
            this.handler = handler;
            this.fromOffset = fromOffset;
            this.toOffset = toOffset;
            this.finishOnZero = callfinish;
            interpolator = new AccelerateInterpolator();
        }

        public void cancel() {
            this.running = false;
            this.handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (this.startTime == -1) {
                this.startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0–1000 over 200 ms. For example, going from 120 to 0,
                // 100 ms in gives t = 0.5 and t² = 0.25, so the offset is 120 − 30 = 90.
                long normalizedTime = (1000 * (System.currentTimeMillis() - this.startTime)) / 200L;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int offset = Math
                        .round((float) (fromOffset - toOffset)
                                * interpolator.getInterpolation(normalizedTime / 1000f));
                currentOffset = fromOffset - offset;
                setHeaderOffset(this.currentOffset);
            }
            // The loop stops once the target is reached, so onRefresh is called once per settle to
            // 0.
            if (this.currentOffset == 0 && this.finishOnZero) {
                refreshState = 0;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
            // This handles a finish that arrived during the hold animation. The delayed task is
            // built on this animator.
            if (this.currentOffset == headerHeight && refreshState == 2
                    && refreshPending) {
                headerView.postDelayed(new InnerRefreshTask(this), 1200L);
            }

            // cancel() clears running, so a replaced animator stops even if it was mid-frame.
            if (this.running && (toOffset != this.currentOffset)) {
                this.handler.postDelayed(this, 16);
            }
        }
    }

    /**
     * Runs 1200 ms after a finished refresh while holding: the finish is consumed and the header
     * settles back to 0.
     */
    void updateRefresh() {
        refreshPending = false;
        reset();
    }

    /**
     * reset is the only path that sets finishOnZero, so onRefresh follows only these settles.
     */
    protected void reset() {
        refreshState = 0;
        animateTo(0, true);
    }

    protected void animateToHold() {
        refreshState = 2;
        animateTo(headerHeight, false);
    }

    protected void setHeaderOffset(int offset) {
        refreshView.setTranslationY(offset);
    }

    /**
     * Any running settle is cancelled first, so only one animator moves the content at a time.
     */
    protected void animateTo(int to, boolean finishOnHold) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        int offset = (int) refreshView.getTranslationY();
        // When the content is already at the target, no animator runs, so onRefresh is not called.
        if (offset != to) {
            settleAnimator = new SettleAnimator(this.handler, offset, to, finishOnHold);
            handler.post(settleAnimator);
        }
    }

    public boolean isRefreshing() {
        return refreshState == 1;
    }

    public FrameLayout getRefreshView() {
        return refreshView;
    }

    public void setNeedHeaderRefresh(boolean refresh) {

    }

    /**
     * Callbacks for the pull gesture. onPullStart runs when the threshold is crossed, and
     * onRefresh runs after a settle to 0 started by reset.
     */
    public interface RefreshListener {

        void onRefresh();

        void onPullStart();
    }


}
