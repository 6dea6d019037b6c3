/*
 * Accepts a parameter annotation only when it is a CountryCodeParam and rejects every other
 * annotation.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.annotation.CountryCodeParam
import com.heytap.nearx.cloudconfig.meta.ConfigMarker
import java.lang.annotation.Annotation

internal class AnnotationPredicate : ConfigMarker {
    override fun matches(annotation: Annotation): Boolean = annotation is CountryCodeParam
}
