/*
 * Shows a fixed header message row inflated from item_cloud_disk_head_msg, with nothing bound from
 * the item.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import com.coloros.cloud.R;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;

public class HeadMsgLayout extends BaseBlockLayout {

    @Override
    protected View createView(@Nullable ViewGroup viewGroup) {
        return inflate(R.layout.item_cloud_disk_head_msg, viewGroup);
    }

    /**
     * Nothing to bind; the header's content comes entirely from its layout.
     */
    @Override
    protected void updateView(BaseBlockItem baseBlockItem) {

    }

    /**
     * No view holder is created, since updateView reads no child views.
     */
    @Override
    protected RootViewHolder getViewHolder() {
        return null;
    }

}
