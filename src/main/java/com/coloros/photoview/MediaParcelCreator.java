/*
 * Parcelable creator that rebuilds a Media from a Parcel and allocates Media arrays of the
 * requested size.
 */
package com.coloros.photoview;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaParcelCreator implements Parcelable.Creator {
  MediaParcelCreator() {
  }

  @Override
  public Object createFromParcel(Parcel param) {
    return new Media(param);
  }

  @Override
  public Object[] newArray(int size) {
    return new Media[size];
  }
}
