/*
 * Empty class with only a public no-argument constructor and no other members.
 */
package com.heytap.okhttp.extension;

public class ExtensionUtils {
   public ExtensionUtils() {
   }
}
