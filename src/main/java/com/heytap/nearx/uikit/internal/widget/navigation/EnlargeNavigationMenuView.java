package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bottom bar with one enlarged item: the item at the enlarge index draws its icon bigger.
 */
public class EnlargeNavigationMenuView extends BottomNavigationMenuView {

    private static final float ENLARGE_SCALE = 1.5f;
    private int enlargeIndex = -1;

    public EnlargeNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Index of the enlarged item; -1 enlarges none. */
    public void setEnlargeIndex(int index) {
        this.enlargeIndex = index;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View icon = getChildAt(i).findViewById(com.heytap.nearx.uikit.R.id.icon);
            if (icon != null) {
                float scale = i == enlargeIndex ? ENLARGE_SCALE : 1f;
                icon.setScaleX(scale);
                icon.setScaleY(scale);
            }
        }
    }
}
