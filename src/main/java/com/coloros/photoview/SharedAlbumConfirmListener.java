/*
 * Dialog click handler that saves the fragment's image. When rememberDecision is set, it also
 * records today's end time under the "shared_album" preference key.
 */
package com.coloros.photoview;

import android.content.DialogInterface;

import com.coloros.cloud.util.PrefUtils;

class SharedAlbumConfirmListener implements DialogInterface.OnClickListener {
  final BaseMediaFragment fragment;

  SharedAlbumConfirmListener(BaseMediaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.saveImage();
    if (fragment.rememberDecision) {
      PrefUtils.saveTodayEndTime(fragment.getActivity(), "shared_album");
    }

    // Cleared after every click, so the next dialog starts with rememberDecision false.
    fragment.rememberDecision = false;
  }
}
