/*
 * Wraps a SharedImageEntity for display by SharedImageBinder, caching the entity's file path and
 * the MIME type derived from it. Both are refreshed whenever the entity is assigned, through the
 * constructor or setData.
 */
package com.coloros.cloud.shareinput.item;

import com.coloros.cloud.R;
import android.graphics.drawable.Drawable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.shareinput.binder.SharedImageBinder;
import com.coloros.cloud.ui.holder.ItemModel;
import com.coloros.cloud.util.CloudUtils3;

public class SharedImageItem extends ItemModel<SharedImageEntity> {
    private String imagePath;
    private Drawable placeholder;
    private String mimeType;

    {
        // Default kept while no entity is set.
        mimeType = "unknown/unknown";
    }

    public SharedImageItem(SharedImageEntity sharedImageEntity) {
        super(sharedImageEntity);
        refreshFromEntity();
    }

    private void refreshFromEntity() {
        // With null data the previous path and MIME type are kept.
        if (data != null) {
            imagePath = ((SharedImageEntity) data).getFilePath();
            mimeType = CloudUtils3.getMimeType(imagePath);
        }
    }

    @Override
    public void setData(SharedImageEntity sharedImageEntity) {
        super.setData(sharedImageEntity);
        refreshFromEntity();
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Drawable getPlaceholder() {
        // Loaded from the application context on first use and reused afterwards.
        if (placeholder == null) {
            placeholder = CloudApplication.appContext.getResources().getDrawable(R.drawable.image_placeholder);
        }
        return placeholder;
    }

    @Override
    protected Class getDataClass() {
        return SharedImageBinder.class;
    }
}
