package base.common.log

import android.util.Log
import common.log.level.LogLevel

/**
 * The instance logger of the config SDK (also imported there as AreaLogger, SyncDebugConfig,
 * CloudLogger). Messages may be String.format patterns; a Throwable is printed with its stack.
 */
class Logger @JvmOverloads constructor(
    @Volatile var level: LogLevel = LogLevel.LEVEL_INFO,
    private val prefix: String = "CloudConfig"
) {
    private fun log(priority: Int, need: LogLevel, tag: String, format: String, t: Throwable?, args: Array<out Any?>) {
        if (level == LogLevel.LEVEL_NONE || need.ordinal < level.ordinal) {
            return
        }
        val msg = if (args.isEmpty()) format else try {
            String.format(format, *args)
        } catch (e: Exception) {
            format
        }
        Log.println(priority, "$prefix.$tag", if (t == null) msg else msg + '\n' + Log.getStackTraceString(t))
    }

    @JvmOverloads
    fun v(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = log(Log.VERBOSE, LogLevel.LEVEL_VERBOSE, tag, format, t, args)

    @JvmOverloads
    fun d(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = log(Log.DEBUG, LogLevel.LEVEL_DEBUG, tag, format, t, args)

    @JvmOverloads
    fun i(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = log(Log.INFO, LogLevel.LEVEL_INFO, tag, format, t, args)

    @JvmOverloads
    fun w(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = log(Log.WARN, LogLevel.LEVEL_WARNING, tag, format, t, args)

    @JvmOverloads
    fun e(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = log(Log.ERROR, LogLevel.LEVEL_ERROR, tag, format, t, args)

    @JvmOverloads
    fun debug(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = d(tag, format, t, *args)

    @JvmOverloads
    fun info(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = i(tag, format, t, *args)

    @JvmOverloads
    fun warn(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = w(tag, format, t, *args)

    @JvmOverloads
    fun error(tag: String, format: String, t: Throwable? = null, vararg args: Any?) = e(tag, format, t, *args)
}
