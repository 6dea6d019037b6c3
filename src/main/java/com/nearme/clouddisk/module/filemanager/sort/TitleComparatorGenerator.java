/*
 * Orders files by display titles looked up by absolute path in a map given at construction, using
 * a collator for the Chinese locale. The base class groups folders first.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import java.io.File;
import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;

public class TitleComparatorGenerator extends AbstractFileComparator {

    private HashMap<String, String> mTitleMap = new HashMap<String, String>();
    private Collator mCollator;

    public TitleComparatorGenerator(HashMap<String, String> titleMap) {
    	mTitleMap.clear();
    	// Keeps the caller's map rather than a copy, so later changes to it affect sorting.
    	mTitleMap = titleMap;
        mCollator = Collator.getInstance(Locale.CHINA);
    }

    @Override
    public int compareWithinGroup(File f1, File f2) {
    	if (mTitleMap == null) {
    		return -1;
    	}
    	String title1 = mTitleMap.get(f1.getAbsolutePath());
    	String title2 = mTitleMap.get(f2.getAbsolutePath());
    	// Files without a title sort before titled ones, and two untitled files compare as equal.
    	if ((title1 == null) && (title2 == null)) {
    		return 0;
    	}
    	if (title1 == null) {
    		return -1;
    	}
    	if (title2 == null) {
    		return 1;
    	}
    	
        return mCollator.compare(title1, title2);
    }

}
