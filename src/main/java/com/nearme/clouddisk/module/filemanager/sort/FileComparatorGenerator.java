/*
 * Contract for building a file comparator and its reversed form.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import java.io.File;
import java.util.Comparator;

public interface FileComparatorGenerator {
	
    Comparator<File> genComparator();

    Comparator<File> genReverseComparator();
}
