/*
 * Fades in and widens a divider line inside a CoordinatorLayout child as a nested scrolling view
 * moves up the screen. The behavior never accepts nested scrolls. On each start it caches screen
 * positions and the divider's size in package-private fields, then installs a
 * StatementScrollListener that reads and updates them on every scroll change.
 */
package com.heytap.nearx.uikit.widget.statement;

import com.heytap.nearx.uikit.R;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;


public class NearStatementBehavior extends CoordinatorLayout.Behavior {
    ViewGroup.LayoutParams dividerParams;
    public int fullWidth;
    int widthRange;
    int lastOffset;
    int offset;
    int topY;
    int screenY;
    int[] location = new int[2];
    View scrollView;
    View targetChild;
    View dividerView;
    private Resources resources;
    int alphaRange;
    float widthRatio;
    int widthStart;
    int widthEnd;
    int alphaStart;
    float alpha;
    int dividerMargin;

    public NearStatementBehavior() {
    }

    public NearStatementBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        // Twice the horizontal margin, because the scroll listener subtracts up to this amount
        // from the divider's full width.
        dividerMargin = resources
                .getDimensionPixelOffset(R.dimen.NXpreference_divider_margin_horizontal) * 2;
        alphaRange = resources.getDimensionPixelOffset(R.dimen
                .NXpreference_line_alpha_range_change_offset);
        widthRange = resources
                .getDimensionPixelOffset(R.dimen.NXpreference_divider_width_change_offset);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout,
                                       @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {

        // Geometry is captured only while topY is unset or non-positive, so it is taken once, at
        // the child's first positive on-screen y, and then kept.
        if (topY <= 0) {
            child.getLocationOnScreen(location);
            topY = location[1];
            scrollView = target;
            dividerView = child.findViewById(R.id.divider_line);

            fullWidth = dividerView.getWidth();
            dividerParams = dividerView.getLayoutParams();

            // These thresholds lie above the resting position: for example, topY 400 with
            // alphaRange 100 gives alphaStart 300. The width window ends a fixed offset above topY
            // and spans widthRange.
            alphaStart = topY - alphaRange;
            widthEnd = topY -
                    resources.getDimensionPixelOffset(R.dimen
                            .NXpreference_divider_width_start_count_offset);
            widthStart = widthEnd - widthRange;
        }
        // View.setOnScrollChangeListener exists only from API 23, so older devices get no divider
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            target.setOnScrollChangeListener(new StatementScrollListener(this));
        }

        // Declining the nested scroll leaves all divider updates to the listener installed above.
        return false;
    }
}
