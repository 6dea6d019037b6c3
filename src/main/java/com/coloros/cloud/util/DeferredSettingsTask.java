package com.coloros.cloud.util;

import android.content.Context;

/**
 * Captures a context so that CloudUtils.updatePreferencesConf can run later on whatever executor
 * receives this task.
 */
final class DeferredSettingsTask implements Runnable {
	final Context context;
	
	DeferredSettingsTask(Context context) {
		this.context = context;
	}
	
    @Override
    public void run() {
        CloudUtils.updatePreferencesConf(context);
    }
}
