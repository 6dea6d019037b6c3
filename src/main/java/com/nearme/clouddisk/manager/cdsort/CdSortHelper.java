/*
 * Sorts a list of cloud file entries in place by picking one of four shared comparators from a
 * sort type. For type and size sorting it first stores the given sort mode in that comparator
 * class's static field, so the mode stays in effect until the next call sets it.
 */
package com.nearme.clouddisk.manager.cdsort;

import text.LogHelper;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ Description: 排序工具类
 */
public class CdSortHelper {
    private static final String TAG = "SortHelper";

    /**
     * Source retention keeps this as a lint and IDE check on the int constants; the annotation
     * itself is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {
        int FILE_NAME_ORDER = 0;
        int FILE_TYPE_ORDER = 1;
        int FILE_SIZE_SUMDIR_REVERSE_ORDER = 2;
        int FILE_TIME_REVERSE_ORDER = 3;
    }

    /**
     * @param data     文件内容,该list被排序
     * @param sortType 排序类型
     */
    public static void sortFiles(List<CloudFileEntity> data, @SortType int sortType) {
        try {
            // Passing -1 as the sort mode means the mode-9 branches never run, so directories fall
            // back to name order under type and size sorting.
            Collections.sort(data, getComparator(sortType, -1));
        } catch (IllegalArgumentException e) {
            // A comparator that breaks its contract makes Collections.sort throw
            // IllegalArgumentException; it is logged here and not rethrown.
            LogUtil2.error(TAG, String.format("%s; sort error", String.valueOf(e)));
        }
    }

    public static void sortFiles(List<CloudFileEntity> data, @SortType int sortType, int sortMode) {
        try {
            Collections.sort(data, getComparator(sortType, sortMode));
        } catch (IllegalArgumentException e) {
            LogUtil2.error(TAG, String.format("%s; sort error", String.valueOf(e)));
        }
    }

    private static Comparator<CloudFileEntity> getComparator(@SortType int sortType, int sortMode) {
        LogHelper.logValue("getComparator order = ", sortType, TAG);
        switch (sortType) {
            case SortType.FILE_NAME_ORDER:
                return NameComparatorGenerator.COMPARATOR;
            case SortType.FILE_TYPE_ORDER:
                ExtensionComparatorGenerator.setLastSortMode(sortMode);
                // -1 makes compareWithinGroup keep directories out of extension ordering.
                ExtensionComparatorGenerator.setCategoryType(-1);
                return ExtensionComparatorGenerator.COMPARATOR;
            case SortType.FILE_SIZE_SUMDIR_REVERSE_ORDER:
                SizeComparatorGenerator.setLastSortMode(sortMode);
                return SizeComparatorGenerator.REVERSE_COMPARATOR;
            case SortType.FILE_TIME_REVERSE_ORDER:
                return LastModifiedComparatorGenerator.REVERSE_COMPARATOR;
            default:
                return null;
        }
    }
}
