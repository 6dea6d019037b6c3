/*
 * Wraps one SharedAlbumEntity, set only by the constructor and read back through getAlbum; null is
 * stored as given.
 */
package com.coloros.cloud.share.model;

import com.coloros.cloud.share.album.db.SharedAlbumEntity;

/**
 * SharedAlbumEntity持有对象
 */
public class AlbumEntityHolder {
    private SharedAlbumEntity album;

    public AlbumEntityHolder(SharedAlbumEntity album) {
        this.album = album;
    }

    public SharedAlbumEntity getAlbum() {
        return album;
    }
}
