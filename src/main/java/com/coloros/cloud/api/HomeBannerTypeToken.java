/*
 * Gson type token whose getType() yields GetHomeBannerResponse, for parsing that reply.
 */
package com.coloros.cloud.api;

import com.coloros.cloud.protocol.banner.GetHomeBannerResponse;
import com.google.gson.reflect.TypeToken;

final class HomeBannerTypeToken extends TypeToken<GetHomeBannerResponse> {
}
