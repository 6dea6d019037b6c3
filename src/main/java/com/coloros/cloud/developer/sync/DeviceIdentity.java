/*
 * Produces a device identifier. getImei prefers the value SyncTask.readImei returns for a context
 * and falls back to generateImei otherwise. generateImei builds a 15-character alphanumeric string
 * from the current time, caches it in a static field and writes it to identity.properties through
 * a PropertyStore.
 */
package com.coloros.cloud.developer.sync;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceIdentity {
   private static PropertyStore identityStore = new PropertyStore("identity.properties");
   /**
    * Process-wide cache: once it is set, generateImei returns it unchanged and neither rebuilds
    * nor rewrites it.
    */
   private static String generatedImei = null;

   public static String generateImei() {
      if(TextUtils.isEmpty(generatedImei)) {
         generatedImei = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date());
         // A result shorter than 15 characters is padded with the fixed digit string, then cut to
         // exactly 15 characters.
         if(generatedImei.length() < 15) {
            generatedImei = (new StringBuilder()).append(generatedImei).append("123456789012345").toString().substring(0, 15);
         }

         if(!TextUtils.isEmpty(generatedImei)) {
            byte[] bytes = generatedImei.getBytes(StandardCharsets.UTF_8);

            // Replace every character that is not an ASCII letter or digit with '0'
            for(int i = 0; i < bytes.length; ++i) {
               boolean isAlphanumeric = bytes[i] >= 48 && bytes[i] <= 57 || bytes[i] >= 97 && bytes[i] <= 122 || bytes[i] >= 65 && bytes[i] <= 90;
               if(!isAlphanumeric) {
                  bytes[i] = 48;
               }
            }

            generatedImei = new String(bytes, StandardCharsets.UTF_8);
         }

         identityStore.saveProperty("imei", generatedImei);
      }

      return generatedImei;
   }

   public static String getImei(Context context) {
      if(context == null) {
         return generateImei();
      } else {
         String storedImei = SyncTask.readImei(context);
         // An empty stored value or the literal "0" counts as absent, so a generated identifier is
         // returned instead.
         return !TextUtils.isEmpty(storedImei) && !"0".equals(storedImei)?storedImei:generateImei();
      }
   }
}
