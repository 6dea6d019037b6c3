/*
 * Handles the confirm button of the account activity. If the adapter reports no selected account
 * ids, the activity just finishes. Otherwise an OK dialog opens whose ConfirmClearAccountListener
 * clears those accounts.
 */
package com.coloros.cloud.activity;

import android.text.TextUtils;
import android.view.View;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.cover.stats.StatisticsHelper;
import com.coloros.cloud.util.DialogHelper;

class MultiAccountClickListener implements View.OnClickListener {
    final MultiAccountActivity accountActivity;

    MultiAccountClickListener(MultiAccountActivity activity) {
        accountActivity = activity;
    }

    @Override
    public void onClick(View v) {
        String accountItem = accountActivity.adapter.getSelectedAccountIds();
        // Reported before the empty check, so the click is counted even when nothing is selected.
        StatisticsHelper.getInstance().reportSureButtonClick(CloudApplication.appContext);
        if (TextUtils.isEmpty(accountItem)) {
            accountActivity.finish();
            return;
        }
        DialogHelper.showOkDialog(accountActivity, accountActivity.getString(R.string.title_clear_other_account),
                new ConfirmClearAccountListener(this, accountItem));
    }
}
