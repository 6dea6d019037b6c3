/*
 * Accessibility touch-exploration adapter that exposes the whole ColorRedLoadingView as one
 * virtual item with id 0. That item spans the view's full width and height.
 */
package com.coloros.cloud.widget;

import android.graphics.Rect;

import com.heytap.nearx.uikit.internal.widget.TouchExplorationInteraction;

class ColorRedLoadingAccessHelper implements TouchExplorationInteraction {
    final ColorRedLoadingView view;

    ColorRedLoadingAccessHelper(ColorRedLoadingView view) {
        super();
        this.view = view;
    }

    @Override
    public void getItemBounds(int virtualViewId, Rect bounds) {
      // Any other id leaves the passed rectangle unchanged.
      if (virtualViewId == 0) {
        bounds.set(0, 0, this.view.viewWidth, this.view.viewHeight);
      }
    }

    @Override
    public int getVirtualViewAt(float fX, float fY) {
      // The edges count as inside. With a width of 100, x = 100 maps to item 0 and x = 101 maps to
      // -1.
      return !(fX >= 0.0F && fX <= this.view.viewWidth && fY >= 0.0F
          && fY <= this.view.viewHeight) ? -1 : 0;
    }

    @Override
    public int getCurrentPosition() {
      return -1;
    }

    @Override
    public int getDisabledIndex() {
      return -1;
    }

    @Override
    public int getItemCounts() {
      return 1;
    }

    @Override
    public CharSequence getItemDescription(int virtualViewId) {
      // Falls back to this helper's simple class name when the view has no description set.
      return this.view.description != null ?
          this.view.description : ColorRedLoadingAccessHelper.class.getSimpleName();
    }

    @Override
    public void performAction(int virtualViewId, int eventType, boolean hasFocus) {
    }

    @Override
    public CharSequence getClassName() {
      return "ColorRedLoadingView";
    }
  }
