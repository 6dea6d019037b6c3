/*
 * Orders files by an extension sort key from ExtensionHelper, with folder handling controlled by
 * two static fields. SortHelper writes those fields before handing out COMPARATOR. Because the
 * fields are static, every holder of COMPARATOR sees the latest values at compare time.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import common.util.file.name.ExtensionHelper;

import java.io.File;
import java.util.Comparator;

public class ExtensionComparatorGenerator extends NameComparatorGenerator {
    public final static ExtensionComparatorGenerator comparator = new ExtensionComparatorGenerator();
    public final static Comparator<File> COMPARATOR = comparator.genComparator();
    private static int sCategoryType = -1;
    private static int sLastSortMode = SortHelper.FILE_NAME_ORDER;

    public static void setCategoryType(int categoryType){
        sCategoryType = categoryType;
    }

    public static void setLastSortMode(int sortMode){
        sLastSortMode = sortMode;
    }

    @Override
    public int compareWithinGroup(File lhs, File rhs) {
        // Any positive category type makes all pairs, folders included, compare by sort key; the
        // initial value -1 enables the folder branch below.
        if (sCategoryType > 0) {
            return ExtensionHelper.getSortKey(lhs.getName()).compareTo(ExtensionHelper.getSortKey(rhs.getName()));
        } else {
            //如果都是文件夹，按修改时间逆序或按照和文件名相同的方式排序
            if (lhs.isDirectory() && rhs.isDirectory()) {
                if (sLastSortMode == SortHelper.FILE_TIME_REVERSE_ORDER) {
                    // rhs minus lhs puts the newer folder first; mapping the sign to -1, 0 or 1
                    // avoids narrowing a long to int.
                    long lsubtraction = rhs.lastModified() - lhs.lastModified();
                    if (lsubtraction < 0) {
                        return -1;
                    }else if (lsubtraction > 0) {
                        return 1;
                    }else {
                        return 0;
                    }
                } else {
                    return super.compareWithinGroup(lhs,rhs);
                }
            } else {
                //如果有一个是文件，按照文件名的排序key排序
                return ExtensionHelper.getSortKey(lhs.getName()).compareTo(ExtensionHelper.getSortKey(rhs.getName()));
            }
        }
    }
}
