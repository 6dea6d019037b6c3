package com.coloros.cloud.ocr;

import com.coloros.cloud.protocol.ocr.GetSceneAndOcrDataProtocol;
import com.google.gson.reflect.TypeToken;

/**
 * Type token that lets Gson parse GetSceneAndOcrDataProtocol responses in requestOcrData.
 */
class SceneOcrDataTypeToken extends TypeToken<GetSceneAndOcrDataProtocol> {

    SceneOcrDataTypeToken(OcrAgentProxy caller) {
    }
}
