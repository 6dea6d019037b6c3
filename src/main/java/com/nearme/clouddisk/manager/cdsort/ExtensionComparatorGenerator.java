/*
 * Orders entries by extension, with directories first; within directories it falls back to name
 * order, or to newest update time first when the static sort mode is 9.
 */
package com.nearme.clouddisk.manager.cdsort;

import common.util.file.name.ExtensionHelper;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.Comparator;

public class ExtensionComparatorGenerator extends NameComparatorGenerator {
    public static final ExtensionComparatorGenerator comparator = new ExtensionComparatorGenerator();

    public static final Comparator<CloudFileEntity> COMPARATOR = comparator.genComparator();

    public ExtensionComparatorGenerator() {
        super();
        // Every construction resets the shared mode to 0; the static instance above does this once
        // when the class loads.
        sLastSortMode = 0;
    }

    private static int sCategoryType;

    public static void setCategoryType(int categoryType) {
        sCategoryType = categoryType;
    }

    private static int sLastSortMode;

    public static void setLastSortMode(int lastSortMode) {
        sLastSortMode = lastSortMode;
    }

    @Override
    public int compareWithinGroup(CloudFileEntity entity1, CloudFileEntity entity2) {
        // A positive category type compares directories by extension just like files; CdSortHelper
        // sets -1, so its sorts take the else branch.
        if (sCategoryType > 0) {
            return ExtensionHelper.getExtension(entity1.getTitle()).compareTo(ExtensionHelper.getExtension(entity2.getTitle()));
        } else {
            if (entity1.isDir() && entity2.isDir()) {
                if (sLastSortMode != 9) {
                    return super.compareWithinGroup(entity1, entity2);
                }

                // 排序模式为9时，文件夹按更新时间排序，新的在前
                long f = entity2.getUpdateTime() - entity1.getUpdateTime();
                return f < 0 ? -1 : (f > 0 ? 1 : 0);
            }
            return ExtensionHelper.getExtension(entity1.getTitle()).compareTo(ExtensionHelper.getExtension(entity2.getTitle()));
        }
    }
}
