/*
 * Pairs a limiter with a detector. The private constructor leaves getDefault as the only way to
 * get one, and it returns a single shared pair created on first use, with the detector built on
 * that same limiter.
 */
package com.heytap.okhttp.extension.factory

class SpeedConfig private constructor(
        val manager: SpeedLimiter,
        val detector: SpeedDetector
) {
    companion object {
        fun getDefault(): SpeedConfig {
            return Defaults.getInstance()
        }
    }

    private object Defaults {
        private val defaultManager = SpeedLimiter()

        private val defaultDetector = SpeedDetector(1, defaultManager)

        private val defaultConfig = SpeedConfig(defaultManager, defaultDetector)

        fun getInstance(): SpeedConfig {
            return defaultConfig
        }
    }

}
