/*
 * Declares no members; FilterDirsUris implements it as a type marker.
 */
package com.coloros.cloud.agent.gallery.db;

public interface FilterDirsContract {
}
