package com.heytap.nearx.cloudconfig.configfile

/**
 * The loader of a config that needs no processing step.
 */
internal class DefaultLoader
