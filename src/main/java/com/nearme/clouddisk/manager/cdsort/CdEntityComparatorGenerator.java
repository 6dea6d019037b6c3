/*
 * Contract for objects that supply a forward and a reversed comparator over cloud file entries.
 */
package com.nearme.clouddisk.manager.cdsort;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.Comparator;

public interface CdEntityComparatorGenerator {

    Comparator<CloudFileEntity> genComparator();

    Comparator<CloudFileEntity> genReverseComparator();

}
