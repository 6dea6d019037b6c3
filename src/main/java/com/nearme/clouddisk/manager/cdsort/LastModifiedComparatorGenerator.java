/*
 * Supplies only a reversed comparator, which puts the newest update time first inside the
 * directory and file groups.
 */
package com.nearme.clouddisk.manager.cdsort;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.Comparator;

public class LastModifiedComparatorGenerator extends AbstractCdEntityComparator {
    public static final LastModifiedComparatorGenerator comparator = new LastModifiedComparatorGenerator();

    public static final Comparator<CloudFileEntity> REVERSE_COMPARATOR = comparator.genReverseComparator();

    public LastModifiedComparatorGenerator() {
    }

    @Override
    public int compareWithinGroup(CloudFileEntity entity1, CloudFileEntity entity2) {
        long f = entity1.getUpdateTime() - entity2.getUpdateTime();
        // The sign of the long difference is returned instead of casting it to int, which could
        // drop high bits and flip the result.
        return f < 0 ? -1 : (f > 0 ? 1 : 0);
    }
}
