/*
 * Gson type token naming GetDictionaryUrlProtocol as the target type when parsing replies.
 */
package com.coloros.cloud.ocr;

import com.coloros.cloud.protocol.ocr.GetDictionaryUrlProtocol;
import com.google.gson.reflect.TypeToken;

class DictionaryUrlTypeToken extends TypeToken<GetDictionaryUrlProtocol> {

    DictionaryUrlTypeToken(DictionaryUpdateAgentProxy caller) {
    }
}
