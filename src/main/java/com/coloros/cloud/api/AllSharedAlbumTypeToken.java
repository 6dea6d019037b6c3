/*
 * Gson type token whose getType() yields GetAllSharedAlbumResponse, for parsing that reply.
 */
package com.coloros.cloud.api;

import com.coloros.cloud.protocol.share.GetAllSharedAlbumResponse;
import com.google.gson.reflect.TypeToken;

final class AllSharedAlbumTypeToken extends TypeToken<GetAllSharedAlbumResponse> {
}
