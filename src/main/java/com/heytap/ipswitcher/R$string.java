/*
 * Holds the app_name string resource ID for this package's resource class.
 */
package com.heytap.ipswitcher;

public final class R$string {
  public static final int app_name = 2131755115;

  private R$string() {
  }
}
