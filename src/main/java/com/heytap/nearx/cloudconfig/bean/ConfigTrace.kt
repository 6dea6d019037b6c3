package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.request.LocalConfigStore
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The state of one config: its stored type, version and file, and the step of its last event.
 * Steps: 1 loaded from cache, 10 checking, 20 new version, 40 loading, 101 updated, -8 removed,
 * 200 failed (the failing step is then in [progress]). Observers hear every step change.
 */
class ConfigTrace internal constructor(
    internal val dirConfig: LocalConfigStore,
    val configId: String,
    var type: Int = 0,
    var version: Int = -1,
    var isPreloaded: Boolean = false,
    var isHardCoded: Boolean = false
) {
    private val observers = CopyOnWriteArrayList<(Any?) -> Unit>()

    /** Path of the stored file (or folder) of this config; "" when none. */
    var path: String = ""

    var progress: Int = 0

    var step: Int = 0
        set(value) {
            field = value
            observers.forEach { it.invoke(value) }
        }

    val name: String
        get() = configId

    val configType: Int
        get() = type

    val configDir: String
        get() = path

    val stateCode: Int
        get() = step

    /** The failing step after a failure, else 0. */
    val errorCode: Int
        get() = if (step == 200) progress else if (step == -8) -8 else 0

    /** Non-empty when the config can't be used (failed or removed). */
    val state: String
        get() = if (isTerminal(step)) "failed($progress)" else ""

    internal fun getConfigStore(): LocalConfigStore = dirConfig

    fun register(observer: (Any?) -> Unit) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun unregister(observer: (Any?) -> Unit) {
        observers.remove(observer)
    }

    /** Tells the observers the current step again (the stored data changed under it). */
    fun notifyChanged() {
        val current = step
        observers.forEach { it.invoke(current) }
    }

    /** Failed or removed: no later step will follow by itself. */
    fun isTerminal(code: Int): Boolean = code == 200 || code == -8

    fun describe(detail: Boolean = false): String {
        val base = "ConfigTrace[$configId, type=$type, version=$version, step=$step"
        return if (detail) "$base, progress=$progress, path=$path, preloaded=$isPreloaded, hardCoded=$isHardCoded]" else "$base]"
    }
}
