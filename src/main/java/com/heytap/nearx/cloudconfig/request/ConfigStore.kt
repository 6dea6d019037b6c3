/*
 * Joins the event-sink and error-logger roles into one internal store type.
 */
package com.heytap.nearx.cloudconfig.request

import com.heytap.nearx.cloudconfig.core.ConfigEventSink
import com.heytap.nearx.cloudconfig.core.ErrorLogger

internal interface ConfigStore : ConfigEventSink, ErrorLogger
