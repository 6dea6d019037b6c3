/*
 * Block item for the picker's count display; it spans a full row and reports a height never below
 * a resource-defined minimum.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import com.coloros.cloud.R;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.layout.ImgPickerNumShowBlockLayout;
import com.nearme.clouddisk.util.ResourceUtil;

public class ImgPickerNumShowBlockItem extends BaseBlockItem<String> {
    /**
     * Resource sizes are read once at class load, and the divider height is rounded to the nearest
     * pixel, e.g. 1.6 becomes 2.
     */
    public static final int LIST_DIVIDER_HEIGHT = (int) (ResourceUtil.getDimension(R.dimen.img_picker_divider_size) + 0.5);
    public static final int ITEM_HEIGHT = ResourceUtil.getDimensionPixelOffset(R.dimen.img_picker_num_item_height);
    public static final int MIN_NUM_VIEW_HEIGHT = ResourceUtil.getDimensionPixelOffset(R.dimen.img_picker_num_min_height);

    private int mItemHeight;

    public ImgPickerNumShowBlockItem(String data) {
        super(data);
    }

    @Override
    public Class getBlockLayoutClazz() {
        return ImgPickerNumShowBlockLayout.class;
    }

    @Override
    public boolean isSpanFull() {
        return true;
    }

    public int getItemHeight() {
        // An unset height of 0 yields the minimum.
        return mItemHeight < MIN_NUM_VIEW_HEIGHT ? MIN_NUM_VIEW_HEIGHT : mItemHeight;
    }

    public void setItemHeight(int mItemHeight) {
        this.mItemHeight = mItemHeight;
    }
}
