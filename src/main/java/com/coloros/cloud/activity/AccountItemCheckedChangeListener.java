/*
 * Keeps an account row's selection flag in step with its check box. When the adapter has a
 * listener, it also enables the activity's confirm button only while the adapter reports a
 * non-empty string of selected account ids.
 */
package com.coloros.cloud.activity;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.coloros.cloud.util.LogUtil2;

class AccountItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MultiAccountActivity.AccountAdapter.AccountViewHolder holder;

    AccountItemCheckedChangeListener(MultiAccountActivity.AccountAdapter.AccountViewHolder holder) {
        super();
        this.holder = holder;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the box's current state rather than the isChecked argument, and stores it on the
        // row's item.
        holder.item.isSelected = holder.checkBox.isChecked();
        if (holder.adapter.listener != null) {
            MultiAccountActivity.AccountAdapter.AccountAdapterListener listener = holder.adapter.listener;
            MultiAccountActivity.AccountItem item = holder.item;
            // The adapter's listener is used as a MultiAccountCallback to reach the owning
            // activity, its confirm button and its adapter.
            MultiAccountCallback callback = (MultiAccountCallback) listener;
            callback.activity.confirmButton.setEnabled(!TextUtils.isEmpty(callback.activity.adapter.getSelectedAccountIds()));
            LogUtil2.debug("click item", "mAdapter.getSelectImeis()=  " + callback.activity.adapter.getSelectedAccountIds());
        }
    }
}
