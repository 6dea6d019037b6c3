/*
 * Maps an order code to one of the shared comparators and sorts FileWrapper lists in place with
 * it. Some lookups also write the static mode fields of ExtensionComparatorGenerator or
 * SizeComparatorGenerator. The shared comparators read those fields on every comparison, so the
 * most recent lookup decides their behaviour for all callers. Each sort catches
 * IllegalArgumentException, which Collections.sort can throw when a comparator breaks its
 * contract, logs it and returns normally.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import text.LogHelper;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SortHelper {

    public static final int FILE_NAME_ORDER = 0;

    public static final int FILE_TYPE_ORDER = 2;

    public static final int FILE_SIZE_SUMDIR_REVERSE_ORDER = 0x07;

    public static final int FILE_TIME_REVERSE_ORDER = 0x09;

    private static final String TAG = "SortHelper";

    /**
     * sortMode reaches the comparators only for type and size order; name and time order ignore
     * it. An unknown order yields null.
     */
    private static Comparator<File> getComparator(int order, int sortMode) {
        LogHelper.logWithValue("getComparator order = ", order, TAG);
        switch (order) {
            case FILE_NAME_ORDER:
                return NameComparatorGenerator.COMPARATOR;
            case FILE_TYPE_ORDER:
                ExtensionComparatorGenerator.setLastSortMode(sortMode);
                ExtensionComparatorGenerator.setCategoryType(-1);
                return ExtensionComparatorGenerator.COMPARATOR;
            case FILE_SIZE_SUMDIR_REVERSE_ORDER:
                SizeComparatorGenerator.setLastSortMode(sortMode);
                return SizeComparatorGenerator.REVERSE_COMPARATOR;
            case FILE_TIME_REVERSE_ORDER:
                return LastModifiedComparatorGenerator.REVERSE_COMPARATOR;
            default:
                return null;
        }
    }

    /**
     * A categoryType of 0 or more drops folder grouping for name order. For type order only a
     * positive value is written, so 0 or -1 leave the category type from an earlier call. Example:
     * after a call with 3, a call with 0 still sorts folders by sort key.
     */
    private static Comparator<File> getComparatorCategory(int order, int categoryType) {
        LogHelper.logWithValue("getComparatorCategory order = ", order, TAG);
        switch (order) {
            case FILE_NAME_ORDER:
                if(categoryType >= 0){
                    return NameComparatorGenerator.COMPARATOR_CATEGORY;
                }else{
                    return NameComparatorGenerator.COMPARATOR;
                }
            case FILE_TYPE_ORDER:
                if (categoryType > 0) {
                    ExtensionComparatorGenerator.setCategoryType(categoryType);
                }
                return ExtensionComparatorGenerator.COMPARATOR;
            case FILE_SIZE_SUMDIR_REVERSE_ORDER:
                return SizeComparatorGenerator.REVERSE_COMPARATOR;
            case FILE_TIME_REVERSE_ORDER:
                return LastModifiedComparatorGenerator.REVERSE_COMPARATOR;
            default:
                return null;
        }
    }

    /**
     * Unlike the two-argument form, type order resets the category type to -1 but leaves both last
     * sort modes as they were last set.
     */
    private static Comparator<File> getComparator(int order) {
        LogHelper.logWithValue("getComparator order = ", order, TAG);
        switch (order) {
            case FILE_NAME_ORDER:
                return NameComparatorGenerator.COMPARATOR;
            case FILE_TYPE_ORDER:
                ExtensionComparatorGenerator.setCategoryType(-1);
                return ExtensionComparatorGenerator.COMPARATOR;
            case FILE_SIZE_SUMDIR_REVERSE_ORDER:
                return SizeComparatorGenerator.REVERSE_COMPARATOR;
            case FILE_TIME_REVERSE_ORDER:
                return LastModifiedComparatorGenerator.REVERSE_COMPARATOR;
            default:
                return null;
        }
    }

    /**
     * Only name order with searchAll yields a comparator; every other case returns null.
     */
    private static Comparator<FileWrapper> getComparatorCategory(int order, boolean searchAll) {
        switch (order) {
            case FILE_NAME_ORDER:
                if(searchAll){
                    return NameComparatorGenerator.SEARCH_ALL_COMPARATOR;
                }else{
                    return null;
                }
            default:
                return null;
        }
    }

    private static Comparator<File> getTitleComparator(HashMap<String, String> titleMap) {
        // A new comparator is built per call and keeps the given map.
        return new TitleComparatorGenerator(titleMap).genComparator();
    }

    public static void sortFilesByTitle(ArrayList<FileWrapper> files, HashMap<String, String> titleMap) {
        try {
            Collections.sort(files, getTitleComparator(titleMap));
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtil2.error(TAG, e.toString() +"; sort error");
        }
    }

    public static void sortCategoryFiles(ArrayList<FileWrapper> files, int order, int categoryType) {
        try {
            // A null comparator from an unknown order makes Collections.sort use the elements'
            // natural ordering instead.
            Collections.sort(files, getComparatorCategory(order, categoryType));
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtil2.error(TAG, e.toString() +"; sort error");
        }
    }

    public static void sortFiles(ArrayList<FileWrapper> files, int order) {
        try {
            Collections.sort(files, getComparator(order));
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtil2.error(TAG, e.toString() +"; sort error");
        }
    }

    public static void sortFiles(List<FileWrapper> files, int order, int sortMode) {
        try {
            // Empty input returns before any comparator lookup, so the static modes stay
            // untouched.
            if(com.android.ex.chips.util.CloudUtils.isEmpty(files)){
                return;
            }
            Collections.sort(files, getComparator(order, sortMode));
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtil2.error(TAG, e.toString() +"; sort error");
        }
    }

    //按名称排序时使用搜索全部的比较器，其余按分类比较器排序
    public static void sortAllFilesForSearch(ArrayList<FileWrapper> files, int order, boolean searchAll) {
        try {
            if(order == FILE_NAME_ORDER){
                Collections.sort(files, getComparatorCategory(order,searchAll));
            }else{
                // Passing -1 means type order keeps whichever category type was last written.
                Collections.sort(files, getComparatorCategory(order,-1));
            }
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtil2.error(TAG, e.toString() +"; sort error");
        }
    }

}
