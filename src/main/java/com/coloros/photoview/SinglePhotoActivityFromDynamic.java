/*
 * Variant of the single-photo screen that builds its list from a WebBigImageBean extra instead of
 * share items. loadAlbum looks up each web image in the database by group and global id, and
 * builds an entity from the bean when no row exists. Non-deleted entities go into entries, and
 * LoadDynamicImagesRunnable then starts in the background. Global ids of images without a row go
 * to SyncImageInfoRunnable. A missing bean, an empty group id, an empty image list or a
 * non-numeric group id finishes the activity.
 */
package com.coloros.photoview;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.photoview.bean.WebBigImageBean;
import com.coloros.photoview.bean.WebImageBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SinglePhotoActivityFromDynamic extends SinglePhotoActivity {
    private static final String TAG = "SinglePhotoActivityFromDynamic";

    private WebBigImageBean bigImage;

    /**
     * Filled by loadAlbum, called from onCreate, before LoadDynamicImagesRunnable starts.
     */
    final ArrayList<SharedImageEntity> entries = new ArrayList<>();

    @Override
    protected void loadAlbum() {
        bigImage = (WebBigImageBean) getIntent().getSerializableExtra("key_web_big_image");
        if (bigImage == null) {
            LogUtil2.error(TAG, "loadAlbum mWebBigImageBean is null.");
            finish();
            return;
        }
        String groupId = bigImage.getGroupId();
        if (TextUtils.isEmpty(groupId)) {
            LogUtil2.error(TAG, "loadAlbum groupId is empty.");
            finish();
            return;
        }
        // Replaces the position that onCreate read from view_position just before calling
        // loadAlbum.
        position = bigImage.getCurIndex();
        // Collects only the ids of images built from the bean because the database had no row for
        // them.
        final ArrayList<String> globalIds = new ArrayList<>();
        List<WebImageBean> list = bigImage.getImages();
        packImages:
        {
            if (CloudUtils.isEmpty(list)) {
                finish();
            } else {
                for (WebImageBean bean : list) {
                    SharedImageEntity image = ShareGalleryDbManager.getInstance().queryImageByShareId(bigImage.getGroupId(), bean.getGlobalId());
                    if (image == null) {
                        image = new SharedImageEntity();
                        image.setBucket(bigImage.getBucket());
                        Long imageGroupId = CloudUtils2.parseLongOrNull(bigImage.getGroupId());
                        // A non-numeric group id stops the load, even partway through the list.
                        if (imageGroupId == null) {
                            finish();
                            LogUtil2.error(TAG, "packageShowImages, parseLong groupId failed. " + bigImage.getGroupId());
                            return;
                        }
                        image.setGroupId(imageGroupId.longValue());
                        image.setHosts(bigImage.getHosts());
                        image.setFileId(bean.getFileId());
                        image.setGlobalId(bean.getGlobalId());
                        image.setFileType(bean.getFileType());
                        image.setOriginalPath(bean.getOriginalPath());
                        image.setCachePath(ShareGallerySyncManager.getInstance().buildCachePath(bean.getFileId(), bean.getOriginalPath()));
                        globalIds.add(bean.getGlobalId());
                    }
                    // Deleted rows are left out of entries.
                    if (!image.isDeleted()) {
                        entries.add(image);
                    }
                }
                // Sets the groupId extra, which onCreate's album search reads after loadAlbum
                // returns when add_in_album_client_groupId is empty.
                getIntent().putExtra("groupId", bigImage.getGroupId());
            }
        }
        if (entries.isEmpty()) {
            LogUtil2.error(TAG, "list is empty.");
            finish();
            return;
        }
        LogUtil2.info(TAG, "loadAlbum, list=" + Arrays.toString(entries.toArray()));
        ThreadUtils.runInBackground(new LoadDynamicImagesRunnable(this));
        // Parsed again to give the sync task a numeric group id.
        Long parsedGroupId = CloudUtils2.parseLongOrNull(groupId);
        if (parsedGroupId == null) {
            finish();
            return;
        }
        long groupIdValue = parsedGroupId.longValue();

        // Sync starts only when at least one image had no database row.
        if (!CloudUtils.isEmpty(globalIds)) {
            ThreadUtils.runInBackground(new SyncImageInfoRunnable(this, groupIdValue, globalIds));
        }
    }
}
