/*
 * Counts recorded items and starts uploads of either all record types or only the real-time ones
 * through UploadThread. Before the uploads it runs a stale-data check that may drop the cp tables.
 * That check goes to TaskExecutor as an UploadTask when called on the main thread, and runs inline
 * otherwise.
 */
package com.heytap.statistics.strategy;

import android.content.Context;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.bean.RecordTypes;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.db.StatisticsDBHandler;
import com.heytap.statistics.helper.TaskExecutor;
import com.heytap.statistics.task.UploadThread;
import com.heytap.statistics.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class UploadManager {
  /**
   * Shared by all callers. incrementRecordCount returns the new value, so the first call after a
   * reset returns 1.
   */
  private static AtomicInteger recordCounter = new AtomicInteger(0);

  public static void resetRecordStatCounts() {
    recordCounter.set(0);
    Logger.log("UploadManager", "resetRecordStatCounts");
  }

  public static int incrementRecordCount() {
    int count = recordCounter.addAndGet(1);
    Logger.log("UploadManager", "RecordThread--count:%s", new Object[] {Integer.valueOf(count)});
    return count;
  }

  /**
   * Acts only with forceUpload under policy A before Android Q with an active recorder, so the
   * real-time path, which passes false, changes nothing here. If more than 604,800,000 ms (seven
   * days) have passed since the last upload, the cp tables are deleted and the upload time is
   * reset.
   */
  static void uploadRecordsIfDue(Context context, boolean forceUpload) {
    StrategyManager strategyManager = StrategyManager.getInstance(context);
    OidConfig recorder = strategyManager.getRecorder();
    if ((strategyManager.isHostPolicyA())
        && (!CloudUtils3.isAndroidQOrLater())
        && (recorder != null)
        && (!recorder.isQuit())
        && (forceUpload)) {
      long lastUploadTime = PreferenceStore.getLastUploadTime(context);
      long now = System.currentTimeMillis();
      long gap = now - lastUploadTime;

      Logger.log(
          "UploadManager",
          "uploadAllRecordNow: lastUploadTime = %s, currentTime = %s, gap = %s",
          new Object[] {Long.valueOf(lastUploadTime), Long.valueOf(now), Long.valueOf(gap)});

      long maxHours = 604800000L;
      if (gap > maxHours) {
        StatisticsDBHandler.deleteCpTables(context);
        PreferenceStore.resetLastUploadTime(context);
      }
    }
  }

  public static synchronized void uploadAllRecordNow(Context context) {
    if (CloudUtils3.isMainThread())
      TaskExecutor.execute(new UploadTask(context, true));
    else {
      uploadRecordsIfDue(context, true);
    }

    Logger.log("UploadManager", "uploadAllRecordNow");
    for (Integer recordType : RecordTypes.allTypes)
      UploadThread.upload(context, recordType, 0L);
  }

  public static synchronized void uploadRealTimeRecordNow(Context context) {
    if (CloudUtils3.isMainThread())
      TaskExecutor.execute(new UploadTask(context, false));
    else {
      uploadRecordsIfDue(context, false);
    }

    Logger.log("UploadManager", "uploadRealTimeRecordNow");
    for (Integer recordType : RecordTypes.realTimeTypes)
      UploadThread.upload(context, recordType, 0L);
  }
}
