/*
 * Dialog button listener that ignores the fragment it is given and does nothing when clicked.
 */
package com.coloros.photoview;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
  NoOpDialogListener(BaseMediaFragment fragment) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
