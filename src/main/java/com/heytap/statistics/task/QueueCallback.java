/*
 * Runs on the owning QueueThread's looper and turns two message codes into work: a drain message
 * polls and processes items until the queue is empty, and once empty it schedules the idle message
 * after the subclass's idle delay.
 */
package com.heytap.statistics.task;

import android.os.Handler;
import android.os.Message;

class QueueCallback implements Handler.Callback {
    final QueueThread owner;

    QueueCallback(QueueThread queueThread) {
        this.owner = queueThread;
    }

    // 100: idle timeout, quit the thread; 101: drain the queue
    @Override
    public boolean handleMessage(Message message) {
        Object o;
        int what = message.what;
        if (what == 100) {
            this.owner.quitIfIdle();
            return true;
        } else if (what != 101) {
            return false;
        } else {
            while (this.owner.hasPending()) {
                try {
                    o = this.owner.poll();
                } catch (Exception e) {
                    // A failed poll counts as an empty slot, so the loop checks the queue again
                    // instead of ending the drain.
                    o = null;
                }
                if (o != null) {
                    this.owner.processItem(o);
                }
                if (!this.owner.hasPending()) {
                    // This is scheduled inside the loop, so items posted while processing keep the
                    // loop running; post removes the idle message if it is still pending.
                    this.owner.handler.sendEmptyMessageDelayed(100, this.owner.getIdleDelay());
                }
            }
            return true;
        }
    }
}
