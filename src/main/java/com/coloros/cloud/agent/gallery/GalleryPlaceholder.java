/*
 * Declares an empty public class in the gallery package, with no fields or methods.
 */
package com.coloros.cloud.agent.gallery;

public class GalleryPlaceholder {
}
