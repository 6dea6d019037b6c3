/*
 * Shows a single text row in the image picker whose content comes from the item's data and whose
 * height comes from the item. Only the height is overridden, and the width keeps its inflated
 * value. The layout is requested again so the new height takes effect.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import com.coloros.cloud.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;
import com.nearme.clouddisk.template.recyclerview.item.ImgPickerNumShowBlockItem;

public class ImgPickerNumShowBlockLayout
        extends BaseBlockLayout<ImgPickerNumShowBlockItem, ImgPickerNumShowBlockLayout.ViewHolder> {
    @Override
    protected View createView(@Nullable ViewGroup viewGroup) {
        return inflate(R.layout.item_img_picker_num_show, viewGroup);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ImgPickerNumShowBlockLayout.ViewHolder(getView());
    }

    @Override
    protected void updateView(ImgPickerNumShowBlockItem item) {
        // The text is taken straight from the item's data with no formatting.
        mViewHolder.mNumView.setText(item.getData());
        ViewGroup.LayoutParams rootLayoutParams = mViewHolder.mRootView.getLayoutParams();
        // Without layout params the row keeps its inflated height.
        if (rootLayoutParams != null) {
            rootLayoutParams.height = item.getItemHeight();
            mViewHolder.mRootView.requestLayout();
        }
    }

    /**
     * Caches the number text view, looked up once per inflated row.
     */
    protected static class ViewHolder extends RootViewHolder {

        final TextView mNumView;

        protected ViewHolder(View view) {
            super(view);
            mNumView = view.findViewById(R.id.num_view);
        }
    }
}
