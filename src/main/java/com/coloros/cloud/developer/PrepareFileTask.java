/*
 * Gathers what a log bundle needs: it writes device and app version lines to config.infoFile, then
 * refills config.files with the app's database and shared-preference files. run does both steps in
 * that order and last hands a PrepareNotifyTask to ThreadUtils.runOnMainThread. That task calls
 * notifyListener, so the listener sees config already filled. A failed write is logged, and the
 * file list is still built.
 */
package com.coloros.cloud.developer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class PrepareFileTask implements Runnable {

  private final Context context;
  private final DeveloperManager.LogFiles config;
  /**
   * This may be null, in which case notifyListener does nothing.
   */
  private PrepareListener listener;

  public PrepareFileTask(Context context, DeveloperManager.LogFiles config) {
    this.context = context;
    this.config = config;
  }

  public void setListener(PrepareListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    File infoFile = this.config.infoFile;
    StringBuilder stringBuilder = new StringBuilder();
    String deviceModel = CloudUtils.nullToEmpty(Build.MODEL);
    stringBuilder.append("model:").append(deviceModel).append("\n");
    String deviceDisplay = CloudUtils.nullToEmpty(Build.DISPLAY);
    stringBuilder.append("display:").append(deviceDisplay).append("\n");
    String deviceRelease = CloudUtils.nullToEmpty(Build.VERSION.RELEASE);
    stringBuilder.append("version_release:").append(deviceRelease).append("\n");
    stringBuilder.append("version_sdk_int:").append(Build.VERSION.SDK_INT).append("\n");
    String colorOSVersion = "";
    // The property is read through reflection on the hidden SystemProperties class. Any failure,
    // or a result that is not a string, leaves the value empty.
    try {
      Class<?> clazz = Class.forName("android.os.SystemProperties");
      // get(String key)
      Method get = clazz.getMethod("get", String.class);
      Object value = get.invoke(null, "ro.build.version.opporom");
      if (value instanceof String) {
        colorOSVersion = (String) value;
      }
    } catch (Exception ignore) {
    }
    colorOSVersion = CloudUtils.nullToEmpty(colorOSVersion);
    stringBuilder.append("colorOSVersion:").append(colorOSVersion).append("\n");

    PackageManager packageManager = this.context.getPackageManager();
    String versionName = "";
    String versionCode= "";

    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

      // A missing package info, or the NameNotFoundException caught below, leaves both version
      // fields empty.
      if (packageInfo == null) {
        versionCode = "";
        versionName = "";
      } else {
        versionCode = String.valueOf(packageInfo.versionCode);
        versionName = packageInfo.versionName;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    stringBuilder.append("Cloud version_name:").append(versionName).append("\n");
    stringBuilder.append("Cloud version_code:").append(versionCode).append("\n");
    String info = stringBuilder.toString();

    CloudUtils.ensureParentDirectory(infoFile);

    CloudUtils.ensureParentDirectory(infoFile);
    OutputStreamWriter outputStreamWriter =  null;
    try {
      // Overwrites infoFile with the whole text in UTF-8. The writer is closed in finally even
      // when the write fails.
      outputStreamWriter =
          new OutputStreamWriter(new FileOutputStream(infoFile), StandardCharsets.UTF_8);
      outputStreamWriter.write(info);
    } catch (Exception e) {
      LogUtil2.errorWithThrowable("AndroidFileUtils", "writeFile", e);
    } finally {

      CloudUtils.closeSilently(outputStreamWriter);
    }

    // The list is cleared first, so a rerun replaces the previous file list rather than appending
    // to it.
    config.files.clear();
    File file = context.getFilesDir();
    if (file != null && file.exists()) {
      // the app's data directory, parent of files/
      file = file.getParentFile();
      if (file != null) {
        if (file.isDirectory()) {
          File[] files = file.listFiles();
          if (files != null) {
            for (File item : files) {
              String name = item.getName();
              // This matches any entry whose name starts with databases, whether it is a file or a
              // directory.
              if (name != null && name.startsWith("databases")) {
                // collect the databases* entries
                checkAddIncludeFile(item);
              }
            }
          }
        }
        // the shared_prefs directory
        File item = new File(file, "shared_prefs");
        // This is called even when shared_prefs is absent. listFiles then returns null and nothing
        // is collected.
        checkAddIncludeFile(item);
      }
    }

    // This is posted only after the file list is complete, so the listener never sees a partial
    // list.
    ThreadUtils.runOnMainThread(new PrepareNotifyTask(this));
  }

  /**
   * Hands the finished task to the listener.
   */
  public void notifyListener() {
    PrepareListener prepareListener = this.listener;
    if (prepareListener != null) {
      prepareListener.onPrepareFinished(this);
    }
  }


  private void checkAddIncludeFile(File file) {
    // A path that is neither a regular file nor a listable directory, such as one that does not
    // exist, adds nothing.
    if (file.isFile()) {
      LogUtil2.debug(" PrepareFileTask ",
          "checkAddIncludeFile file: " + file.getAbsolutePath());
      this.config.files.add(file);
    } else {
      LogUtil2.debug(" PrepareFileTask ", "checkAddIncludeFile dir: " + file.getAbsolutePath());
      // add only the files directly inside the directory
      File[] files = file.listFiles();
      if (files != null) {
        for (File item : files) {
          if (item.isFile()) {
            this.config.files.add(item);
          }
        }
      }
    }
  }

  public interface PrepareListener {
    void onPrepareFinished(PrepareFileTask task);
  }
}
