package common.core.crash.collector.model.info

/**
 * Extra key-value facts recorded with a claimed crash.
 */
class CrashExtraInfo(val values: Map<String, String> = emptyMap())
