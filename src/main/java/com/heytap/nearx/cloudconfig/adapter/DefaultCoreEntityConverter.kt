/*
 * Uses the Converter.ConverterDefaults behaviour unchanged and adds nothing.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.core.Converter

internal class DefaultCoreEntityConverter : Converter.ConverterDefaults()
