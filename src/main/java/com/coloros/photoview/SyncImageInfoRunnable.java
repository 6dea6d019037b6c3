/*
 * Fetches shared-image metadata for an album and copies it onto the activity's matching entries.
 * The result is used only when it is non-empty and has as many items as imageList. Entries are
 * matched to results by global id, and their width, height, size, orientation and both URLs are
 * overwritten in place.
 */
package com.coloros.photoview;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.share.album.db.SharedImageEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SyncImageInfoRunnable implements Runnable {
  final SinglePhotoActivityFromDynamic activity;
  final long albumId;
  final ArrayList imageList;

  SyncImageInfoRunnable(SinglePhotoActivityFromDynamic activity, long albumId, ArrayList imageList) {
    this.activity = activity;
    this.albumId = albumId;
    this.imageList = imageList;
  }

  @Override
  public void run() {
    List<SharedImageEntity> images = CloudDataModel.getShareImageMetaData(albumId, imageList);
    // A count mismatch, such as 3 ids requested and 2 returned, discards the whole result and
    // leaves every entry unchanged.
    if (!CloudUtils.isEmpty(images) && images.size() == imageList.size()) {
      Iterator imageIterator = images.iterator();

      while(imageIterator.hasNext()) {
        SharedImageEntity metaDataImage = (SharedImageEntity)imageIterator.next();
        Iterator entryIterator = activity.entries.iterator();

        // Every entry is checked against every result, so entries that share a global id all
        // receive the same values.
        while(entryIterator.hasNext()) {
          SharedImageEntity entry = (SharedImageEntity)entryIterator.next();
          if (TextUtils.equals(metaDataImage.getGlobalId(), entry.getGlobalId())) {
            entry.setWidth(metaDataImage.getWidth());
            entry.setHeight(metaDataImage.getHeight());
            entry.setSize(metaDataImage.getSize());
            entry.setOrientation(metaDataImage.getOrientation());
            entry.setThumbnailUrl(metaDataImage.getThumbnailUrl());
            entry.setOriginalUrl(metaDataImage.getOriginalUrl());
          }
        }
      }
    }

  }
}
