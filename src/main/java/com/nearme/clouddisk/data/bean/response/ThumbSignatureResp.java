package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * The signature that thumbnail requests carry, as a plain string in "data".
 */
public class ThumbSignatureResp extends BaseResp {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
