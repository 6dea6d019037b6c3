/*
 * Shows a video entry as a preview image loaded by Glide into an ImageView, with a play icon that
 * passes the entity's local path to FileUtils.openFile. It fills the same BaseMediaFragment hooks
 * as the image pages but keeps no scale state, so resetToNormal does nothing.
 */
package com.nearme.clouddisk.fragment.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.coloros.cloud.R;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.glide.CloudRequestManager;
import com.nearme.clouddisk.module.filemanager.common.FileUtils;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;
import com.nearme.clouddisk.template.fragment.BaseMediaFragment;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;

public class BaseVideoFragment extends BaseMediaFragment {
    private static final String TAG = "BaseVideoFragment";

    @NonNull
    public static BaseVideoFragment newInstance(@NonNull MediaEntity data) {
        BaseVideoFragment fragment = new BaseVideoFragment();
        newInstance(fragment, data);
        return fragment;
    }

    private ImageView mPreviewView;
    private ImageView mPlayVideoIcon;

    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState) {
        // Both views must exist in fragment_base_video, or findViewById returns null and setting
        // the click listener throws.
        mPreviewView = mRootView.findViewById(R.id.video_preview_image);
        mPlayVideoIcon = mRootView.findViewById(R.id.play_video_icon);
        // The click reads mMediaEntity and the activity at click time, not when the listener is
        // set.
        mPlayVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(getActivity(), new FileWrapper(mMediaEntity.getLocalPath()));
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_base_video;
    }

    @Override
    protected ImageView getTargetImageView() {
        return mPreviewView;
    }

    @Override
    protected GlideRequestBuilder packGlideRequest(@NonNull CloudRequestManager manager) {
        // The preview is always requested as a bitmap with a cross-fade; returning false from both
        // callbacks keeps Glide's default target handling.
        return manager.asBitmap().transition(BitmapTransitionOptions.withCrossFade())
                      .listener(new RequestListener<Bitmap>() {
                          @Override
                          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                              return false;
                          }

                          @Override
                          public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                              DataSource dataSource, boolean isFirstResource) {
                              return false;
                          }
                      });
    }

    /**
     * Nothing to reset: unlike the image pages, this page keeps no zoom or scale state.
     */
    @Override
    public void resetToNormal() {
    }
}
