/*
 * Request carrying total storage, used storage and a trigger point, with Gson key names matching
 * the field names. All three fields are set only in the constructor, and the class has no getters
 * or setters.
 */
package com.coloros.cloud.protocol.abtest;

import com.android.ex.chips.util.CloudUtils;
import com.google.gson.annotations.SerializedName;

public class AbtestRequest {
    @SerializedName("storage")
    private long storage;
    @SerializedName("usedStorage")
    private long usedStorage;
    @SerializedName("triggerPoint")
    private String triggerPoint;

    public AbtestRequest(long storage, long usedStorage, String triggerPoint) {
        this.storage      = storage;
        this.usedStorage  = usedStorage;
        this.triggerPoint = triggerPoint;
    }

    @Override
    public String toString() {
        // The string form is what CloudUtils.toJson produces, not a readable debug dump.
        return CloudUtils.toJson(this);
    }
}
