/*
 * Registers a crash-reporting cache for the application, when one is set, and attaches a filter
 * that decides for each crash whether to report it. The filter turns the throwable's full stack
 * trace into text. It reports only when that text contains this library's package prefix, so
 * crashes that never pass through the library are dropped.
 */
package com.heytap.webview.extension.crash

import com.heytap.webview.extension.WebViewExtension
import external.crash.sdk.core.CacheManager
import external.crash.sdk.core.SyncTask
import external.crash.sdk.core.model.extra.ExtraInfo
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Crash reporter.
 * クラッシュの報告
 */
object CrashReporter {

    private const val CRASH_ID = 30390L

    /**
     * Install crash reporter
     */
    @JvmStatic
    fun install() {
        // When the extension has no application yet, this does nothing, so install has effect only
        // after the application is assigned.
        WebViewExtension.application?.let {
            CacheManager.create(
                    it,
                    CRASH_ID
            ).setCrashFilter(CrashFilter())
        }
    }

    /**
     * Accepts only crashes whose stack trace mentions this library.
     */
    private class CrashFilter : SyncTask {
        override fun shouldReport(thread: Thread, throwable: Throwable): Boolean {
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            // printStackTrace also writes causes and suppressed exceptions, so a library frame
            // anywhere in the cause chain makes the crash reportable.
            throwable.printStackTrace(printWriter)
            try {
                printWriter.close()
            } catch (ignore: Exception) {
            }

            val errorTrace = stringWriter.toString()
            try {
                stringWriter.close()
            } catch (ignore: Exception) {
            }
            return errorTrace.contains("com.heytap.webview.extension")
        }

        override fun getExtraInfo(): ExtraInfo? = null

        override fun getSdkVersion(): String = "1.1.9.8"
    }
}
