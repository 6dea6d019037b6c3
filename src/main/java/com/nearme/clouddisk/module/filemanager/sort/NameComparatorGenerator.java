/*
 * Compares files by normalized name with a collator for the Chinese locale, and publishes shared
 * comparators built from one instance.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import common.util.file.name.ExtensionHelper;

import com.nearme.clouddisk.module.filemanager.common.FileWrapper;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparatorGenerator extends AbstractFileComparator {
    /**
     * Single shared instance; the three comparators below are built from it and use its one
     * collator.
     */
    public final static NameComparatorGenerator comparator = new NameComparatorGenerator();
    public final static Comparator<File> COMPARATOR_CATEGORY = comparator.genCategoryComparator();
    public final static Comparator<File> COMPARATOR = comparator.genComparator();
    public final static Comparator<FileWrapper> SEARCH_ALL_COMPARATOR = comparator.genSearchAllComparator();
    private Collator mCollator;

    public NameComparatorGenerator() {
        // Locale.CHINA collation orders names by that locale's rules rather than by raw character
        // codes.
        mCollator = Collator.getInstance(Locale.CHINA);
    }

    @Override
    public int compareWithinGroup(File f1, File f2) {
        // The identity check skips the name lookups when a file is compared with itself.
        if (f1 == f2)
            return 0;
        // Only the file name is compared, so the folder does not affect the order.
        String str1 = ExtensionHelper.normalizeName(f1.getName());
        String str2 = ExtensionHelper.normalizeName(f2.getName());
        return mCollator.compare(str1, str2);
    }

}
