/*
 * Records an uncaught throwable as an exception row, then passes it on to whichever handler was
 * the default before this one was installed. The handler creates one task per crash and supplies
 * its appContext and defaultHandler. The row is stored only when the strategy reports type 5 data
 * as needed.
 */
package com.heytap.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.statistics.bean.ExceptionBean;
import com.heytap.statistics.db.StatisticsDBHandler;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.util.AppUtil;
import com.heytap.statistics.util.StatInit;

class ExceptionReportTask implements Runnable {
    final StatExceptionHandler handler;

    final Throwable throwable;

    final Thread thread;

    ExceptionReportTask(StatExceptionHandler handler, Throwable throwable, Thread thread) {
        this.handler = handler;
        this.throwable = throwable;
        this.thread = thread;
    }

    @Override
    public void run() {
        // If the stack trace is empty, the record and the log line are skipped, but the throwable
        // is still forwarded below.
        String stackTrace = Log.getStackTraceString(this.throwable);
        long eventTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(stackTrace)) {
            ExceptionBean exceptionBean = new ExceptionBean();
            exceptionBean.setCount(1);
            exceptionBean.setEventTime(eventTime);
            exceptionBean.setBody(stackTrace);
            exceptionBean.setAppVersion(AppUtil.getVersionName(this.handler.appContext));
            Context appContext = this.handler.appContext;
            StatInit.init(appContext);
            StrategyManager strategyManager = StrategyManager.getInstance(appContext);
            int appIdNearMeStats = AppUtil.getAppId(appContext);
            exceptionBean.getDataType();
            // 5 is the same code that ExceptionBean.getDataType returns, and the row is stored
            // only when the result is exactly 1.
            if (strategyManager.isDataNeeded(appIdNearMeStats, 5, null, null) == 1) {
                StatisticsDBHandler.addException(appContext, exceptionBean);
            }
            Log.e("StatExceptionHandler", "get the runtimeException::\n" + stackTrace);
        }
        // If there was no earlier default handler, the throwable is not forwarded anywhere after
        // logging.
        if (this.handler.defaultHandler != null) {
            this.handler.defaultHandler.uncaughtException(this.thread, this.throwable);
        }
    }
}
