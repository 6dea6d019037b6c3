/*
 * Ties a RecyclerView item view to the BaseBlockLayout that built it, so binding an item at a
 * position forwards to that layout. The constructor is package-private, so only this package
 * creates holders.
 */
package com.nearme.clouddisk.template.recyclerview.delegate;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<L extends BaseBlockLayout> extends RecyclerView.ViewHolder {

    private L mBlockLayout;

    BaseViewHolder(View view, @NonNull L blockLayout) {
        super(view);
        mBlockLayout = blockLayout;
    }

    public L getLayout() {
        return mBlockLayout;
    }

    <T extends BaseBlockItem> void updateView(final T item, int position) {
        if (mBlockLayout != null) {
            mBlockLayout.updateView(item, position);
        }
    }
}
