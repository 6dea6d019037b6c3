package com.coloros.cloud.protocol.ocr;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Where to download the OCR dictionary of the newest version; the client version travels in the
 * OCLOUD-DICT-VERSION header.
 */
public class GetDictionaryUrlProtocol extends CommonResponse<GetDictionaryUrlProtocol.GetDictionaryUrlResult> {

    /**
     * Request: carries no field.
     */
    public static class GetDictionaryUrlRequest {

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * Result
     */
    public static class GetDictionaryUrlResult {

        @SerializedName("dictVersion")
        public long mDictVersion = -1;

        @SerializedName("dictUrls")
        public List<String> mDictUrls;
    }
}
