/*
 * Fetches the full set of shared albums. The request picks up the account token and the stored
 * anchor time when it is constructed. The result returns a changed flag, the list of album
 * entities and a new anchor time.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAllSharedAlbumResponse extends CommonGalleryResponse<GetAllSharedAlbumResponse.GetAllAlbumInfoResult> {

    public static class GetAllAlbumInfoRequest {

        @SerializedName("userId")
        private String mToken = AccountUtils.getToken(CloudApplication.appContext);

        /**
         * Read from preferences at construction time. The field is public, so a caller can replace
         * it before the request is serialized.
         */
        @SerializedName("anchorTime")
        public long mAnchorTime = PrefUtils.getAllSharedAlbumInfoTime(CloudApplication.appContext);

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class GetAllAlbumInfoResult {

        @SerializedName("changed")
        public boolean mChanged;

        @SerializedName("shareGroups")
        public List<SharedAlbumEntity> mSharedAlbumEntityList;

        @SerializedName("anchorTime")
        public long mAnchorTime;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
