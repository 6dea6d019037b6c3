/*
 * Turns a latitude and longitude into a locality name through a LocationGeocoder. initialize must
 * run before resolveAddress, because the geocoder field stays null until then. InstanceHolder
 * keeps one shared instance, created when the holder class is first used.
 */
package com.coloros.photoview;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.photoview.location.LocationAddress;
import com.coloros.photoview.location.LocationGeocoder;

import text.LogHelper;

public class AddressResolver {
  private LocationGeocoder geocoder;

  public void initialize(Context context) {
    geocoder = new LocationGeocoder(context);
  }

  /**
   * Returns null when the geocoder finds nothing and also when the locality is null, the text
   * "null" or empty. For example, a locality of "null" becomes "" and then null, so callers need
   * only a null check.
   */
  public String resolveAddress(double latitude, double longitude) {
    LocationAddress locationAddress = geocoder.lookupAddress(latitude, longitude);
    String locationString = null;
    if (locationAddress != null) {
      locationString = locationAddress.getLocality();
      // Filter out "null" string and empty strings
      if (locationString == null || locationString.equals("null")) {
        locationString = "";
      }
      if (TextUtils.isEmpty(locationString)) {
        locationString = null;
      }
    }
    LogHelper.logValue("computeAddress() mLocationString:", locationString, "LocationManager");
    return locationString;
  }

  static class InstanceHolder {
    static AddressResolver instance = new AddressResolver();
  }
}
