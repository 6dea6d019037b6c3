/*
 * Finds the current process's name, first from ActivityManager's running processes, then from
 * procfs, returning null if neither gives a usable name or anything throws.
 */
package com.heytap.nearx.cloudconfig.util2

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

fun getProcessName(context: Context): String? {
    return try {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() && it.processName.isNullOrEmpty().not() }
                ?.processName
                ?: readProcessName(Process.myPid())?.takeIf {
                    it.isNotEmpty() && it.contains(context.packageName)
                }
    } catch (e: Exception) {
        null
    }
}

private fun readProcessName(pid: Int): String? {
    var br: BufferedReader? = null
    return try {
        br = BufferedReader(FileReader("/proc/$pid/cmdline"))
        // Trims characters at or below space from both ends, which includes the NUL ending each
        // cmdline entry.
        br.readLine()?.trim { c -> c <= ' ' }
    } catch (e: Exception) {
        null
    } finally {
        try {
            br?.close()
        } catch (ignore: IOException) {
        }
    }
}
