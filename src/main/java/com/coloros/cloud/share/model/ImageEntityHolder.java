/*
 * Wraps one SharedImageEntity, set only by the constructor and returned unchanged by getImage;
 * null is accepted.
 */
package com.coloros.cloud.share.model;

import com.coloros.cloud.share.album.db.SharedImageEntity;

/**
 * 图片实体持有对象
 */
public class ImageEntityHolder {
    private SharedImageEntity image;

    public ImageEntityHolder(SharedImageEntity image) {
        this.image = image;
    }

    public SharedImageEntity getImage() {
        return image;
    }
}
