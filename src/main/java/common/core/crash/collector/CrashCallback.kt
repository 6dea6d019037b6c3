package common.core.crash.collector

import common.core.crash.collector.model.info.CrashExtraInfo

/**
 * A component that claims the crashes it caused, to have them recorded under its version.
 */
interface CrashCallback {
    fun shouldHandle(thread: Thread?, throwable: Throwable?): Boolean

    fun getVersion(): String

    fun getExtraInfo(): CrashExtraInfo?
}
