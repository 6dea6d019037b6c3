/*
 * Gson type token whose getType() yields GetRemoteContactNumResponse, for parsing that reply.
 */
package com.coloros.cloud.api;

import com.coloros.cloud.protocol.timeline.GetRemoteContactNumResponse;
import com.google.gson.reflect.TypeToken;

final class RemoteContactNumTypeToken extends TypeToken<GetRemoteContactNumResponse> {
}
