/*
 * Posted by LogcatRecorder.run once recording ends, so that notifyFinished runs on the thread that
 * executes this runnable.
 */
package com.coloros.cloud.developer;

final class LogcatFinishRunnable implements Runnable {
    final LogcatRecorder recorder;

    LogcatFinishRunnable(LogcatRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.notifyFinished();
    }
}
