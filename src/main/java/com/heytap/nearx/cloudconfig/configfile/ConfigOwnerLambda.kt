package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.bean.ConfigItem

/**
 * Supplies the [ConfigItem] of the data held by [DbFileVerifier],
 * the information of the current database.
 * Contains current version and name.
 *
 * @see [com.heytap.nearx.cloudconfig.bean.ConfigItem]
 */
internal class ConfigOwnerLambda(private val verifier: DbFileVerifier) : Function0<ConfigItem?> {
    /**
     * The !! throws when the downloaded data has no update config; lazy keeps only a successful
     * result, so a failed call is retried on next use.
     */
    override fun invoke(): ConfigItem {
        return DbFileVerifier.getData(verifier).updateConfig!!
    }
}
