/*
 * Adapter callback reporting that the item at a position was checked or unchecked.
 */
package com.nearme.clouddisk.dao;

import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;

public interface CheckBoxChooseDao extends BaseRvAdapter.OnCallBackListener {
    void onItemChecked(int position , boolean isChecked);
}
