/*
 * Converts the activity's shared-image entries into a media list on the calling thread, then posts
 * UpdateDynamicRunnable to the activity handler to display it.
 */
package com.coloros.photoview;

import com.coloros.cloud.share.album.db.SharedImageEntity;

import java.util.ArrayList;

class LoadDynamicImagesRunnable implements Runnable {
  final SinglePhotoActivityFromDynamic activity;

  LoadDynamicImagesRunnable(SinglePhotoActivityFromDynamic activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    ArrayList<SharedImageEntity> localRotationList = new ArrayList();
    ArrayList localList = activity.convertToMedia(activity.entries, localRotationList);
    // The converted list travels through the handler, so showImages runs on the handler's thread.
    activity.handler.post(new UpdateDynamicRunnable(this, localList));
  }
}
