package com.coloros.photoview;

import android.view.View;

class PhotoTapClickListener implements View.OnClickListener {
  final BaseMediaFragment fragment;

  PhotoTapClickListener(BaseMediaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // A tap on the photo goes to the hosting screen (it shows or hides its bars).
    if (fragment.listener != null) {
      fragment.listener.onViewTapped();
    }
  }
}
