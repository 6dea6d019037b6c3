/*
 * Default transfer-record data access that forwards both operations to the transfer-manager
 * database helper singleton and adds no logic of its own.
 */
package com.nearme.clouddisk.dao.impl;

import androidx.annotation.NonNull;

import com.nearme.clouddisk.dao.CloudDiskTransDao;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;

import java.util.List;
import java.util.Set;

public class DefaultDiskTransImpl implements CloudDiskTransDao {

    @Override
    public Boolean deleteItems(Set<String> ids) {
        // Returns the helper's Boolean unchanged, so what an empty or unknown id set yields is
        // decided by the helper.
        return CloudDiskTransferManagerDbHelper.getInstance().deleteEntities(ids);
    }

    @Override
    @NonNull
    public List<CloudFileTransEntity> getDiskList(String transferType) {
        // transferType is passed through unchanged as the transfer type to query by.
        return CloudDiskTransferManagerDbHelper.getInstance().queryByTransferType(transferType);
    }
}
