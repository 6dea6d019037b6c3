/*
 * Shows the fragment's R.string.unsync text as a toast on the held activity. The string is looked
 * up through the fragment only when the runnable runs.
 */
package com.coloros.photoview;

import com.coloros.cloud.R;
import android.app.Activity;

import com.coloros.cloud.util.ToastUtils;

class FragmentErrorToastRunnable implements Runnable {
  final BaseMediaFragment fragment;
  final Activity activity;

  FragmentErrorToastRunnable(BaseMediaFragment fragment, Activity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public void run() {
    ToastUtils.showToast(activity, fragment.getString(R.string.unsync));
  }
}
