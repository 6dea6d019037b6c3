/*
 * Declares no members; ImagesUris implements it alongside ImagesContract.
 */
package com.coloros.cloud.agent.gallery.db;

public interface MediaContract {
}
