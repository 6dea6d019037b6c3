package com.coloros.cloud.status;

/**
 * Lock of the metadata status code: CloudUtils.setMetaDataCode and getMetaDataCode
 * (com.android.ex.chips.util) hold this class's lock, so a read never overlaps a write. It has no
 * state of its own; the code is kept by GalleryProviderUtils.
 */
public final class MetaDataNotify {
    private MetaDataNotify() {
    }
}
