/*
 * Supplies a new SecureRandom on each invoke; as a Function0, the shared instance can be passed
 * wherever a SecureRandom supplier is expected.
 */
package com.heytap.nearx.cloudconfig.crash

import java.security.SecureRandom

/**
 * Factory of secure random.
 */
internal class SecureRandomFactory : Function0<SecureRandom> {

    companion object {
        @JvmField
        val instance: SecureRandomFactory = SecureRandomFactory()
    }

    override fun invoke(): SecureRandom = SecureRandom()
}
