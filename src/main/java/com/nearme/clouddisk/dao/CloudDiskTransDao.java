/*
 * Data access for transfer records: delete records by a set of ids, and list the records of one
 * transfer type, declared never to return null.
 */
package com.nearme.clouddisk.dao;

import androidx.annotation.NonNull;

import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;

import java.util.List;
import java.util.Set;

public interface CloudDiskTransDao {

    Boolean deleteItems(Set<String> ids);

    @NonNull
    List<CloudFileTransEntity> getDiskList(String transferType);
}
