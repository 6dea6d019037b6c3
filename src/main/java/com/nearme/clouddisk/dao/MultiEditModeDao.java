/*
 * Adapter callback exposing whether edit mode is on and the set of items currently selected.
 */
package com.nearme.clouddisk.dao;

import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;

import java.util.HashSet;

public interface MultiEditModeDao<T> extends BaseRvAdapter.OnCallBackListener {
    boolean isEditMode();

    HashSet<T> getSelectedMap();
}
