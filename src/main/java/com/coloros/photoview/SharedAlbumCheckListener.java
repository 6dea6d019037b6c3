package com.coloros.photoview;

import android.widget.CompoundButton;

class SharedAlbumCheckListener implements CompoundButton.OnCheckedChangeListener {
  final BaseMediaFragment fragment;

  SharedAlbumCheckListener(BaseMediaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Mirrors the checkbox into rememberDecision, which the confirm listener reads before storing the
    // preference.
    if (isChecked) {
      fragment.rememberDecision = true;
    } else {
      fragment.rememberDecision = false;
    }
  }
}
