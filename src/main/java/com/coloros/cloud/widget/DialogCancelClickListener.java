/*
 * Button click listener that forwards to the owning CloudCancelableDialog's cancel listener. The
 * listener is read at click time, so a later assignment still takes effect, and nothing happens
 * when it is null.
 */
package com.coloros.cloud.widget;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final CloudCancelableDialog dialog;

  DialogCancelClickListener(CloudCancelableDialog dialog) {
    this.dialog = dialog;
  }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      if (dialog.mCancelListener != null) {
        dialog.mCancelListener.onCancel(dialogInterface);
      }
    }
  }
