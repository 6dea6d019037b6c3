/*
 * Lazily creates shared threading helpers: a cached thread pool for background work, a dedicated
 * HandlerThread with its Handler, and a Handler on the main looper. Each initializer uses
 * double-checked locking on the one shared lock. The first caller builds the object and later
 * callers reuse it.
 */
package com.coloros.cloud.developer.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
   private static HandlerThread sBackgroundThread;
   private static volatile Handler sBackgroundHandler;
   private static volatile Handler sMainHandler;
   private static volatile ExecutorService executor;
   private static final Object lock = new Object();

   public static Looper getBackgroundLooper() {
      ThreadUtils.initBackgroundHandler();
      return ThreadUtils.sBackgroundThread.getLooper();
   }

   public static void executeInBackground(Runnable runnable) {
      ThreadUtils.initExecutor();
      executor.execute(runnable);
   }

   private static void initMainHandler() {
      if(ThreadUtils.sMainHandler == null) {
         synchronized(lock) {
            if(ThreadUtils.sMainHandler == null) {
               ThreadUtils.sMainHandler = new Handler(Looper.getMainLooper());
            }
         }
      }

   }

   private static void initExecutor() {
      if(executor == null) {
         synchronized(lock) {
            if(executor == null) {
               executor = Executors.newCachedThreadPool();
            }
         }
      }

   }

   private static void initBackgroundHandler() {
      // Both fields are rebuilt if either is null, so a fresh thread is started whenever the
      // handler was never assigned.
      if(ThreadUtils.sBackgroundThread == null || ThreadUtils.sBackgroundHandler == null) {
         synchronized(lock) {
            if(ThreadUtils.sBackgroundThread == null || ThreadUtils.sBackgroundHandler == null) {
               ThreadUtils.sBackgroundThread = new HandlerThread("BackgroundExecutor");
               ThreadUtils.sBackgroundThread.start();
               // HandlerThread.getLooper waits until the started thread has prepared its looper,
               // which is why start comes first.
               ThreadUtils.sBackgroundHandler = new Handler(ThreadUtils.sBackgroundThread.getLooper());
            }
         }
      }

   }

   public static void runOnMainThread(Runnable runnable) {
      // Runs inline when already on the main thread. Otherwise the runnable is queued and runs
      // later, so callers cannot assume it has finished.
      if(isMainThread()) {
         runnable.run();
      } else {
         initMainHandler();
         sMainHandler.post(runnable);
      }

   }

   public static boolean isMainThread() {
      return Looper.myLooper() == Looper.getMainLooper();
   }
}
