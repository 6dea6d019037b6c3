/*
 * Keeps key/value pairs in memory and rewrites the whole set to a file in the StoragePaths config
 * directory on every save.
 */
package com.coloros.cloud.developer.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import com.android.ex.chips.util.CloudUtils;

public class PropertyStore {
   private final Properties properties;
   private final String directory;
   private final String fileName;

   public PropertyStore(String fileName) {
      String configDir = StoragePaths.getConfigDir();
      this.properties = new Properties();
      this.directory = configDir;
      this.fileName = fileName;
   }

   public void saveProperty(String key, String value) {
      // Nothing is loaded from disk first, so the file ends up holding only the keys saved through
      // this instance.
      this.properties.setProperty(key, value);
      FileOutputStream stream = null;

      try {
         CloudUtils.ensureDirectory(this.directory);
         stream = new FileOutputStream(new File(this.directory, this.fileName));
         this.properties.store(stream, "");
      } catch (IOException e) {
         ;
      } finally {
         CloudUtils.closeSilently(stream);
      }

   }
}
