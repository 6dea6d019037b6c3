package com.heytap.env

/**
 * Settings of the test environment of the config SDK.
 */
object TestEnv {
    /**
     * Hex X.509 public key that signs the test server's config packages: the system property
     * "cloudconfig.test.signature.key"; "" (no package passes) when unset.
     */
    @JvmStatic
    fun cloudConfigSignatureKey(): String = System.getProperty("cloudconfig.test.signature.key") ?: ""
}
