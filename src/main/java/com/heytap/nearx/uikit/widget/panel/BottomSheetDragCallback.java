/*
 * Drives the bottom sheet's drag for NearBottomSheetBehavior through ViewDragHelper, reading and
 * writing the behavior's fields directly. tryCaptureView decides whether a touch may grab the
 * sheet. The clamp methods keep movement vertical and between the expanded offset and either the
 * collapsed offset or the parent height. onViewPositionChanged reports each new top to
 * dispatchOnSlide. onViewReleased picks a target offset and state from the release velocity and
 * position, then hands both to startSettlingAnimation. When a panel drag delegate is set, the
 * sheet can be pulled above its expanded offset, and the delegate takes over a release made from
 * there.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;
import androidx.customview.widget.ViewDragHelper;

class BottomSheetDragCallback extends ViewDragHelper.Callback {
    final NearBottomSheetBehavior behavior;

    BottomSheetDragCallback(NearBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    public boolean tryCaptureView(@NonNull View view, int pointerId) {
        // No new capture while the state is STATE_DRAGGING, which onViewDragStateChanged sets once a drag
        // starts.
        if (this.behavior.state == NearBottomSheetBehavior.STATE_DRAGGING) {
            return false;
        }
        if (this.behavior.touchingScrollingChild) {
            return false;
        }
        // While the state is STATE_EXPANDED, the same pointer does not move the sheet if the nested scrolling
        // child can still scroll up, so the content scrolls first.
        if (this.behavior.state == NearBottomSheetBehavior.STATE_EXPANDED && this.behavior.activePointerId == pointerId) {
            View scrollingChild = this.behavior.nestedScrollingChildRef != null ? (View) this.behavior.nestedScrollingChildRef.get() : null;
            if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                return false;
            }
        }
        // Only the sheet view that the behavior holds through viewRef can be captured; a null or
        // cleared reference refuses every capture.
        return this.behavior.viewRef != null && this.behavior.viewRef.get() == view;
    }

    public void onViewDragStateChanged(int dragState) {
        // A sheet that is not draggable keeps its state.
        if (dragState == ViewDragHelper.STATE_DRAGGING && this.behavior.draggable) {
            this.behavior.setStateInternal(NearBottomSheetBehavior.STATE_DRAGGING);
        }
    }

    public void onViewPositionChanged(@NonNull View view, int left, int top, int dx, int dy) {
        // Only the new top is forwarded. Left and the deltas are not needed, because
        // clampViewPositionHorizontal pins the left edge.
        this.behavior.dispatchOnSlide(top);
    }

    /**
     * Four branches decide the release: an upward fling, a downward release the behavior allows to
     * hide, a release with no vertical speed or one that is mostly sideways, and any other
     * downward fling. Each branch sets targetOffset and, where it differs from collapsed,
     * targetState. A single settling call then animates to them.
     */
    public void onViewReleased(@NonNull View view, float xvel, float yvel) {
        int targetState;
        int targetOffset;
        // Sheet pulled above its expanded offset: the drag delegate handles the release
        if (this.behavior.panelDragDelegate != null && this.behavior.parentHeight - view.getHeight() < this.behavior.getExpandedOffset() && view.getTop() < this.behavior.getExpandedOffset()) {
            ((PanelDragHandler) this.behavior.panelDragDelegate).applyDragOffset(this.behavior.getExpandedOffset());
            return;
        }
        // STATE_COLLAPSED goes with the collapsed offset and is the default for every branch below that
        // picks that offset.
        targetState = NearBottomSheetBehavior.STATE_COLLAPSED;
        // Any upward velocity opens the sheet. With fitToContents it goes straight to
        // fitToContentsOffset. Otherwise it moves one step: with halfExpandedOffset 800, a top of
        // 1000 stops at half expanded, while a top of 600 goes fully expanded.
        if (yvel < 0.0f) {
            if (this.behavior.fitToContents) {
                targetOffset = this.behavior.fitToContentsOffset;
                targetState = NearBottomSheetBehavior.STATE_EXPANDED;
            } else if (view.getTop() > this.behavior.halfExpandedOffset) {
                targetOffset = this.behavior.halfExpandedOffset;
                targetState = NearBottomSheetBehavior.STATE_HALF_EXPANDED;
            } else {
                targetOffset = this.behavior.expandedOffset;
                targetState = NearBottomSheetBehavior.STATE_EXPANDED;
            }
        } else if (this.behavior.hideable && this.behavior.shouldHide(view, yvel)) {
            // The sheet hides on a mostly vertical fling faster than 500 px/s downward, or when
            // its top is past the midpoint between the expanded offset and the parent bottom.
            // Example: parentHeight 2000 and expanded offset 200 give a midpoint of 1100, so a
            // slow release at top 1200 hides.
            if ((Math.abs(xvel) < Math.abs(yvel) && yvel > 500.0f)
                    || view.getTop() > (this.behavior.parentHeight + this.behavior.getExpandedOffset()) / 2) {
                targetOffset = this.behavior.parentHeight;
                targetState = NearBottomSheetBehavior.STATE_HIDDEN;
                // Only this hide path sets dismissedByDrag, and nothing in this class clears it.
                this.behavior.dismissedByDrag = true;
            } else if (this.behavior.fitToContents) {
                targetOffset = this.behavior.fitToContentsOffset;
                targetState = NearBottomSheetBehavior.STATE_EXPANDED;
            } else if (Math.abs(view.getTop() - this.behavior.expandedOffset) < Math.abs(view.getTop() - this.behavior.halfExpandedOffset)) {
                targetOffset = this.behavior.expandedOffset;
                targetState = NearBottomSheetBehavior.STATE_EXPANDED;
            } else {
                targetOffset = this.behavior.halfExpandedOffset;
                targetState = NearBottomSheetBehavior.STATE_HALF_EXPANDED;
            }
        } else if (yvel == 0.0f || Math.abs(xvel) > Math.abs(yvel)) {
            int currentTop = view.getTop();
            if (this.behavior.fitToContents) {
                if (Math.abs(currentTop - this.behavior.fitToContentsOffset) < Math.abs(currentTop - this.behavior.collapsedOffset)) {
                    targetOffset = this.behavior.fitToContentsOffset;
                    targetState = NearBottomSheetBehavior.STATE_EXPANDED;
                } else {
                    targetOffset = this.behavior.collapsedOffset;
                }
            } else if (currentTop < this.behavior.halfExpandedOffset) {
                // This compares the top itself with its distance to collapsedOffset. Example: top
                // 300 and collapsedOffset 1500 give 300 < 1200, so the sheet expands; top 790
                // gives 790 > 710, so it stops at half expanded.
                if (currentTop < Math.abs(currentTop - this.behavior.collapsedOffset)) {
                    targetOffset = this.behavior.expandedOffset;
                    targetState = NearBottomSheetBehavior.STATE_EXPANDED;
                } else {
                    targetOffset = this.behavior.halfExpandedOffset;
                    targetState = NearBottomSheetBehavior.STATE_HALF_EXPANDED;
                }
            } else if (Math.abs(currentTop - this.behavior.halfExpandedOffset) < Math.abs(currentTop - this.behavior.collapsedOffset)) {
                targetOffset = this.behavior.halfExpandedOffset;
                targetState = NearBottomSheetBehavior.STATE_HALF_EXPANDED;
            } else {
                targetOffset = this.behavior.collapsedOffset;
            }
        } else {
            // A downward fling that does not hide always collapses under fitToContents. Otherwise
            // it picks half expanded or collapsed, whichever is nearer.
            if (this.behavior.fitToContents) {
                targetOffset = this.behavior.collapsedOffset;
            } else {
                int currentTop = view.getTop();
                if (Math.abs(currentTop - this.behavior.halfExpandedOffset) < Math.abs(currentTop - this.behavior.collapsedOffset)) {
                    targetOffset = this.behavior.halfExpandedOffset;
                    targetState = NearBottomSheetBehavior.STATE_HALF_EXPANDED;
                } else {
                    targetOffset = this.behavior.collapsedOffset;
                }
            }
        }
        // Every release path except the delegate case ends here, with the last argument always
        // true.
        this.behavior.startSettlingAnimation(view, targetState, targetOffset, true);
    }

    /**
     * The result stays within [expanded offset − pullUpOffset, parentHeight if hideable else
     * collapsedOffset]. Example: expanded offset 200, delegate peek 40 and hideable with
     * parentHeight 2000 clamp a top of 100 to 160 and a top of 2500 to 2000.
     */
    public int clampViewPositionVertical(@NonNull View view, int top, int dy) {
        int pullUpOffset = 0;
        int minTop;
        int maxTop;
        // An upward drag while in STATE_EXPANDED, or while dragging at or above the expanded offset, lets
        // the delegate allow extra pull beyond the expanded offset.
        if (this.behavior.panelDragDelegate != null && dy < 0) {
            if (this.behavior.state == NearBottomSheetBehavior.STATE_EXPANDED || (this.behavior.state == NearBottomSheetBehavior.STATE_DRAGGING && view.getTop() <= this.behavior.getExpandedOffset())) {
                // The flag is only ever set here; this class never resets it.
                this.behavior.draggingPanelUp = true;
                pullUpOffset = ((PanelDragHandler) this.behavior.panelDragDelegate).computeClampedPeek(dy, this.behavior.getExpandedOffset());
            }
        }
        minTop = this.behavior.getExpandedOffset() - pullUpOffset;
        if (this.behavior.hideable) {
            maxTop = this.behavior.parentHeight;
        } else {
            maxTop = this.behavior.collapsedOffset;
        }
        return MathUtils.clamp(top, minTop, maxTop);
    }

    public int clampViewPositionHorizontal(@NonNull View view, int left, int dx) {
        // Returning the current left makes the sheet move only vertically.
        return view.getLeft();
    }

    /**
     * Uses the same bottom bound as clampViewPositionVertical. A non-zero range tells
     * ViewDragHelper the view can be dragged vertically.
     */
    public int getViewVerticalDragRange(@NonNull View view) {
        if (this.behavior.hideable) {
            return this.behavior.parentHeight;
        }
        return this.behavior.collapsedOffset;
    }
}
