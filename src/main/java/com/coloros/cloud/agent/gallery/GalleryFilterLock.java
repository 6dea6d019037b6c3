package com.coloros.cloud.agent.gallery;

/**
 * Monitor class that guards the cached filter directory lists of GalleryFileUtil.
 */
final class GalleryFilterLock {
    private GalleryFilterLock() {
    }
}
