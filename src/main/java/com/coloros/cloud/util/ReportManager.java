/*
 * Lazily creates one shared ReportManager with double-checked locking and forwards event keys,
 * optionally with a numeric value, to its reporter.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.os.Build;

/**
 * Report Manager
 */

public class ReportManager {

  /**
   * volatile, so a thread that reads a non-null instance outside the lock also sees it fully
   * constructed.
   */
  private static volatile ReportManager instance;
  private ReportStub reporter;

  private ReportManager(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      throw new RuntimeException("stub");
    }
  }

  /**
   * The context matters only on the call that creates the instance; later calls return the
   * existing one and ignore their argument.
   */
  public static ReportManager getInstance(Context context) {
    if (null == instance) {
      synchronized (ReportManager.class) {
        if (null == instance) {
          instance = new ReportManager(context);
        }
      }
    }
    return instance;
  }

  public void reportEventWithValue(String key, long value) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      ReportStub reporter = this.reporter;
      if (reporter != null) {
        reporter.recordWithValue(key, value);
        // the reporting path is stubbed out in this build
        throw null;
      }
    }
  }

  public void reportEvent(String key) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      ReportStub reporter = this.reporter;
      if (reporter != null) {
        reporter.record(key);
        // the reporting path is stubbed out in this build
        throw null;
      }
    }
  }
}
