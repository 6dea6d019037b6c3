/*
 * Computes a set of directory paths under a ColorOS/Browser folder on external storage once, at
 * class load. Only the .config directory is exposed, and getConfigDir creates it on demand.
 */
package com.coloros.cloud.developer.sync;

import android.os.Environment;

import java.io.File;

import text.LogHelper;

public class StoragePaths {
   /**
    * Every other path is built from this root with LogHelper.concat, a separator and a subfolder
    * name.
    */
   private static final String rootDir = LogHelper.concat((new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("ColorOS"), File.separator, "Browser");
   private static final String logDir;
   private static final String tempDir;
   private static final String cacheDir;
   private static final String debugDir;
   private static final String configDir;
   private static final File configDirFile;

   static {
      // Constructing a File does not touch the file system, so these statements create no
      // directories.
      new File(rootDir);
      new File(LogHelper.concat((new StringBuilder()).append(rootDir), File.separator, "Download"));
      new File(LogHelper.concat((new StringBuilder()).append(rootDir), File.separator, "Extras"));
      logDir = LogHelper.concat((new StringBuilder()).append(rootDir), File.separator, ".log");
      new File(logDir);
      tempDir = LogHelper.concat((new StringBuilder()).append(rootDir), File.separator, ".temp");
      new File(tempDir);
      cacheDir = LogHelper.concat((new StringBuilder()).append(rootDir), File.separator, ".cache");
      new File(cacheDir);
      debugDir = LogHelper.concat((new StringBuilder()).append(rootDir), File.separator, ".debug");
      new File(debugDir);
      configDir = LogHelper.concat((new StringBuilder()).append(rootDir), File.separator, ".config");
      configDirFile = new File(configDir);
   }

   public static String getConfigDir() {
      // mkdirs also creates missing parent folders. Its result is not checked, so callers still
      // get the path if creation fails.
      if(!configDirFile.exists()) {
         configDirFile.mkdirs();
      }

      return configDir;
   }
}
