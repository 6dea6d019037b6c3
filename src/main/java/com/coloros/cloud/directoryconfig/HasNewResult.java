/*
 * Response carrying a single boolean flag in data, which stays false unless set.
 */
package com.coloros.cloud.directoryconfig;

import com.coloros.cloud.protocol.BaseResponse;

public class HasNewResult extends BaseResponse {
    private boolean data;

    public boolean getData() {
        return data;
    }

    @Override
    public String toString() {
        // The JSON of this object with the flag appended again as ", data = ...".
        return com.android.ex.chips.util.CloudUtils.toJson(this) + ", data = " + data;
    }
}
