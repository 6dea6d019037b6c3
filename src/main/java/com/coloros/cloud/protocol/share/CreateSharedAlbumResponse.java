/*
 * Creates a shared album on the server. CreateSharedAlbumRequest sends the album name and its
 * local id, and the reply's data is a CreateSharedAlbumResult describing the resulting group,
 * including its numeric groupId, its owner and its creation and update times.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class CreateSharedAlbumResponse extends CommonGalleryResponse<CreateSharedAlbumResponse.CreateSharedAlbumResult> {

    public static class CreateSharedAlbumRequest {

        /**
         * The field initializer runs on every construction, before the constructor body, so the
         * token is read from the account at that moment. It needs CloudApplication.appContext to
         * be available by then.
         */
        @SerializedName("userId")
        private String mToken = AccountUtils.getToken(CloudApplication.appContext);

        @SerializedName("groupName")
        private String mGroupName;

        @SerializedName("localGroupId")
        private String mLocalGroupId;

        public CreateSharedAlbumRequest(String name, String id) {
            mGroupName = name;
            mLocalGroupId = id;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class CreateSharedAlbumResult {

        @SerializedName("createTime")
        public String mCreateTime;

        @SerializedName("groupOwnerId")
        public String mGroupOwnerId;

        @SerializedName("groupName")
        public String mGroupName;

        @SerializedName("groupId")
        public long mGroupId;

        @SerializedName("localGroupId")
        public String mLocalGroupId;

        @SerializedName("updateTime")
        public String mUpdateTime;

        @SerializedName("userName")
        public String mUserName;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
