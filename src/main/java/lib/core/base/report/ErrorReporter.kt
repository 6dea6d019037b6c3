package lib.core.base.report

/**
 * A capability of the network service: records an error with its cause.
 */
interface ErrorReporter {
    fun log(message: String, throwable: Throwable)
}
