/*
 * Extends the material BottomSheetBehavior but keeps its own copies of the state, peek height,
 * hideability, fit-to-contents and draggability, and works out the sheet's offsets itself.
 * onLayoutChild measures the parent, derives the expanded, half-expanded and collapsed tops and
 * places the child for the current state. Touches go through a ViewDragHelper built with
 * BottomSheetDragCallback, while nested scrolls from the first nested-scrolling descendant move
 * the sheet directly. State changes made here go through setStateInternal, which notifies the
 * registered callbacks, and dispatchOnSlide reports positions. setState settles at once or posts a
 * SettleRunnable while a layout is pending; SettleFrame then steps the drag helper each frame
 * until the target state is set.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Bottom sheet behavior of the panels. It keeps its own state and offsets so that BottomSheetDragCallback
 * can read them, and lets a PanelDragDelegate (a PanelDragHandler) pull the sheet above its expanded
 * offset. States are the BottomSheetBehavior ones: 1 dragging, 2 settling, 3 expanded, 4 collapsed,
 * 5 hidden, 6 half expanded.
 */
public class NearBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * getState returns this field, not the superclass's state.
     */
    int state = STATE_COLLAPSED;
    boolean touchingScrollingChild;
    int activePointerId = MotionEvent.INVALID_POINTER_ID;
    @Nullable
    WeakReference<View> nestedScrollingChildRef;
    @Nullable
    WeakReference<V> viewRef;
    boolean draggable = true;
    @Nullable
    PanelDragDelegate panelDragDelegate;
    @Nullable
    PanelDismissListener panelDismissListener;
    /**
     * The offsets below are child tops in px from the parent's top, so a larger value means a
     * lower sheet.
     */
    int parentHeight;
    boolean fitToContents = true;
    int fitToContentsOffset;
    int halfExpandedOffset;
    int expandedOffset;
    int collapsedOffset;
    boolean hideable;
    boolean dismissedByDrag;
    boolean draggingPanelUp;
    @Nullable
    MaterialShapeDrawable materialShapeDrawable;

    private int peekHeight;
    private boolean peekHeightAuto;
    private boolean ignoreEvents;
    private int initialY;
    private int lastNestedScrollDy;
    private boolean nestedScrolled;
    private float maximumVelocity;
    @Nullable
    private ViewDragHelper viewDragHelper;
    @Nullable
    private VelocityTracker velocityTracker;
    private final ArrayList<BottomSheetCallback> callbacks = new ArrayList<>();
    @Nullable
    private BottomSheetCallback panelStateListener;

    public NearBottomSheetBehavior() {
    }

    public NearBottomSheetBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // PEEK_HEIGHT_AUTO is negative, so the stored peek is clamped to 0 until a layout computes
        // the automatic one.
        this.peekHeightAuto = super.getPeekHeight() == PEEK_HEIGHT_AUTO;
        this.peekHeight = Math.max(super.getPeekHeight(), 0);
        this.hideable = super.isHideable();
        this.fitToContents = super.isFitToContents();
        this.draggable = super.isDraggable();
        // Velocity cap used by getYVelocity; read again from the parent's context on the first
        // layout.
        this.maximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    // ---- panel setters used by NearPanelDialog and NearBottomSheetDialogFragment ----

    public void setDragDelegate(@Nullable PanelDragDelegate delegate) {
        this.panelDragDelegate = delegate;
    }

    public void setPanelDismissListener(@Nullable PanelDismissListener listener) {
        this.panelDismissListener = listener;
    }

    public void setPanelStateListener(@Nullable BottomSheetCallback listener) {
        // One panel state listener is registered at a time; the previous one is removed from the
        // callbacks before the new one is added.
        if (this.panelStateListener != null) {
            removeBottomSheetCallback(this.panelStateListener);
        }
        this.panelStateListener = listener;
        if (listener != null) {
            addBottomSheetCallback(listener);
        }
    }

    public void setPanelPeekHeight(int peekHeight) {
        setPeekHeight(peekHeight);
    }

    public void setPanelHideable(boolean hideable) {
        setHideable(hideable);
    }

    public void setPanelState(int state) {
        setState(state);
    }

    public boolean isPanelDraggable() {
        return this.draggable;
    }

    /** Same rule as PanelStateCallback: a sheet the user may drag hides the keyboard while it moves. */
    public boolean shouldHideKeyboardOnDrag() {
        return this.draggable;
    }

    // ---- properties ----

    @Override
    public void setPeekHeight(int peekHeight) {
        super.setPeekHeight(peekHeight);
        this.peekHeightAuto = peekHeight == PEEK_HEIGHT_AUTO;
        this.peekHeight = Math.max(peekHeight, 0);
        // Offsets can be recomputed only once a layout has set viewRef and parentHeight; before
        // that, the next onLayoutChild picks up the new peek. A relayout is requested only while
        // collapsed, since only the collapsed top depends on the peek height.
        if (this.viewRef != null && this.parentHeight > 0) {
            calculateCollapsedOffset();
            if (this.state == STATE_COLLAPSED) {
                V view = this.viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }
    }

    @Override
    public int getPeekHeight() {
        return this.peekHeightAuto ? PEEK_HEIGHT_AUTO : this.peekHeight;
    }

    @Override
    public void setHideable(boolean hideable) {
        super.setHideable(hideable);
        // super.setHideable always runs, but the local flag and the collapse below act only on a
        // real change.
        if (this.hideable != hideable) {
            this.hideable = hideable;
            // A sheet that may no longer hide cannot stay hidden, so it is collapsed; setState
            // goes ahead because collapsed differs from the stored hidden state.
            if (!hideable && this.state == STATE_HIDDEN) {
                setState(STATE_COLLAPSED);
            }
        }
    }

    @Override
    public boolean isHideable() {
        return this.hideable;
    }

    @Override
    public void setFitToContents(boolean fitToContents) {
        super.setFitToContents(fitToContents);
        this.fitToContents = fitToContents;
        // Skipped before the first layout, which recalculates the offset anyway.
        if (this.viewRef != null) {
            calculateCollapsedOffset();
        }
    }

    @Override
    public boolean isFitToContents() {
        return this.fitToContents;
    }

    @Override
    public void setDraggable(boolean draggable) {
        super.setDraggable(draggable);
        this.draggable = draggable;
    }

    @Override
    public boolean isDraggable() {
        return this.draggable;
    }

    @Override
    public int getExpandedOffset() {
        // With fit-to-contents, the expanded top is where the sheet's bottom meets the parent's
        // bottom: a 2000 px parent and a 1200 px sheet give 800.
        return this.fitToContents ? this.fitToContentsOffset : this.expandedOffset;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void addBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        // A callback added twice is notified once.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    @Deprecated
    public void setBottomSheetCallback(BottomSheetCallback callback) {
        // Clears every callback, including one registered through setPanelStateListener, though
        // panelStateListener still refers to it.
        this.callbacks.clear();
        if (callback != null) {
            this.callbacks.add(callback);
        }
    }

    // ---- layout ----

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // The first layout binds the behavior to this child; later layouts keep the same weak
        // reference.
        if (this.viewRef == null) {
            this.viewRef = new WeakReference<>(child);
            this.maximumVelocity = ViewConfiguration.get(parent.getContext()).getScaledMaximumFlingVelocity();
        }
        if (this.viewDragHelper == null) {
            this.viewDragHelper = ViewDragHelper.create(parent, new BottomSheetDragCallback(this));
        }
        // The top is read before the parent lays the child out, so a sheet being dragged or
        // settled can be put back where it was.
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        this.parentHeight = parent.getHeight();
        if (this.peekHeightAuto) {
            // Same rule as the material sheet: a 16:9 band of the width, at least 64dp.
            int minPeek = (int) (64 * parent.getResources().getDisplayMetrics().density);
            // For example, a 2000 px high, 1080 px wide parent gives 2000 − 607 = 1393 px, unless
            // that is under 64 dp.
            this.peekHeight = Math.max(minPeek, this.parentHeight - parent.getWidth() * 9 / 16);
        }
        // Clamped at 0, so a sheet taller than the parent expands to the parent's top instead of
        // above it.
        this.fitToContentsOffset = Math.max(0, this.parentHeight - child.getHeight());
        this.halfExpandedOffset = this.parentHeight / 2;
        calculateCollapsedOffset();
        // Each state adds its offset to where the parent placed the child; a hidden state on a
        // sheet that is not hideable matches no branch, and the child stays put.
        if (this.state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, getExpandedOffset());
        } else if (this.state == STATE_HALF_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, this.halfExpandedOffset);
        } else if (this.hideable && this.state == STATE_HIDDEN) {
            ViewCompat.offsetTopAndBottom(child, this.parentHeight);
        } else if (this.state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, this.collapsedOffset);
        } else if (this.state == STATE_DRAGGING || this.state == STATE_SETTLING) {
            // Dragging or settling: the child is shifted back to its pre-layout top so the gesture
            // or animation carries on.
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }
        // Refreshed on every layout, and holds null when no descendant has nested scrolling
        // enabled.
        this.nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    private void calculateCollapsedOffset() {
        if (this.fitToContents) {
            // With fit-to-contents the collapsed top never sits above the expanded one: parent
            // 2000, peek 600 and fit offset 1500 give 1500, not 1400.
            this.collapsedOffset = Math.max(this.parentHeight - this.peekHeight, this.fitToContentsOffset);
        } else {
            this.collapsedOffset = this.parentHeight - this.peekHeight;
        }
    }

    @Nullable
    private View findScrollingChild(View view) {
        // Depth-first, the view itself first and then its children in order; the first match wins.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // A sheet that is not shown or not draggable ignores the event and does not intercept it.
        if (!child.isShown() || !this.draggable) {
            this.ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        // A new gesture starts a fresh velocity tracker and forgets the old pointer.
        if (action == MotionEvent.ACTION_DOWN) {
            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int initialX = (int) event.getX();
                this.initialY = (int) event.getY();
                // While settling, a touch on the list is not recorded as a touch on the scrolling
                // child.
                if (this.state != STATE_SETTLING) {
                    View scroll = this.nestedScrollingChildRef != null ? this.nestedScrollingChildRef.get() : null;
                    if (scroll != null && parent.isPointInChildBounds(scroll, initialX, this.initialY)) {
                        this.activePointerId = event.getPointerId(event.getActionIndex());
                        this.touchingScrollingChild = true;
                    }
                }
                // The gesture is ignored only when it started neither on the recorded scrolling
                // child nor anywhere on the sheet.
                this.ignoreEvents = this.activePointerId == MotionEvent.INVALID_POINTER_ID
                        && !parent.isPointInChildBounds(child, initialX, this.initialY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touchingScrollingChild = false;
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                // The end of an ignored gesture clears the flag and is not intercepted.
                if (this.ignoreEvents) {
                    this.ignoreEvents = false;
                    return false;
                }
                break;
            default:
                break;
        }
        if (!this.ignoreEvents && this.viewDragHelper != null && this.viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        View scroll = this.nestedScrollingChildRef != null ? this.nestedScrollingChildRef.get() : null;
        // Otherwise a move outside the scrolling child that has passed the touch slop vertically
        // is taken, unless the sheet is already dragging; moves inside the list are left to nested
        // scrolling.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !this.ignoreEvents
                && this.state != STATE_DRAGGING
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && this.viewDragHelper != null
                && Math.abs(this.initialY - event.getY()) > this.viewDragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A new touch while a drag is in progress is consumed without being passed on.
        if (this.state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // The drag helper sees events only while the sheet is draggable, yet the tracker below
        // records them either way.
        if (this.viewDragHelper != null && this.draggable) {
            this.viewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        // Once the finger has moved past the touch slop from its down position, the sheet is
        // captured directly with the current pointer.
        if (this.viewDragHelper != null && action == MotionEvent.ACTION_MOVE && !this.ignoreEvents
                && Math.abs(this.initialY - event.getY()) > this.viewDragHelper.getTouchSlop()) {
            this.viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        // Returning true keeps the rest of the gesture coming to this behavior unless it is
        // ignored.
        return !this.ignoreEvents;
    }

    // ---- nested scrolling ----

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        this.lastNestedScrollDy = 0;
        this.nestedScrolled = false;
        // Only vertical nested scrolls are followed, and each starts with no recorded step.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // Non-touch (fling) scroll steps are left alone here.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        View scrollingChild = this.nestedScrollingChildRef != null ? this.nestedScrollingChildRef.get() : null;
        // Only the scrolling child found at the last layout can move the sheet.
        if (target != scrollingChild) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        // A positive dy moves the sheet up: it takes the whole step until the expanded top, then
        // only what is left; top 900, expanded 800 and dy 150 consume 100, leave the top at 800
        // and the remaining 50 to the list.
        if (dy > 0) {
            if (newTop < getExpandedOffset()) {
                consumed[1] = currentTop - getExpandedOffset();
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                // A sheet that is not draggable leaves the step to the list, and the step is not
                // recorded.
                if (!this.draggable) {
                    return;
                }
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (dy < 0 && !target.canScrollVertically(-1)) {
            // Past the collapsed top the sheet follows only if hideable, otherwise it stops at
            // collapsed: top 1380, collapsed 1400 and dy −50 consume −20 and leave the top at
            // 1400.
            if (newTop <= this.collapsedOffset || this.hideable) {
                if (!this.draggable) {
                    return;
                }
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            } else {
                consumed[1] = currentTop - this.collapsedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_COLLAPSED);
            }
        }
        // Also reached when dy is 0 or the list could still scroll up, so such a step still
        // reports a slide and is recorded.
        dispatchOnSlide(child.getTop());
        this.lastNestedScrollDy = dy;
        this.nestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                   @NonNull View target, int type) {
        // Resting exactly at the expanded top marks it expanded without settling.
        if (child.getTop() == getExpandedOffset()) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        View scrollingChild = this.nestedScrollingChildRef != null ? this.nestedScrollingChildRef.get() : null;
        // Nothing settles unless a step of this scroll was recorded.
        if (target != scrollingChild || !this.nestedScrolled) {
            return;
        }
        int top;
        int targetState;
        // An upward last step always expands; half-expanded is never a target here.
        if (this.lastNestedScrollDy > 0) {
            top = getExpandedOffset();
            targetState = STATE_EXPANDED;
        } else if (this.hideable && shouldHide(child, getYVelocity())) {
            top = this.parentHeight;
            targetState = STATE_HIDDEN;
        } else {
            int currentTop = child.getTop();
            // Otherwise the nearer of expanded and collapsed wins, and a tie goes to collapsed.
            if (Math.abs(currentTop - getExpandedOffset()) < Math.abs(currentTop - this.collapsedOffset)) {
                top = getExpandedOffset();
                targetState = STATE_EXPANDED;
            } else {
                top = this.collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
        }
        startSettlingAnimation(child, targetState, top, false);
        this.nestedScrolled = false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                    @NonNull View target, float velocityX, float velocityY) {
        View scrollingChild = this.nestedScrollingChildRef != null ? this.nestedScrollingChildRef.get() : null;
        if (scrollingChild != null && target == scrollingChild) {
            // The fling is consumed while the sheet is not expanded, so the list does not fling.
            return this.state != STATE_EXPANDED;
        }
        return false;
    }

    private float getYVelocity() {
        if (this.velocityTracker == null) {
            return 0.0f;
        }
        // Units of 1000 give px per second, capped at the maximum fling velocity.
        this.velocityTracker.computeCurrentVelocity(1000, this.maximumVelocity);
        return this.velocityTracker.getYVelocity(this.activePointerId);
    }

    // ---- state ----

    @Override
    public void setState(int state) {
        // Dragging and settling are owned by the drag and settle paths and rejected from outside.
        if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            throw new IllegalArgumentException("STATE_" + (state == STATE_DRAGGING ? "DRAGGING" : "SETTLING")
                    + " should not be set externally.");
        }
        // Hiding a sheet that is not hideable, or asking for the current state, does nothing.
        if ((!this.hideable && state == STATE_HIDDEN) || state == this.state) {
            return;
        }
        // Before the first layout only the state is stored; onLayoutChild then places the child
        // for it.
        if (this.viewRef == null) {
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED || state == STATE_HALF_EXPANDED
                    || (this.hideable && state == STATE_HIDDEN)) {
                this.state = state;
            }
            return;
        }
        V child = this.viewRef.get();
        if (child == null) {
            return;
        }
        // While the parent has a layout pending, the settle is posted through SettleRunnable
        // instead of running against offsets that may still change.
        if (child.getParent() != null && child.getParent().isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
            child.post(new SettleRunnable(this, child, state));
        } else {
            settleToState(child, state);
        }
    }

    void settleToState(@NonNull View child, int state) {
        int top;
        if (state == STATE_COLLAPSED) {
            top = this.collapsedOffset;
        } else if (state == STATE_HALF_EXPANDED) {
            top = this.halfExpandedOffset;
            // A half-expanded top at or above the fit-to-contents top would open the sheet as far
            // as or further than expanded, so it becomes expanded: parent 2000 and sheet 900 give
            // half 1000 and fit 1100, so the sheet settles expanded at 1100.
            if (this.fitToContents && top <= this.fitToContentsOffset) {
                state = STATE_EXPANDED;
                top = this.fitToContentsOffset;
            }
        } else if (state == STATE_EXPANDED) {
            top = getExpandedOffset();
        } else if (this.hideable && state == STATE_HIDDEN) {
            top = this.parentHeight;
        } else {
            // Dragging, settling, unknown values and hidden on a sheet that is not hideable end
            // here.
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        startSettlingAnimation(child, state, top, false);
    }

    void startSettlingAnimation(View child, int state, int top, boolean settleFromViewDragHelper) {
        // The flag picks settleCapturedViewAt, which moves the view the helper has captured, over
        // smoothSlideViewTo.
        boolean startedSettling = this.viewDragHelper != null
                && (settleFromViewDragHelper
                ? this.viewDragHelper.settleCapturedViewAt(child.getLeft(), top)
                : this.viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top));
        if (startedSettling) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleFrame(child, state));
        } else {
            // When no animation starts, for example when the child is already at the target, it is
            // moved there at once and the state set directly.
            ViewCompat.offsetTopAndBottom(child, top - child.getTop());
            setStateInternal(state);
        }
    }

    void setStateInternal(int state) {
        // Repeated states are dropped, so callbacks hear each change once.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (state != STATE_DRAGGING) {
            this.draggingPanelUp = false;
        }
        if (state == STATE_EXPANDED || state == STATE_COLLAPSED || state == STATE_HIDDEN) {
            // At a resting state, dismissedByDrag survives only into hidden; collapsed or expanded
            // clears it, while other states leave it as is.
            this.dismissedByDrag = this.dismissedByDrag && state == STATE_HIDDEN;
        }
        View bottomSheet = this.viewRef != null ? this.viewRef.get() : null;
        // The state is stored even without a view, but callbacks need one and are skipped.
        if (bottomSheet == null) {
            return;
        }
        for (int i = 0; i < this.callbacks.size(); i++) {
            this.callbacks.get(i).onStateChanged(bottomSheet, state);
        }
    }

    void dispatchOnSlide(int top) {
        View bottomSheet = this.viewRef != null ? this.viewRef.get() : null;
        if (bottomSheet == null || this.callbacks.isEmpty()) {
            return;
        }
        float slideOffset;
        // Below collapsed the offset runs from 0 down to −1 at the parent's bottom: collapsed 1400
        // in a 2000 px parent and top 1700 give −0.5. Above collapsed it runs up to 1 at expanded:
        // expanded 800 and top 1100 give 0.5.
        if (top > this.collapsedOffset || this.collapsedOffset == getExpandedOffset()) {
            int range = this.parentHeight - this.collapsedOffset;
            // A zero range, with collapsed at the parent's bottom, reports 0 instead of dividing
            // by zero.
            slideOffset = range == 0 ? 0f : (float) (this.collapsedOffset - top) / range;
        } else {
            slideOffset = (float) (this.collapsedOffset - top) / (this.collapsedOffset - getExpandedOffset());
        }
        for (int i = 0; i < this.callbacks.size(); i++) {
            this.callbacks.get(i).onSlide(bottomSheet, slideOffset);
        }
    }

    boolean shouldHide(@NonNull View child, float yvel) {
        // A sheet above its collapsed top never hides.
        if (child.getTop() < this.collapsedOffset) {
            return false;
        }
        int peek = this.collapsedOffset == getExpandedOffset()
                ? this.parentHeight - this.collapsedOffset
                : this.collapsedOffset - getExpandedOffset();
        // The top is projected 0.1 s ahead and hides when it lies more than half a peek from
        // collapsed: collapsed 1400, expanded 800, top 1500 and 2500 px/s give 1750, and 350 / 600
        // ≈ 0.58 hides.
        float newTop = child.getTop() + yvel * 0.1f;
        return Math.abs(newTop - this.collapsedOffset) / (float) Math.max(peek, 1) > 0.5f;
    }

    /** Runs each frame while the drag helper settles the sheet, then sets the target state. */
    private class SettleFrame implements Runnable {
        private final View view;
        private final int targetState;

        SettleFrame(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // Reposted on every animation frame while the helper still moves the view, so the
            // target state is set only when settling ends.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(this.view, this);
            } else {
                setStateInternal(this.targetState);
            }
        }
    }

    // ---- saved state ----

    @NonNull
    @Override
    public Parcelable onSaveInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child) {
        // Only the state is added to the superclass's saved state.
        return new SavedState(super.onSaveInstanceState(parent, child), this.state);
    }

    @Override
    public void onRestoreInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(parent, child, saved.getSuperState());
        // A sheet saved mid-drag or mid-settle comes back collapsed; the field is set without
        // notifying callbacks, and the next layout places the child.
        if (saved.state == STATE_DRAGGING || saved.state == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
        } else {
            this.state = saved.state;
        }
    }

    /** Keeps the sheet state across a save and restore; dragging and settling come back collapsed. */
    public static class SavedState extends AbsSavedState {
        /**
         * Creation goes through the adapter, which delegates to BottomSheetSavedStateCreator.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new BottomSheetSavedStateCreatorAdapter();
        final int state;

        public SavedState(@NonNull Parcel source, @Nullable ClassLoader loader) {
            super(source, loader);
            // Read after the superclass's data, the same order writeToParcel writes them in.
            this.state = source.readInt();
        }

        public SavedState(Parcelable superState, int state) {
            // A null superclass state is replaced with EMPTY_STATE.
            super(superState == null ? AbsSavedState.EMPTY_STATE : superState);
            this.state = state;
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.state);
        }
    }

    /** Typed view of BottomSheetSavedStateCreator, which creates these states. */
    static final class BottomSheetSavedStateCreatorAdapter implements Parcelable.ClassLoaderCreator<SavedState> {
        private final BottomSheetSavedStateCreator creator = new BottomSheetSavedStateCreator();

        @Override
        public SavedState createFromParcel(Parcel in, ClassLoader loader) {
            return this.creator.createFromParcel(in, loader);
        }

        @Override
        public SavedState createFromParcel(Parcel in) {
            // Without a loader, null is passed on as the loader.
            return this.creator.createFromParcel(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            // The cast holds because the creator builds a SavedState array.
            return (SavedState[]) this.creator.newArray(size);
        }
    }
}
