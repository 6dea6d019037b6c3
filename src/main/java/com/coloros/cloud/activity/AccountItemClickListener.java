/*
 * Makes a tap anywhere on an account row flip its check box. Because the flip goes through
 * setChecked, any checked-change listener on the box runs just as for a direct tap.
 */
package com.coloros.cloud.activity;

import android.view.View;

import text.LogHelper;

class AccountItemClickListener implements View.OnClickListener {
    final MultiAccountActivity.AccountAdapter.AccountViewHolder holder;

    AccountItemClickListener(MultiAccountActivity.AccountAdapter.AccountViewHolder holder) {
        super();
        this.holder = holder;
    }

    public void onClick(View v) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        LogHelper.appendAndLog(new StringBuilder().append("setOnClickListener mItemData.mIsCheck=  "),
                holder.item.isSelected, "click item");
    }
}
