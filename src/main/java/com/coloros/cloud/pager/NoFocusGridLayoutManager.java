/*
 * Grid layout manager that turns down every request to bring a child rectangle on screen, so a
 * child that gains focus does not scroll the list.
 */
package com.coloros.cloud.pager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NoFocusGridLayoutManager extends GridLayoutManager {

    public NoFocusGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Returning false reports that no scroll took place.
        return false;
    }
}
