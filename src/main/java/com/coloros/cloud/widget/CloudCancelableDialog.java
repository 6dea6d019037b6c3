/*
 * A spinner dialog that inflates its own progress layout in onCreate and pads it. It adds a cancel
 * button only when mCancelable is true. That button's clicks go through DialogCancelClickListener
 * to mCancelListener.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.dialog.NearRotatingSpinnerDialog;

public class CloudCancelableDialog extends NearRotatingSpinnerDialog {

  private LinearLayout mBody;

  private boolean mCancelable = false;

  /**
   * Package-visible so DialogCancelClickListener can read it at click time. It may be null.
   */
  DialogInterface.OnCancelListener mCancelListener;

  public CloudCancelableDialog(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.cloud_progress_weight_dialog, null);

    mBody = (LinearLayout) view.findViewById(R.id.progress_body);
    Resources res = getContext().getResources();
    // The bottom padding is smaller (dp24) when a cancel button follows the body and larger (dp56)
    // when it doesn't.
    mBody.setPadding(0, res.getDimensionPixelSize(R.dimen.color_space_dimens_dp192),
        0, res.getDimensionPixelSize(mCancelable ? R.dimen.color_space_dimens_dp24
            : R.dimen.color_space_dimens_dp56));
    setView(view);
    if (this.mCancelable) {
      setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.alert_cancel),
          new DialogCancelClickListener(this));
    }
    // The view and button are set before super.onCreate runs, so they are in place when the base
    // class sets up its content.
    super.onCreate(savedInstanceState);
  }
}
