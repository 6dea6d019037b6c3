/*
 * Recomputes the divider's alpha and width from how far the scrolled content has risen above the
 * positions cached by NearStatementBehavior. Those fields must already have been set in
 * onStartNestedScroll before the first change arrives.
 */
package com.heytap.nearx.uikit.widget.statement;

import android.view.View;
import android.view.ViewGroup;

class StatementScrollListener implements View.OnScrollChangeListener {

    final NearStatementBehavior behavior;

    StatementScrollListener(NearStatementBehavior behavior
    ) {
        this.behavior = behavior;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The reference view is the first VISIBLE child of the scroll view (visibility 0). It
        // falls back to the scroll view itself when that is not a ViewGroup, is empty or has no
        // visible child.
        behavior.targetChild = null;
        if ((behavior.scrollView instanceof ViewGroup)) {
            ViewGroup parentView = (ViewGroup) behavior.scrollView;
            if (parentView.getChildCount() > 0) {
                for (int i = 0; i < parentView.getChildCount(); i++) {
                    if (parentView.getChildAt(i).getVisibility() == 0) {
                        behavior.targetChild = parentView.getChildAt(i);
                        break;
                    }
                }
            }
        }
        if (behavior.targetChild == null) {
            behavior.targetChild = behavior.scrollView;
        }

        behavior.targetChild.getLocationOnScreen(behavior.location);

        behavior.screenY = behavior.location[1];
        // 得到当前滑动距离
        behavior.offset = 0;
        // The offset is clamped to 0..alphaRange. For example, topY 400, alphaRange 100 and
        // screenY 350 give 50, so alpha is 0.5; at any screenY below 300 the offset stays 100.
        if (behavior.screenY < behavior.alphaStart) {
            behavior.offset = behavior.alphaRange;
        } else {
            if (behavior.screenY > behavior.topY) {
                behavior.offset = 0;
            } else {
                behavior.offset = behavior.topY - behavior.screenY;
            }
        }
        behavior.lastOffset = behavior.offset;
        if (!(behavior.alpha > 1)) {
            behavior.alpha = Math.abs((float) behavior.lastOffset) / behavior.alphaRange;
            behavior.dividerView.setAlpha(behavior.alpha);

        }

        behavior.offset = 0;
        // The same clamp is applied for width between widthStart and widthEnd, producing a
        // widthRatio from 0 to 1.
        if (behavior.screenY < behavior.widthStart) {
            behavior.offset = behavior.widthRange;
        } else {
            if (behavior.screenY > behavior.widthEnd) {
                behavior.offset = 0;
            } else {
                behavior.offset = behavior.widthEnd - behavior.screenY;
            }
        }
        behavior.lastOffset = behavior.offset;
        behavior.widthRatio = Math.abs((float) behavior.lastOffset) / behavior.widthRange;

        // Ratio 0 shrinks the divider by the full dividerMargin and ratio 1 restores fullWidth.
        // With fullWidth 1000, dividerMargin 48 and ratio 0.5, the width is 976.
        behavior.dividerParams.width = (int) (behavior.fullWidth - (1 - behavior.widthRatio) *
                behavior.dividerMargin);
        behavior.dividerView.setLayoutParams(behavior.dividerParams);
    }
}
