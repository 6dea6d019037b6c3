/*
 * Models the reply that lists contact backup points on the cloud timeline, and builds its request
 * body, which carries only the account token. Each ContactBackPoint is filled from JSON through
 * its annotated names. ContactBackPointSplitTime is a plain holder with no JSON mapping; it keeps
 * the same values and adds mDate, mTime and mInnerPos.
 */
package com.coloros.cloud.protocol.timeline;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetContactTimeLinesResponse extends CommonResponse {

    /**
     * Gson leaves this null when the reply has no "timelines" key, so check it before iterating.
     */
    @SerializedName("timelines")
    public List<ContactBackPoint> mTimeLines;

    public static JsonObject buildRequestParam() {
        String token = AccountUtils.getToken(CloudApplication.appContext);
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        return request;
    }

    /**
     * A contact backup point on the cloud time line.
     */
    public static class ContactBackPoint {

        @com.google.gson.annotations.SerializedName("gid")
        public String mGid;
        @com.google.gson.annotations.SerializedName("updateTime")
        public long mUpdateTime;
        @com.google.gson.annotations.SerializedName("createTime")
        public long mCreateTime;
        @com.google.gson.annotations.SerializedName("num")
        public int mNum;

    }

    /**
     * A contact backup point with its date and time split apart.
     */
    public static class ContactBackPointSplitTime {
        public String mGid;
        public String mDate;
        public String mTime;
        public long mUpdateTime;
        public long mCreateTime;
        public int mInnerPos;
        public int mNum;
    }

}
