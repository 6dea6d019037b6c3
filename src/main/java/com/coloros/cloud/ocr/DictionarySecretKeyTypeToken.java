/*
 * Gson type token naming GetDictionarySecretKeyProtocol as the target type when parsing replies.
 */
package com.coloros.cloud.ocr;

import com.coloros.cloud.protocol.ocr.GetDictionarySecretKeyProtocol;
import com.google.gson.reflect.TypeToken;

class DictionarySecretKeyTypeToken extends TypeToken<GetDictionarySecretKeyProtocol> {

    DictionarySecretKeyTypeToken(DictionaryUpdateAgentProxy caller) {
    }
}
