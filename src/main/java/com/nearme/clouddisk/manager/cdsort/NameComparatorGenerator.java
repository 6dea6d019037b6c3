/*
 * Orders entries by normalized title using a Collator for the Chinese locale, with directories
 * ahead of files; the extension and size comparators reuse it for directory names.
 */
package com.nearme.clouddisk.manager.cdsort;

import common.util.file.name.ExtensionHelper;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparatorGenerator extends AbstractCdEntityComparator{
    public static final NameComparatorGenerator comparator = new NameComparatorGenerator();

    public static final Comparator<CloudFileEntity> COMPARATOR = comparator.genComparator();

    private Collator mCollator;

    public NameComparatorGenerator() {
        // Locale.CHINA collation, not String.compareTo, decides the order of titles.
        mCollator = Collator.getInstance(Locale.CHINA);
    }

    @Override
    public int compareWithinGroup(CloudFileEntity entity1, CloudFileEntity entity2) {
        // The same object compares as 0 without normalizing its title.
        if (entity1 == entity2) {
            return 0;
        } else {
            String firstName = ExtensionHelper.normalizeName(entity1.getTitle());
            String secondName = ExtensionHelper.normalizeName(entity2.getTitle());
            return this.mCollator.compare(firstName, secondName);
        }
    }
}
