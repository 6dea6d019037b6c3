package com.heytap.nearx.cloudconfig.core

/**
 * Declares no members; only its type parameters distinguish it.
 */
interface ConfigConverter<In, Out>
