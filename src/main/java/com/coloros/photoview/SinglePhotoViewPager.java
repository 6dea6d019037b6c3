/*
 * ViewPager whose swiping can be switched off: while locked, it neither intercepts nor handles
 * touch events. The lock is a plain flag that SinglePhotoActivity saves and restores across
 * recreation.
 */
package com.coloros.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SinglePhotoViewPager extends ViewPager {
    private boolean locked = false;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public SinglePhotoViewPager(Context context) {
        super(context);
    }

    public SinglePhotoViewPager(Context context, AttributeSet viewAttrs) {
        super(context, viewAttrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An IllegalArgumentException thrown by the superclass is logged and treated as no
        // interception.
        try {
            if (!this.locked) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !this.locked && super.onTouchEvent(event);
    }
}
