package com.heytap.nearx.cloudconfig.meta

/**
 * Declares no members; implementing it only tags a type.
 */
interface ConfigMarker
