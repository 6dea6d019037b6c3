/*
 * Pre-draw hook that invalidates the blurring view only when it is visible and clean while its
 * content view is dirty, and never cancels the draw.
 */
package com.heytap.nearx.uikit.internal.utils.blur;

import android.view.ViewTreeObserver;

class BlurPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

  final NearBlurringView blurringView;

  BlurPreDrawListener(NearBlurringView view) {
    blurringView = view;
  }


  @Override
  public boolean onPreDraw() {
    if (!blurringView.isDirty()&& blurringView.contentView.isDirty() && blurringView.isShown()) {
      blurringView.invalidate();
    }
    return true;
  }
}
