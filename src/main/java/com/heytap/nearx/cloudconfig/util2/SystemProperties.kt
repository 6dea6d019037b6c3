/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * The class is looked up once, when the companion loads; if it is absent, every getter returns its
 * defaultValue. Errors go to CloudLogger, which drops them until a logger is set.
 */
package com.heytap.nearx.cloudconfig.util2

internal class SystemProperties {
    companion object {
        @JvmField
        val instance: SystemProperties? = null

        private var systemPropertiesClass: Class<*>? = null

        init {
            systemPropertiesClass = try {
                Class.forName("android.os.SystemProperties")
            } catch (e: ClassNotFoundException) {
                CloudLogger.error("SysteProperty", e.message ?: "findClassError", e)
                null
            }
        }

        /**
         * Get the value for the given key.
         *
         * @return if the key isn't found, return defaultValue.
         */
        @JvmStatic
        fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return systemPropertiesClass?.let {
                try {
                    // Boolean::class.java is the primitive boolean type, matching
                    // getBoolean(String, boolean); the method is looked up again on every call.
                    val method = it.getMethod("getBoolean", String::class.java, Boolean::class.java)
                    return@let method.invoke(null, key, defaultValue) as Boolean
                } catch (e: Throwable) {
                    // Any failure in the lookup, the invocation or the cast returns defaultValue
                    // instead of propagating.
                    CloudLogger.error("SysteProperty", e.message ?: "getBooleanError", e)
                    return@let defaultValue
                }
            } ?: defaultValue
        }

        /**
         * Get the string value for the given key.
         *
         * @return if the key isn't found or can't be read, return defaultValue.
         */
        @JvmStatic
        fun getProperty(key: String, defaultValue: String): String {
            return systemPropertiesClass?.let {
                try {
                    // Uses the two-argument get, so the platform itself returns defaultValue for a
                    // missing key.
                    val method = it.getMethod("get", String::class.java, String::class.java)
                    return@let method.invoke(null, key, defaultValue) as String
                } catch (e: Throwable) {
                    CloudLogger.error("SysteProperty", e.message ?: "getPropertyError", e)
                    return@let defaultValue
                }
            } ?: defaultValue
        }

    }
}
