package com.heytap.nearx.cloudconfig.core

/**
 * Declares no members; implementing it only marks a type.
 */
interface ConfigHook
