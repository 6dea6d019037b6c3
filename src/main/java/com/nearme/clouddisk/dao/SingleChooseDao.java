/*
 * Exposes the path of the single album currently chosen.
 */
package com.nearme.clouddisk.dao;

public interface SingleChooseDao {
    String getSelectedAlbumPath();
}
