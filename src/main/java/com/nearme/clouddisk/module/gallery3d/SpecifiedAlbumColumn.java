/*
 * Column names of the specified-album rows that GallerySpecifiedManager queries and
 * SpecifiedNoteBean reads.
 */
package com.nearme.clouddisk.module.gallery3d;

public interface SpecifiedAlbumColumn {
    String FOLDER_PATH = "folder_path";
    String BUCKET_ID = "bucket_id";
    String NAME_EN = "name_en";
    String NAME_CH = "name_ch";
    String NAME_TW = "name_tw";
}
