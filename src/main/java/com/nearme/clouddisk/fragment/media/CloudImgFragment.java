/*
 * Shows a cloud-drive image: on load it looks up the file record by the entity id on the disk I/O
 * executor, derives the download path, and hands the record, path and target view to
 * ThumbPictureManager. A loading view is shown first and replaced by the content view whether the
 * load succeeds, fails or finds no record. Each callback re-checks that the activity is alive
 * before touching the views.
 */
package com.nearme.clouddisk.fragment.media;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.template.fragment.BaseMediaFragment;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.nearme.clouddisk.util.CloudDiskPathHelper;
import com.nearme.clouddisk.util.CloudDiskUtil;

/**
 * @ Description: 图库云图片详情页面
 */
public class CloudImgFragment extends BaseImgFragment {
    private static final String TAG = "CloudImgFragment";

    public CloudImgFragment() {
        super();
    }

    @NonNull
    public static CloudImgFragment newInstance(@NonNull MediaEntity data) {
        CloudImgFragment fragment = new CloudImgFragment();
        newInstance(fragment, data);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_cloud_base_img;
    }

    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState) {
        // super must run first: it binds the scale view that getTargetImageView later returns, and
        // only then is the prompt view attached to the root view.
        super.doInitView(savedInstanceState);
        mPromptView.setParentView(mRootView);
    }

    @Override
    protected void startLoadData() {
        // The activity and target view are captured here, on the calling thread, so the background
        // task and its callbacks use these references rather than re-reading them later.
        final FragmentActivity activity = getActivity();
        final ImageView targetImageView = getTargetImageView();
        if (!CloudDiskUtil.checkActivityIsAlive(activity) || (targetImageView == null)) {
            LogUtil2.error(TAG, "CloudImgFragment loadData found activity die or targerImageView is null");
            return;
        }

        // The loading view is shown before the background query starts, so every exit path below
        // must end with showContentView.
        showLoadingView();

        // 云空间图片：先从数据库查询文件实体，再加载图片
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // If no row matches the id, the loading state is ended on the main thread.
                CloudFileEntity dirBo = CloudDiskOriginDbHelper.getInstance().queryById(mMediaEntity.getId());
                if (dirBo != null) {
                    String fUrl = CloudDiskPathHelper.searchEntityDownloadPath(dirBo);
                    // The thumbnail URL comes from the MediaEntity, overriding the one on the
                    // database row, while the full image path comes from the row.
                    dirBo.setThumbUrl(mMediaEntity.getUrl());
                    // Success and failure both end in showContentView, so a failed load still
                    // clears the loading view.
                    ThumbPictureManager.loadCdImg(activity, dirBo, fUrl, targetImageView, null,
                            ThumbPictureManager.DEAFAULT_LARGE_PICTURE_SIZE, false,
                            2, null,
                            new ThumbPictureManager.LoadPicResultCall() {
                                @Override
                                public void loadSuccess() {
                                    // 设置数据显示中
                                    if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                                        showContentView();
                                    }
                                }

                                @Override
                                public void loadFail() {
                                    // 设置数据显示中
                                    if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                                        showContentView();
                                    }
                                }
                            });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                                showContentView();
                            }
                        }
                    });
                }
            }
        });
    }
}
