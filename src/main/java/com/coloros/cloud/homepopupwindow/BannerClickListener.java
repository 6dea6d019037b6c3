/*
 * Click handler for the popup image: when the fragment holds a link, it opens that link and closes
 * the dialog.
 */
package com.coloros.cloud.homepopupwindow;

import android.text.TextUtils;
import android.view.View;

import com.coloros.cloud.util.CloudUtils;

class BannerClickListener implements View.OnClickListener {

    final HomePopupWindowDialogFragment fragment;

    BannerClickListener(HomePopupWindowDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(fragment.linkUrl)) {
            fragment.openBanner(fragment.linkUrl, fragment.appType);
            fragment.dismiss();
        }
        // Runs on every click, even with an empty link, when the dialog stays open.
        CloudUtils.reportPopupShow(fragment.getActivity(), fragment.popupWindowId);
    }
}
