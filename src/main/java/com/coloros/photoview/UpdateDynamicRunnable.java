/*
 * Handler-side step after LoadDynamicImagesRunnable: passes the activity's entries and the
 * converted media list to showImages.
 */
package com.coloros.photoview;

import java.util.ArrayList;

class UpdateDynamicRunnable implements Runnable {
  final LoadDynamicImagesRunnable parent;
  final ArrayList list;

  UpdateDynamicRunnable(LoadDynamicImagesRunnable parent, ArrayList list) {
    this.parent = parent;
    this.list = list;
  }

  @Override
  public void run() {
    parent.activity.showImages(parent.activity.entries, list);
  }
}
