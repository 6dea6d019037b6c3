/*
 * A handler thread that keeps a first-in, first-out queue of distinct items and passes them one at
 * a time to the subclass's processItem on its own looper. post adds an item and schedules a drain
 * message. QueueCallback drains the queue and, once it is empty, schedules an idle message whose
 * handling quits the looper and calls release. start must run before post, because it creates the
 * handler, and after quitting post throws, so callers replace the instance.
 */
package com.heytap.statistics.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public abstract class QueueThread<T> extends HandlerThread {
    /**
     * Static, so every QueueThread instance, record and upload alike, guards its queue with this
     * one lock.
     */
    private static final Object queueLock = new Object();
    Handler handler;
    private Handler.Callback messageCallback;
    private Queue<T> queue = new LinkedList();
    private volatile boolean quit;
    private final Object stateLock = new Object();

    protected abstract long getIdleDelay();

    protected abstract void processItem(T item);

    protected abstract void release();

    protected QueueThread(String name) {
        super(name);
        this.messageCallback = new QueueCallback(this);
    }

    // Stops the looper once nothing is left in the queue.
    final synchronized void quitIfIdle() {
        // Synchronized with post, so no item can be added between this emptiness check and the
        // quit; a null looper leaves everything unchanged.
        if (!isQuit() && !hasPending()) {
            Looper looper = getLooper();
            if (looper != null) {
                setQuit(true);
                looper.quit();
                release();
            }
        }
    }

    final boolean hasPending() {
        boolean pending;
        synchronized (queueLock) {
            pending = this.queue != null && !this.queue.isEmpty();
        }
        return pending;
    }

    final T poll() {
        T item;
        synchronized (queueLock) {
            if (this.queue == null || this.queue.isEmpty()) {
                item = null;
            } else {
                item = this.queue.poll();
            }
        }
        return item;
    }

    @Override
    public void start() {
        super.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler is ready
        // when start returns.
        this.handler = new Handler(getLooper(), this.messageCallback);
    }

    private boolean enqueue(T item) {
        synchronized (queueLock) {
            if (item == null) {
                return false;
            }
            // contains uses equals, so an item equal to one still waiting is dropped; an upload
            // type posted twice before a drain runs only once.
            if (this.queue.contains(item)) {
                return false;
            }
            return this.queue.offer(item);
        }
    }

    public synchronized void post(T item, long delay) {
        if (isQuit()) {
            throw new IllegalThreadStateException("Thread has died.");
        } else if (enqueue(item)) {
            // cancel a pending idle shutdown and schedule the queue drain
            if (this.handler.hasMessages(100)) {
                this.handler.removeMessages(100);
            }
            // If a drain is already scheduled, the new delay is ignored; that earlier message
            // drains this item too.
            if (!this.handler.hasMessages(101)) {
                this.handler.sendEmptyMessageDelayed(101, delay);
            }
        }
    }

    public boolean isQuit() {
        boolean result;
        synchronized (this.stateLock) {
            result = this.quit;
        }
        return result;
    }

    public void clearQueue() {
        synchronized (queueLock) {
            if (this.queue != null) {
                this.queue.clear();
            }
        }
    }

    private void setQuit(boolean quit) {
        synchronized (this.stateLock) {
            this.quit = quit;
        }
    }
}
