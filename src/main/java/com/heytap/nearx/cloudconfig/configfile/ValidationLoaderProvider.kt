/*
 * Factory used by DbFileVerifier's lazy loader to build a ValidationLoader around it.
 */
package com.heytap.nearx.cloudconfig.configfile

internal class ValidationLoaderProvider(private val verifier: DbFileVerifier) : Function0<ValidationLoader> {
    override fun invoke(): ValidationLoader {
        return ValidationLoader(this, verifier)
    }
}
