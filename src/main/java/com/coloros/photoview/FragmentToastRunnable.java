/*
 * Shows the fragment's R.string.already_deleted text as a toast on the held activity. The string
 * is looked up through the fragment only when the runnable runs.
 */
package com.coloros.photoview;

import com.coloros.cloud.R;
import android.app.Activity;

import com.coloros.cloud.util.ToastUtils;

class FragmentToastRunnable implements Runnable {
  final BaseMediaFragment fragment;
  final Activity activity;

  FragmentToastRunnable(BaseMediaFragment fragment, Activity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public void run() {
    ToastUtils.showToast(activity, fragment.getString(R.string.already_deleted));
  }
}
