package common.log.level

/**
 * Lowest level a [base.common.log.Logger] prints; LEVEL_NONE prints nothing.
 */
enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR,
    LEVEL_NONE
}
