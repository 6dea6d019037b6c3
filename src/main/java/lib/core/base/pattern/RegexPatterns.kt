package lib.core.base.pattern

import java.util.regex.Pattern

/**
 * Shapes of user-entered contact data.
 */
object RegexPatterns {
    private val EMAIL: Pattern = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val PHONE: Pattern = Pattern.compile("^\\+?[0-9]{5,15}$")

    @JvmStatic
    fun emailPattern(): Pattern = EMAIL

    /** Digits only (spaces removed by the caller), an optional leading +. */
    @JvmStatic
    fun phonePattern(): Pattern = PHONE
}
