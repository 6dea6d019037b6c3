/*
 * Gson type token whose getType() yields the raw CommonResponse type for deserialization.
 */
package com.coloros.cloud.api;

import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.reflect.TypeToken;

final class GenericCommonResponseToken extends TypeToken<CommonResponse> {
}
