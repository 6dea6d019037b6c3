/*
 * Orders files by size for the reverse comparator; folders are ordered by time or by name,
 * depending on a static sort mode that SortHelper sets.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import java.io.File;
import java.util.Comparator;

public class SizeComparatorGenerator extends NameComparatorGenerator{
    public final static SizeComparatorGenerator comparator = new SizeComparatorGenerator();
    /**
     * Through genReverseComparator, compareWithinGroup receives (f2, f1). Example: files of 10 and
     * 30 bytes give size1 = 30 and size2 = 10, so the result is 1 and the 30-byte file comes
     * first.
     */
    public final static Comparator<File> REVERSE_COMPARATOR = comparator.genReverseComparator();
    private static int sLastSortMode = SortHelper.FILE_NAME_ORDER;

    public static void setLastSortMode(int sortMode){
        sLastSortMode = sortMode;
    }

    @Override
    public int compareWithinGroup(File lhs, File rhs) {
        if (lhs.isDirectory() && rhs.isDirectory()) {
            if (sLastSortMode == SortHelper.FILE_TIME_REVERSE_ORDER) {
                // With the arguments already swapped, this puts the newer folder first; other
                // modes compare names with the arguments swapped back, giving ascending name
                // order.
                long lsubtraction = lhs.lastModified() - rhs.lastModified();
                if (lsubtraction < 0) {
                    return -1;
                }else if (lsubtraction > 0) {
                    return 1;
                }else {
                    return 0;
                }
            } else {
                return super.compareWithinGroup(rhs, lhs);
            }
        } else {
            // Folders count as 0, although the folders-first grouping already separates folders
            // from files before compareWithinGroup runs.
            long size1 = lhs.isDirectory() ? 0 : lhs.length();
            long size2= rhs.isDirectory() ? 0 : rhs.length();
            if (size1 - size2 < 0) {
                return -1;
            } else if (size1 - size2 > 0){
                return 1;
            } else {
                return 0;
            }
        }
    }

}
