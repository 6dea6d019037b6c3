/*
 * Gson type token that requestWhiteDomains uses to parse the reply as WhiteListResponse.
 */
package com.coloros.cloud.api;

import com.google.gson.reflect.TypeToken;

class WhiteListTypeToken extends TypeToken<WhiteListResponse> {
    WhiteListTypeToken(WhiteDomainUrlHelper helper) {
    }
}
