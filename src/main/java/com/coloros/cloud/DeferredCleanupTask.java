/*
 * Under SyncAlarmManager.LOCK, pauses every scheduler job, then recomputes the sync alarm for
 * statKey and the module alarm requests, so no other holder of the lock interleaves with the
 * recalculation.
 */
package com.coloros.cloud;

import android.content.Context;

import com.coloros.cloud.scheduler.SchedulerManager;

final class DeferredCleanupTask implements Runnable
{
	final Context context;
	final String statKey;

	DeferredCleanupTask(final Context context, final String statKey)
	{
		this.context = context;
		this.statKey = statKey;
	}

	public void run()
    {
		label0: {
			synchronized(SyncAlarmManager.LOCK) {
				SchedulerManager.getInstance(AppComponentImpl.getInstance()).pauseAll();
				SyncAlarmManager.calculateAndSetSyncAlarm(context, statKey);
				SyncAlarmManager.setModuleAlarmRequest(context);
				break label0;
			}
		}
    }
}
