package com.nearme.clouddisk.manager.request;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.response.MoveFileDirResp;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;

import java.util.List;

/**
 * The local copy of the cloud disk listing (cloud_disk_data): each change the server confirmed is
 * applied here, and folder pages are read from here.
 */
public final class CloudDiskLocalDataHelper {

    private CloudDiskLocalDataHelper() {
    }

    public static List<CloudFileEntity> requestDiskList(String pageId) {
        return CloudDiskOriginDbHelper.getInstance().queryByPageId(pageId);
    }

    /**
     * Replaces the page's rows by the list fetched from the server.
     */
    public static boolean updateDiskList(String pageId, List<CloudFileEntity> entities) {
        return CloudDiskOriginDbHelper.getInstance().refreshEntities(pageId, entities);
    }

    public static boolean createDir(String dirName, String parentId, String globalId, long createTime, long updateTime) {
        CloudFileEntity entity = CloudFileEntity.createBaseDirEntity(dirName, parentId, globalId, createTime, updateTime);
        return CloudDiskOriginDbHelper.getInstance().updateOrInsertEntity(entity);
    }

    public static boolean deleteFileDir(String pageId, List<String> globalIds) {
        return CloudDiskOriginDbHelper.getInstance().deleteEntitiesByIds(globalIds, pageId);
    }

    /**
     * Moves the rows of these ids from one folder page to another, stamped with the server's
     * update time.
     */
    public static boolean moveFileDir(List<String> globalIds, String fromPageId, String toPageId, MoveFileDirResp.DataBean data) {
        List<CloudFileEntity> entities = CloudDiskOriginDbHelper.getInstance().queryByIds(globalIds);
        if (entities == null || entities.isEmpty()) {
            return false;
        }
        for (CloudFileEntity entity : entities) {
            entity.setPageId(toPageId);
            if (data != null) {
                entity.setUpdateTime(data.getUpdateTime());
            }
        }
        return CloudDiskOriginDbHelper.getInstance().moveEntities(entities, fromPageId, toPageId);
    }

    /**
     * Gives the entity its new name and update time and stores it.
     */
    public static boolean renameFileDir(CloudFileEntity entity, String newName, long updateTime) {
        entity.setTitle(newName);
        entity.setUpdateTime(updateTime);
        return CloudDiskOriginDbHelper.getInstance().updateOrInsertEntity(entity);
    }
}
