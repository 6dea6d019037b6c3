package com.heytap.nearx.cloudconfig.meta

import java.lang.annotation.Annotation

/**
 * Recognises the parameter annotations a service method may carry.
 */
interface ConfigMarker {
    fun matches(annotation: Annotation): Boolean
}
