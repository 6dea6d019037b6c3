/*
 * Supplies a reversed comparator that puts larger files first and keeps directories in name order,
 * or newest first when the static sort mode is 9.
 */
package com.nearme.clouddisk.manager.cdsort;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.Comparator;

public class SizeComparatorGenerator extends NameComparatorGenerator {
    public static final SizeComparatorGenerator comparator = new SizeComparatorGenerator();

    public static final Comparator<CloudFileEntity> REVERSE_COMPARATOR = comparator.genReverseComparator();

    private static int sLastSortMode;

    public static void setLastSortMode(int lastSortMode) {
        sLastSortMode = lastSortMode;
    }

    public SizeComparatorGenerator() {
        super();
        sLastSortMode = 0;
    }

    @Override
    public int compareWithinGroup(CloudFileEntity entity1, CloudFileEntity entity2) {
        if (entity1.isDir() && entity2.isDir()) {
            if (sLastSortMode != 9) {
                // This swap cancels the reverse comparator's own swap, so directory names end up
                // ascending.
                return super.compareWithinGroup(entity2, entity1);
            }

            // 排序模式为9时，文件夹按更新时间排序
            long f = entity1.getUpdateTime() - entity2.getUpdateTime();
            return f < 0 ? -1 : (f > 0 ? 1 : 0);
        }

        long size1 = entity1.isDir() ? 0 : entity1.getSize();
        long size2 = entity2.isDir() ? 0 : entity2.getSize();
        // Through the reverse comparator, files of sizes 10 and 30 give f = 30 - 10 = 20, so the
        // larger file sorts first.
        long f = size1 - size2;
        return f < 0 ? -1 : (f > 0 ? 1 : 0);
    }
}
