/*
 * Declares an empty public class with no members or behavior.
 */
package com.coloros.cloud.agent.gallery.db;

public class EmptyGalleryDb {
}
