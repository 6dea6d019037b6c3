package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.heytap.nearx.uikit.R;

/**
 * Bottom tab bar: icon over title in every item, with a set gap between them.
 */
public class TabNavigationMenuView extends BottomNavigationMenuView {

    private int iconTextSpace;

    public TabNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gap in px between an item's icon and its title. */
    public void setNavigationIconTextSpace(int space) {
        this.iconTextSpace = space;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View title = getChildAt(i).findViewById(R.id.normalLable);
            if (title != null && title.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = iconTextSpace;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
