/*
 * Adapts an ItemHolder to RecyclerView.ViewHolder: bindHolder forwards model and position to
 * bindData, recycleHolder calls onRecycle, and both do nothing for a null holder.
 */
package com.coloros.cloud.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderWrapper<L extends ItemHolder> extends RecyclerView.ViewHolder {

    private L holder;

    ViewHolderWrapper(View view, L holder) {
        super(view);
        this.holder = holder;
    }

    <T extends ItemModel> void bindHolder(T data, int pos) {
        if (holder != null) {
            holder.bindData(data, pos);
        }
    }

    void recycleHolder() {
        if (holder != null) {
            holder.onRecycle();
        }
    }
}
