package com.nearme.clouddisk.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.nearme.clouddisk.data.bean.list.AlbumDirEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the media store's image rows into the picker's albums: one album per folder, keyed by the
 * folder path.
 */
public final class GalleryAlbumPickerUtil {

    private GalleryAlbumPickerUtil() {
    }

    /**
     * Reads every row of the cursor from the first; rows without a file path are skipped. The
     * cursor stays open.
     */
    public static List<ImageFile> createImageEntities(Cursor cursor) {
        List<ImageFile> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            ImageFile file = new ImageFile(cursor, ImageFile.TYPE_FROM_MEDIA);
            if (!TextUtils.isEmpty(file.mOriginalData)) {
                list.add(file);
            }
        } while (cursor.moveToNext());
        return list;
    }

    /**
     * Groups the images by folder. An image that was selected in the previous albums (same path)
     * stays selected.
     */
    public static Map<String, AlbumDirEntity> createAlbumDirMap(List<ImageFile> images, Map<String, AlbumDirEntity> previous) {
        Set<String> selectedPaths = new HashSet<>();
        if (previous != null) {
            for (AlbumDirEntity old : previous.values()) {
                for (ImageFile file : old.getSelectedFiles()) {
                    selectedPaths.add(file.mOriginalData);
                }
            }
        }
        Map<String, AlbumDirEntity> map = new LinkedHashMap<>();
        if (images == null) {
            return map;
        }
        for (ImageFile image : images) {
            File parent = new File(image.mOriginalData).getParentFile();
            String dirPath = parent == null ? "" : parent.getAbsolutePath();
            AlbumDirEntity entity = map.get(dirPath);
            if (entity == null) {
                String name = !TextUtils.isEmpty(image.mBucketDisplayName) ? image.mBucketDisplayName
                        : (parent == null ? "" : parent.getName());
                entity = new AlbumDirEntity(name, dirPath);
                entity.setDirImagePath(image.mOriginalData);
                map.put(dirPath, entity);
            }
            entity.addImageFile(image);
            if (selectedPaths.contains(image.mOriginalData)) {
                entity.addSelectedFile(image);
            }
        }
        return map;
    }
}
