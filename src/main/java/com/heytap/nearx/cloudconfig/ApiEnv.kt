package com.heytap.nearx.cloudconfig

/**
 * The config server environment. TEST keeps its data apart (its own cache names) and is strict
 * about bad declarations.
 */
enum class ApiEnv {
    RELEASE,
    TEST;

    fun isTest(): Boolean = this == TEST
}
