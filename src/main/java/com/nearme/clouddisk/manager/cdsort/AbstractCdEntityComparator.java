/*
 * Builds forward and reversed Comparator instances that first split cloud entries into directories
 * and files and then defer to a subclass's compareWithinGroup, which in both comparators is only
 * reached for two directories or two files.
 */
package com.nearme.clouddisk.manager.cdsort;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.Comparator;

/**
 * Base for file list sorting: directories always come before files, and only compareWithinGroup decides
 * order inside each group.
 */
public abstract class AbstractCdEntityComparator implements CdEntityComparatorGenerator {

    @Override
    public Comparator<CloudFileEntity> genComparator() {
        // Each call returns a new comparator object; subclasses keep one in a static field.
        return new Comparator<CloudFileEntity>() {
            @Override
            public int compare(CloudFileEntity entity1, CloudFileEntity entity2) {
                int type1 = getType(entity1);
                int type2 = getType(entity2);
                if (type1 != type2) {
                    // Types are 1 for a directory and 2 for a file, so the difference is -1 or 1
                    // and cannot overflow.
                    return type1 - type2;
                }
                return compareWithinGroup(entity1, entity2);
            }
        };
    }

    private int getType(CloudFileEntity entity) {
        return entity.isDir() ? 1 : 2;
    }

    /**
     * Must order consistently, since Collections.sort may throw IllegalArgumentException when the
     * ordering contradicts itself.
     */
    public abstract int compareWithinGroup(CloudFileEntity entity1, CloudFileEntity entity2);

    @Override
    public Comparator<CloudFileEntity> genReverseComparator() {
        return new Comparator<CloudFileEntity>() {
            @Override
            public int compare(CloudFileEntity entity1, CloudFileEntity entity2) {
                int type1 = getType(entity1);
                int type2 = getType(entity2);
                if (type1 != type2) {
                    // Reversal swaps only compareWithinGroup's arguments; directories still stay ahead of
                    // files.
                    return type1 - type2;
                }
                return compareWithinGroup(entity2, entity1);
            }
        };
    }
}
