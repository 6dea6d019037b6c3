/*
 * Serves the shared-album binder interface to other apps: three calls open share-album screens and
 * two return data. The jump calls build an Intent on the owning service's context, add
 * FLAG_ACTIVITY_NEW_TASK because a Service is not an Activity, and log any failure instead of
 * rethrowing it. getNewShareAlbum reads up to limit albums from the share-gallery database, picks
 * a background path and orientation from each album's first synced image, and returns the list as
 * JSON. getNewUpdate returns the dynamic-message count from CloudDataModel.
 */
package com.coloros.cloud.agent.album;

import app.upload.crypto.FileUtil;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.activity.AlbumDetailActivity;
import com.coloros.cloud.activity.AlbumShareTabActivity;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.share.album.agent.OrientationHelper;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.sdk.sharealbum.ICloudAlbumCallBack;
import com.coloros.cloud.sdk.sharealbum.ICloudAlbumTransfer;
import com.coloros.cloud.sdk.sharealbum.bean.AlbumOriginData;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import text.LogHelper;

class CloudAlbumTransferStub extends ICloudAlbumTransfer.Stub {

    /**
     * Owning service; its context launches every activity this stub starts.
     */
    final CloudShareAlbumService service;

    CloudAlbumTransferStub(CloudShareAlbumService service) {
        this.service = service;
    }

    @Override
    public void jump2ShareMain(Map map) throws RemoteException {
        if (null == map) {
            return;
        }
        try {
            // A key that maps to null still yields the text "null", which is not empty. Only an
            // absent key or an empty value selects the message-list branch.
            String clientGroupId = map.containsKey("clientGroupId") ? String.valueOf(map.get("clientGroupId")) : null;
            Intent intent;
            if (!TextUtils.isEmpty(clientGroupId)) {
                // 跳到相册详情
                long groupId = map.containsKey("groupId") ? (long) map.get("groupId") : 0;
                // The groupId cast above needs a Long value. Any other boxed type throws
                // ClassCastException, which the catch below logs, so no screen opens. An absent
                // key gives 0.
                intent = new Intent(service, AlbumDetailActivity.class);
                intent.putExtra("is_create_share_album", false);
                intent.putExtra("clientGroupId", clientGroupId);
                intent.putExtra("groupId", groupId);
            } else {
                // 跳到动态消息列表
                int newMessage = map.containsKey("new_message") ? (int) map.get("new_message") : 0;
                // new_message must arrive as an Integer for the cast above, or the catch logs and
                // nothing opens; an absent key gives 0.
                intent = new Intent(service, AlbumShareTabActivity.class);
                intent.putExtra("new_message", newMessage);
            }
            // Required when starting an activity from a Service context; without it startActivity
            // throws, and the catch would only log it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logError("jump2ShareMain: ", e, "CloudShareAlbumService");
        }
    }

    @Override
    public void Jump2MomentsPage(Map map) throws RemoteException {
        try {
            // The map argument is ignored here, so tab index 1 is always selected.
            Intent intent = new Intent(service, AlbumShareTabActivity.class);
            intent.putExtra("selectTab", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logError("Jump2MomentsPage: ", e, "CloudShareAlbumService");
        }
    }

    @Override
    public void createNewShareAlbum(Map map) throws RemoteException {
        if (null == map) {
            return;
        }
        try {
            // 跳到新建相册界面
            Intent intent = new Intent(service, AlbumDetailActivity.class);
            intent.putExtra("is_create_share_album", true);
            // An absent or null title is passed on as null; any other value is converted with
            // String.valueOf.
            intent.putExtra("title", map.get("title") != null ? String.valueOf(map.get("title")) : null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logError("createNewShareAlbum: ", e, "CloudShareAlbumService");
        }
    }

    @Override
    public String getNewShareAlbum(ICloudAlbumCallBack back, int limit) throws RemoteException {
        LogUtil2.debug("CloudShareAlbumService", "getNewShareAlbum start");
        // A zero or negative limit returns null rather than JSON.
        if (limit <= 0) return null;
        // 获取需要返回的相册
        List<SharedAlbumEntity> allUnreadAlbums = ShareGalleryDbManager.getInstance().queryAllAlbums(String.valueOf(limit));
        List<AlbumOriginData> albumOriginDataList = new ArrayList<>();
        // When the query gives no albums, the empty list is still serialized, so callers get JSON
        // for zero albums.
        if (com.android.ex.chips.util.CloudUtils.isEmpty(allUnreadAlbums)) {
            return com.android.ex.chips.util.CloudUtils.toJson(albumOriginDataList);
        }
        for (SharedAlbumEntity albumEntity : allUnreadAlbums) {
            if (albumEntity == null) continue;
            AlbumOriginData albumOriginData = new AlbumOriginData();
            List<SharedImageEntity> imageEntityList = ShareGallerySyncManager.getInstance().getSharedImagesByAlbum(albumEntity.getClientGroupId());
            // Only the first image returned for the album feeds the background path and the
            // orientation.
            SharedImageEntity imageEntity = !com.android.ex.chips.util.CloudUtils.isEmpty(imageEntityList) ? imageEntityList.get(0) : null;
            String backgroundPath = imageEntity != null ? imageEntity.getLocalPath() : null;
            if (imageEntity != null && !FileUtil.exists(backgroundPath)) {// 本地文件不存在则改用缩略图
                backgroundPath = imageEntity.getThumbPath();
            }
            if (!FileUtil.exists(backgroundPath) && !TextUtils.isEmpty(albumEntity.getCoverId())) {// 仍不存在则改用相册封面
                backgroundPath = albumEntity.getCoverPath();
            }
            // Without an image the orientation is 0; otherwise the image rotation is mapped
            // through OrientationHelper.
            int orientation = imageEntity != null ? OrientationHelper.from(imageEntity.getRotation()).getOrientation() : 0;
            albumOriginData.setBackgroundPath(backgroundPath);
            albumOriginData.setCreateTime(albumEntity.getCreateTime());
            albumOriginData.setGroupClientId(albumEntity.getClientGroupId());
            albumOriginData.setGroupId(albumEntity.getGroupId());
            albumOriginData.setGroupTitle(albumEntity.getGroupName());
            albumOriginData.setOwnerId(albumEntity.getOwnerId());
            albumOriginData.setOrientation(orientation);
            // The owner sees the fixed "me" string; other users' albums show their owner name
            // formatted into the album_share_owner_other resource.
            if (albumEntity.isOwner()) {
                albumOriginData.setOwnerName(CloudApplication.appContext.getString(R.string.album_share_title_me));
            } else {
                albumOriginData.setOwnerName(CloudApplication.appContext.getString(R.string.album_share_owner_other, albumEntity.getOwnerName()));
            }
            albumOriginData.setUpdateTime(albumEntity.getUpdateTime());
            albumOriginDataList.add(albumOriginData);
        }
        return com.android.ex.chips.util.CloudUtils.toJson(albumOriginDataList);
    }

    @Override
    public int getNewUpdate() {
        LogUtil2.debug("CloudShareAlbumService", "getNewUpdate start");
        // The count comes straight from CloudDataModel, with no callback or database read here.
        return CloudDataModel.getShareAlbumDynamicNum();
    }

}
