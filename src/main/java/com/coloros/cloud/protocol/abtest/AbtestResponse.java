/*
 * Typed response whose payload is an AbtestResult, reusing the generic handling of
 * CommonGalleryResponse. AbtestResult is filled by Gson from the keys named in its annotations: a
 * hit flag, layer, experiment and item ids, and a string-to-string parameter map.
 */
package com.coloros.cloud.protocol.abtest;

import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AbtestResponse extends CommonGalleryResponse<AbtestResponse.AbtestResult> {
    public static class AbtestResult {
        @SerializedName("hit")
        public boolean hit;
        @SerializedName("layerId")
        public String  layerId;
        @SerializedName("expId")
        public String  expId;
        @SerializedName("expItemId")
        public String  expItemId;
        /**
         * Gson leaves this null when the key is absent, so check it before reading entries.
         */
        @SerializedName("expParams")
        public Map<String, String> expParams;

        @Override
        public String toString() {
            return "AbtestResult{" +
                    "hit="          + hit +
                    ", layerId='"   + layerId   + '\'' +
                    ", expId='"     + expId     + '\'' +
                    ", expItemId='" + expItemId + '\'' +
                    ", expParams="  + expParams +
                    '}';
        }
    }
}
