/*
 * Periodically samples memory, CPU and disk figures for the app's own processes and appends them
 * as text to a dump file. start, stop and each sample are messages to a Handler on the background
 * looper, and message 2 is reposted 500 ms after each sample. state moves from 0 to 1 once
 * handleInitialMessage opens the writer, and to 2 once handleStopMessage closes it. After
 * stopping, a DumpCompletionTask is handed to ThreadUtils.runOnMainThread, where it reads listener
 * and dumpEnabled to tell the collector how the dump ended.
 */
package com.coloros.cloud.developer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.util.LogUtil2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DumpMemTask {

  final Context context;
  final ActivityManager activityManager;
  final Comparator<ProcessInfo> comparator = new MemoryOrderComparator(this);
  final Handler handler;
  final File dumpFile;
  /**
   * This is cleared only when the dump file cannot be opened. DumpCompletionTask then sets
   * lastError to 2 instead of continuing.
   */
  boolean dumpEnabled = true;
  // 0: not started, 1: dumping, 2: stopped
  int state = 0;
  /**
   * These are shared across samples and are used only in handleDumpMessage to stamp each sample's
   * Time line.
   */
  GregorianCalendar calendar;
  SimpleDateFormat dateFormat;
  DumpListener listener;
  /**
   * This is non-null only between a successful handleInitialMessage and handleStopMessage. The
   * sampling step does nothing while it is null.
   */
  PrintWriter writer;

  public DumpMemTask(Context context, File dumpFile) {
    this.handler = new DumpHandler(this, ThreadUtils.getBackgroundLooper());
    this.context = context;
    this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    this.dumpFile = dumpFile;
    state = 0;
    calendar = new GregorianCalendar();
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
  }

  public void setListener(DumpListener listener) {
    this.listener = listener;
  }

  public void stop() {
    // This only posts message 3 to the handler. Nothing is flushed or closed on the calling
    // thread.
    handler.sendEmptyMessage(3);
  }

  public void start() {
    handler.sendEmptyMessage(1);
  }

  static void handleStopMessage(DumpMemTask task) {
    // The check against state 2 makes a repeated stop do nothing, so DumpCompletionTask is posted
    // once. It also halts sampling, which runs only in state 1.
    if (task.state != 2) {
      PrintWriter writer = task.writer;
      if (writer != null) {
        writer.flush();
        task.writer.close();
        task.writer = null;
      }
      task.state = 2;
      ThreadUtils.runOnMainThread(new DumpCompletionTask(task));
    }
  }

  static void handleDumpMessage(DumpMemTask task) {
    // Outside state 1, or with no writer, nothing is reposted, so the chain of delayed message 2
    // ends here.
    if (task.state == 1 && task.writer != null) {
      List<ProcessInfo> processList = new ArrayList<>();
      List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
          task.activityManager.getRunningAppProcesses();
      String packageName = task.context.getPackageName();
      if (runningAppProcesses != null) {
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
          // This keeps the processes whose name starts with the app's package name, such as the
          // main process and its colon-suffixed processes, except for the one name listed.
          if (info != null && info.processName.startsWith(packageName)
              && !info.processName.equals("com.android.browser:mcs")) {
            processList.add(new ProcessInfo(info.pid, info.processName));
          }
        }
      }
      Collections.sort(processList, task.comparator);
      if (processList.size() > 0) {
        int[] pids = new int[processList.size()];
        int pidIndex = 0;
        for (ProcessInfo processInfo : processList) {
          pids[pidIndex] = processInfo.pid;
          pidIndex++;
        }
        // A single query covers all pids, and each result is paired with a process by index. count
        // guards against a shorter result array, so an unmatched process keeps a null memoryInfo
        // and prints only its name.
        Debug.MemoryInfo[] processMemoryInfo = task.activityManager.getProcessMemoryInfo(pids);
        if (processMemoryInfo != null) {
          int count = Math.min(processMemoryInfo.length, processList.size());
          for (int i = 0; i < count; i++) {
            processList.get(i).memoryInfo = processMemoryInfo[i];
          }
        }
      }
      task.calendar.setTimeInMillis(System.currentTimeMillis());
      task.writer.println(String.format("Time:%s", task.dateFormat.format(task.calendar.getTime())));
      task.writer.flush();
      task.writer.println("Mem:");
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      task.activityManager.getMemoryInfo(memoryInfo);
      task.writer.printf("Mobile:totalMem=%d, availMem=%d, threshold=%d, lowMemory=%b\n",
          memoryInfo.totalMem, memoryInfo.availMem, memoryInfo.threshold, memoryInfo.lowMemory);
      for (ProcessInfo processInfo : processList) {
        PrintWriter processWriter = task.writer;
        processWriter.printf("%s(%d):", processInfo.processName, processInfo.pid);
        Debug.MemoryInfo info = processInfo.memoryInfo;
        if (info != null) {
          processWriter.printf(
              "(pss,sharedDirty,privateDirty)->dalvik(%d, %d, %d), native(%d, %d, %d), other(%d, %d, %d)",
              info.dalvikPss, info.dalvikSharedDirty, info.dalvikPrivateDirty,
              info.nativePss, info.nativeSharedDirty, info.nativePrivateDirty,
              info.otherPss, info.otherSharedDirty, info.otherPrivateDirty);
        }
        processWriter.println();
        processWriter.flush();
      }
      task.writer.println();
      task.writer.flush();
      PrintWriter cpuWriter = task.writer;
      // CPU usage is measured as a change over about 300 ms. The total time and each process's
      // time are read from /proc before the sleep and again after it.
      long cpuTimeBefore = task.getCpuTime();
      long[] processTimesBefore = new long[processList.size()];
      long[] processTimesAfter = new long[processList.size()];
      int beforeIndex = 0;
      for (ProcessInfo processInfo : processList) {
        processTimesBefore[beforeIndex] = task.getProcessCpuTime(processInfo.pid);
        beforeIndex++;
      }
      String cpuInfo;
      try {
        // sample again after a short interval to compute the usage share
        Thread.sleep(300L);
        long cpuTimeAfter = task.getCpuTime();
        int afterIndex = 0;
        for (ProcessInfo processInfo : processList) {
          processTimesAfter[afterIndex] = task.getProcessCpuTime(processInfo.pid);
          afterIndex++;
        }
        long totalDelta = cpuTimeAfter - cpuTimeBefore;
        // A zero or negative total change, for example when /proc/stat could not be read and both
        // sums are 0, leaves the CPU section empty instead of dividing by it.
        if (totalDelta > 0L) {
          StringBuilder builder = new StringBuilder();
          DecimalFormat format = new DecimalFormat("#0.0###");
          int index = 0;
          for (ProcessInfo processInfo : processList) {
            long after = processTimesAfter[index];
            long before = processTimesBefore[index];
            // Example: a process that used 3 ticks while the total grew by 60 gives 3 * 100.0 / 60
            // = 5.0, printed as 5.0%.
            String percentage = format.format((after - before) * 100.0 / totalDelta) + "%";
            builder.append(String.format(Locale.ENGLISH, "PorcessName:%s, Pid:%d, CpuUsePercentage:%s\r\n",
                processInfo.processName, processInfo.pid, percentage));
            index++;
          }
          cpuInfo = builder.toString();
        } else {
          cpuInfo = "";
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
        cpuInfo = "";
      }
      cpuWriter.printf("\r\nMobileCpuInfo:%s", cpuInfo);
      cpuWriter.println();
      cpuWriter.flush();
      PrintWriter diskWriter = task.writer;
      Context appContext = CloudApplication.appContext;
      File filesDir = appContext.getFilesDir();
      File obbDir = appContext.getObbDir();
      // The obb directory's figures are printed under the external-storage label.
      diskWriter.printf(String.format("MobileDiskInfo:\r\nAppInternalDiskInfo:%s\r\nExternalStorageDiskInfo:%s\r\n",
          task.describeDiskUsage(filesDir), task.describeDiskUsage(obbDir)));
      diskWriter.println();
      diskWriter.flush();
      task.writer.printf("\r\n");
      task.writer.println();
      task.writer.flush();
      // Pending message 2 is removed first to keep a single sampling chain. Samples are then
      // spaced 500 ms apart, plus the time each sample takes, which includes the 300 ms sleep.
      task.handler.removeMessages(2);
      task.handler.sendEmptyMessageDelayed(2, 500L);
    }
  }

  static void handleInitialMessage(DumpMemTask task) {
    if (task.state == 0) {
      // The dump file is opened once, without append, so any earlier content is overwritten.
      CloudUtils.ensureParentDirectory(task.dumpFile);
      try {
        task.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(task.dumpFile),
            StandardCharsets.UTF_8));
      } catch (FileNotFoundException e) {
        LogUtil2.errorWithThrowable("DumpMemTask", "handleInitialMessage", e);
      }
      // If opening fails, the task goes straight to stop with dumpEnabled cleared. It skips state
      // 1, so no sample is taken.
      if (task.writer == null) {
        task.dumpEnabled = false;
        task.handler.sendEmptyMessage(3);
      } else {
        task.state = 1;
        task.handler.sendEmptyMessage(2);
      }
    }
  }

  /**
   * This sums tokens 2 to 8. The line starts with cpu followed by two spaces, so index 1 is an
   * empty token, and the seven counters after it are added.
   */
  final long getCpuTime() {
    // the first line of /proc/stat holds the total CPU times
    return sumStatFields("/proc/stat", 2, 9);
  }

  /**
   * Reads only the first line, splits it on single spaces and sums tokens start through end - 1. A
   * line with end or fewer tokens, or any read or parse error, returns 0.
   */
  private long sumStatFields(String path, int start, int end) {
    long time = 0;
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
          StandardCharsets.UTF_8));
      String loggingString = bufferedReader.readLine();
      if (loggingString != null && !loggingString.isEmpty()) {
        String[] parts = loggingString.split(" ");
        if (parts.length > end) {
          for (int i = start; i < end; i++) {
            time += Long.parseLong(parts[i]);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return time;
  }

  private long getProcessCpuTime(int pid) {
    String statPath = "/proc/" + pid + "/stat";
    // Tokens 13 to 16 of a process's stat line hold its user and system times and those of its
    // waited-for children, in clock ticks.
    return sumStatFields(statPath, 13, 17);
  }

  private String describeDiskUsage(File path) {
    try {

      if (path != null) {
        // Byte counts are divided by 1048576 and truncated to whole mebibytes, so 1572864 bytes
        // prints as 1M.
        long usableSpace = path.getUsableSpace() / 1048576L;
        long freeSpace = path.getFreeSpace() / 1048576L;
        long totalSpace = path.getTotalSpace() / 1048576L;

        return String.format("TotalSpace:%sM,FreeSpace:%sM,AvailableSpace:%sM", totalSpace,
            freeSpace, usableSpace);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A null directory or any exception yields an empty description.
    return "";
  }

  /**
   * Declares no methods. Completion is signalled by DumpCompletionTask, not through this
   * interface.
   */
  public interface DumpListener {

  }

  /**
   * Pairs a pid with its name and, once queried, its memory figures. memoryInfo stays null when no
   * matching result came back.
   */
  static final class ProcessInfo {

    private final int pid;
    private Debug.MemoryInfo memoryInfo;
    final String processName;

    public ProcessInfo(int pid, String processName) {
      this.pid = pid;
      this.processName = processName;
    }
  }
}
