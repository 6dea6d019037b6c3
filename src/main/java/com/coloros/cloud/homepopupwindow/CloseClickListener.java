/*
 * Click handler for the close icon: reports the fragment's popup id through CloudUtils, then
 * dismisses the dialog.
 */
package com.coloros.cloud.homepopupwindow;

import android.view.View;

import com.coloros.cloud.util.CloudUtils;

class CloseClickListener implements View.OnClickListener {

    final HomePopupWindowDialogFragment fragment;

    CloseClickListener(HomePopupWindowDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CloudUtils.reportPopupClose(fragment.getActivity(), fragment.popupWindowId);
        fragment.dismiss();
    }
}
