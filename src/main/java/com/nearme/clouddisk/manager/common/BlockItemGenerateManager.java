/*
 * Turns lists of data entities into lists of recycler-view block items through static factories
 * that share one pattern: start a fresh ArrayList, wrap each entity in one item in input order,
 * and return the list. The operate-list factories also set each item's enable state. The
 * two-argument operate factory delegates to the three-argument one with no selection set.
 */
package com.nearme.clouddisk.manager.common;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.nearme.clouddisk.data.bean.list.AlbumDirEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.MediaFile;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.item.AlbumChooseBlockItem;
import com.nearme.clouddisk.template.recyclerview.item.FileBlockItem;
import com.nearme.clouddisk.template.recyclerview.item.FileWrapperBlockItem;
import com.nearme.clouddisk.template.recyclerview.item.ImgPickerBlockItem;
import com.nearme.clouddisk.template.recyclerview.item.MediaFileBlockItem;
import com.nearme.clouddisk.template.recyclerview.item.RestoreBlockItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BlockItemGenerateManager {

    /**
     * The class holds only static factories, and the private constructor stops anyone creating an
     * instance.
     */
    private BlockItemGenerateManager() {

    }

    public static List<AlbumChooseBlockItem> createAlbumChooseBlockItem(List<AlbumDirEntity> albumDirEntities) {
        List<AlbumChooseBlockItem> volumeListItems = new ArrayList<>();
        // Items are built only when CloudUtils.isEmpty returns false for the input. Otherwise the caller still
        // gets an empty, mutable list and never null. The same guard is used by every factory
        // here.
        if (!CloudUtils.isEmpty(albumDirEntities)) {
            for (AlbumDirEntity item : albumDirEntities) {
                volumeListItems.add(new AlbumChooseBlockItem(item));
            }
        }
        return volumeListItems;
    }

    /**
     * Every item gets the same parentId, passed through unchanged. Entities are not filtered, so
     * both directories and files are wrapped.
     */
    public static List<FileBlockItem> createCloudListItems(List<CloudFileEntity> cloudFileEntities, String parentId) {
        List<FileBlockItem> volumeListItems = new ArrayList<>();
        if (!CloudUtils.isEmpty(cloudFileEntities)) {
            for (CloudFileEntity item : cloudFileEntities) {
                volumeListItems.add(new FileBlockItem(item, parentId));
            }
        }
        return volumeListItems;
    }

    /**
     * The return type is the BaseBlockItem supertype, so a caller can add other item kinds to the
     * same list. The image picker factory below does the same.
     */
    public static List<BaseBlockItem> createFilePickerBlockItem(List<FileWrapper> fileWrappers) {
        List<BaseBlockItem> volumeListItems = new ArrayList<>();
        if (!CloudUtils.isEmpty(fileWrappers)) {
            for (FileWrapper item : fileWrappers) {
                volumeListItems.add(new FileWrapperBlockItem(item));
            }
        }
        return volumeListItems;
    }

    public static List<BaseBlockItem> createImgPickerItems(List<ImageFile> fileWrappers) {
        List<BaseBlockItem> volumeListItems = new ArrayList<>();
        if (!CloudUtils.isEmpty(fileWrappers)) {
            for (ImageFile item : fileWrappers) {
                volumeListItems.add(new ImgPickerBlockItem(item));
            }
        }
        return volumeListItems;
    }

    /**
     * Unlike the two picker factories above, this one keeps the concrete MediaFileBlockItem
     * element type in the returned list.
     */
    public static List<MediaFileBlockItem> createMediaPickerItems(List<MediaFile> fileWrappers) {
        List<MediaFileBlockItem> volumeListItems = new ArrayList<>();
        if (!CloudUtils.isEmpty(fileWrappers)) {
            for (MediaFile item : fileWrappers) {
                volumeListItems.add(new MediaFileBlockItem(item));
            }
        }
        return volumeListItems;
    }

    public static List<FileBlockItem> createOperateListItems(List<CloudFileEntity> cloudFileEntities, String parentId) {
        // Passing null for selectedIds means no directory is disabled by selection, so directories
        // keep FileBlockItem's starting enable state. Files are still disabled.
        return createOperateListItems(cloudFileEntities, null, parentId);
    }

    /**
     * Directories are enabled unless their id is in selectedIds. Every non-directory item is disabled,
     * so only directories stay selectable.
     */
    public static List<FileBlockItem> createOperateListItems(List<CloudFileEntity> cloudFileEntities, HashSet<String> selectedIds, String parentId) {
        List<FileBlockItem> volumeListItems = new ArrayList<>();
        if (!CloudUtils.isEmpty(cloudFileEntities)) {
            for (CloudFileEntity item : cloudFileEntities) {
                if (item.isDir()) {
                    FileBlockItem volumeItem = new FileBlockItem(item, parentId);
                    // With a null selectedIds, a directory keeps whatever enable state FileBlockItem
                    // starts with.
                    if (selectedIds != null) {
                        // Example: with selectedIds {"a"}, directory a becomes disabled and
                        // directory b becomes enabled. A file c is disabled by the else branch,
                        // whatever the set holds.
                        volumeItem.setEnable(!selectedIds.contains(item.getId()));
                    }
                    volumeListItems.add(volumeItem);
                } else {
                    FileBlockItem volumeItem = new FileBlockItem(item, parentId);
                    volumeItem.setEnable(false);
                    volumeListItems.add(volumeItem);
                }
            }
        }
        return volumeListItems;
    }

    /**
     * Each entity is wrapped in a RestoreBlockItem, and no parentId is involved. Because these are
     * added to a List<FileBlockItem>, RestoreBlockItem must be a FileBlockItem subtype.
     */
    public static List<FileBlockItem> createRestoreCloudListItems(List<CloudFileEntity> cloudFileEntities) {
        List<FileBlockItem> volumeListItems = new ArrayList<>();
        if (!CloudUtils.isEmpty(cloudFileEntities)) {
            for (CloudFileEntity item : cloudFileEntities) {
                volumeListItems.add(new RestoreBlockItem(item));
            }
        }
        return volumeListItems;
    }

}
