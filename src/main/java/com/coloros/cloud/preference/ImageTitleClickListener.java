/*
 * Click handler for the image title: it builds the three-button dialog on the first click and
 * caches it in the category, so later clicks reuse the same dialog.
 */
package com.coloros.cloud.preference;

import android.view.View;

import com.coloros.cloud.R;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.util.CloudUtils;

class ImageTitleClickListener implements View.OnClickListener {
    final CloudImageTitlePreferenceCategory category;

    ImageTitleClickListener(CloudImageTitlePreferenceCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        if (category.dialog == null) {
            ImageTitleDialogClickListener listener = new ImageTitleDialogClickListener(this);
            // The dialog shows the category's action text and URL with a single OK button, whose
            // listener dismisses it.
            category.dialog = CloudDialogs.createThreeButtonDialog(category.getContext(), false, null, category.actionText, category.actionUrl,
                                                            null, null, null, null, category.getContext().getString(R.string.ok), listener, null);
        }
        // The click is reported on every click, before the dialog is shown.
        CloudUtils.reportResourceClick("clk_cloud_sync", "homepage");
        category.dialog.show();
    }
}
