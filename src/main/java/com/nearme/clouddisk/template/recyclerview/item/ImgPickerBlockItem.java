/*
 * Wraps a gallery image file as a picker block item, exposing its URI, original path and MIME type
 * for the image-picker layout.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import android.net.Uri;

import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.layout.ImgPickerBlockLayout;

public class ImgPickerBlockItem extends BaseBlockItem<ImageFile> {

    public ImgPickerBlockItem(ImageFile imgFile) {
        super(imgFile);
    }

    public Uri getImgUri() {
        return getData().getUri();
    }

    public String getImgPath() {
        // Returns null when the item holds no image rather than failing.
        if (null == mData) {
            return null;
        }

        return mData.mOriginalData;
    }

    public String getMimeType() {
        return mData.mMimeType;
    }

    @Override
    public Class getBlockLayoutClazz() {
        return ImgPickerBlockLayout.class;
    }

}
