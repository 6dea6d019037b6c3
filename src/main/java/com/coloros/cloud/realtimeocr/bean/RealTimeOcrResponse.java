/*
 * Gson-mapped shape of the real-time OCR server reply, carried as the data part of a
 * CommonResponse. Each @SerializedName ties a JSON key to an m-prefixed field, and each nested
 * type's toString turns the object back into JSON through CloudUtils.toJson. RealTimeOcrRequest
 * reads only mPublicKey from here, and only when the server answers with error code 3333.
 */
package com.coloros.cloud.realtimeocr.bean;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RealTimeOcrResponse extends CommonResponse<RealTimeOcrResponse.RealTimeOcrResult> {
    public static class RealTimeOcrResult {
        @SerializedName("publicKey")
        public String mPublicKey;
        @SerializedName("maxWaitMsec")
        public int mMaxWaitMsec;
        @SerializedName("items")
        public List<OcrResultItem> mOcrResultItems;

        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class OcrResultItem {
        @SerializedName("itemString")
        public String mItemString;
        @SerializedName("itemCoord")
        public OcrItemCoord mItemCoord;

        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class OcrItemCoord {
        @SerializedName("x")
        public int mX;
        @SerializedName("y")
        public int mY;
        @SerializedName("width")
        public int mWidth;
        @SerializedName("height")
        public int mHeight;

        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
