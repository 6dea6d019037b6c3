/*
 * Turns a per-group ordering into full file comparators. Subclasses define compareWithinGroup, and
 * the generated comparators first rank folders before files, then fall back to that method. Other
 * variants compare a FileWrapper by its stored type, skip grouping, or reverse the key while
 * keeping folders first.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;

import java.io.File;
import java.util.Comparator;

/**
 * Subclasses supply compareWithinGroup; the generated comparators add folder grouping on top of it.
 */
public abstract class AbstractFileComparator implements FileComparatorGenerator {
	public abstract int compareWithinGroup(File f1, File f2);

    private int getType(File file){
        // Folders map to 1 and files to 2, so type1 - type2 is negative when only f1 is a folder
        // and folders sort first. Each call asks the file system.
        return (file.isDirectory() ? 1 : 2);
    }

    @Override
    public Comparator<File> genComparator() {
        return new Comparator<File>() {
			@Override
            public int compare(File f1, File f2) {
                int type1 = getType(f1);
                int type2 = getType(f2);
                if(type1 != type2)
                    return type1 - type2;
                // Reached only when both entries are folders or both are files.
                return compareWithinGroup(f1, f2);
            }
        };
    }
    
    /**
     * FileWrappers whose getType() is 2 are ranked first, then compareWithinGroup orders within each group.
     */
    public Comparator<FileWrapper> genSearchAllComparator() {
        return new Comparator<FileWrapper>() {
            @Override
            public int compare(FileWrapper f1, FileWrapper f2) {
                // Uses the wrapper's stored type instead of the file system: DIRECTORY_TYPE maps
                // to 1 and every other type to 2, so directories come before other entries.
                int type1 = (f1.getType() == FileType.DIRECTORY_TYPE ? 1 : 2);
                int type2 = (f2.getType() == FileType.DIRECTORY_TYPE ? 1 : 2);
                if(type1 != type2)
                    return type1 - type2;
                return compareWithinGroup(f1, f2);
            }
        };
    }
    
    /**
     * No folder grouping; order comes from compareWithinGroup alone.
     */
    public Comparator<File> genCategoryComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return compareWithinGroup(f1, f2);
            }
        };
    }

    @Override
    public Comparator<File> genReverseComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Example: a folder and a file still compare as 1 - 2 = -1, so the folder stays
                // first; only two files or two folders see the reversed order.
                int type1 = getType(f1);
                int type2 = getType(f2);
                if(type1 != type2)
                    return type1 - type2;
                //文件夹仍在前，排序key反过来比较
                return compareWithinGroup(f2, f1);
            }
        };
    }

}
