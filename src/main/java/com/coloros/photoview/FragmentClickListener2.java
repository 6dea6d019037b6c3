package com.coloros.photoview;

import android.view.View;

class FragmentClickListener2 implements View.OnClickListener {
  final BaseMediaFragment fragment;

  FragmentClickListener2(BaseMediaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // Hands tap handling to the fragment's static helper.
    BaseMediaFragment.onTapClick(fragment);
  }
}
