/*
 * Holds an OkHttp Call so it can be passed around as a CallHolderProvider.
 */
package com.heytap.okhttp.extension

import sdk.network.common.api.CallHolderProvider
import okhttp3.Call

class CallHolder internal constructor(val call: Call) : CallHolderProvider
