package com.heytap.nearx.cloudconfig.core

/**
 * Declares no members; covariant Out makes ConfigOutput<Sub> usable as ConfigOutput<Super>.
 */
interface ConfigOutput<out Out>
