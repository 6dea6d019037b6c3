package com.nearme.clouddisk.module.filemanager.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Orders local files by last modification; only the reverse comparator is exposed, so the newest
 * come first within the folder and file groups.
 */
public class LastModifiedComparatorGenerator extends AbstractFileComparator {
    public static final LastModifiedComparatorGenerator comparator = new LastModifiedComparatorGenerator();
    public static final Comparator<File> REVERSE_COMPARATOR = comparator.genReverseComparator();

    @Override
    public int compareWithinGroup(File f1, File f2) {
        long diff = f1.lastModified() - f2.lastModified();
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }
}
