/*
 * Shows one image from a MediaEntity in a ScaleImageView by filling the BaseMediaFragment hooks
 * for layout, view setup, target view and Glide request. The same isGif flag drives both the
 * view's GIF mode in doInitView and the GIF or bitmap request in packGlideRequest, so the view and
 * the decoded type match. Scale changes on the view are forwarded to the tap listener, and both
 * resetToNormal and onDestroyView reset its scale state.
 */
package com.nearme.clouddisk.fragment.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.coloros.cloud.R;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.glide.CloudRequestManager;
import com.nearme.clouddisk.template.fragment.BaseMediaFragment;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.nearme.clouddisk.widget.ScaleImageView;

/**
 * @ Description: 图库图片详情页面
 */
public class BaseImgFragment extends BaseMediaFragment implements ScaleImageView.OnStateChangedListener {

    private static final String TAG = "ImageFragment";

    private ScaleImageView mScaleView;

    public BaseImgFragment() {
        super();
    }

    @NonNull
    public static BaseImgFragment newInstance(@NonNull MediaEntity data) {
        // The entity is handed to the base class's static newInstance helper rather than set here,
        // and CloudImgFragment follows the same pattern with its own type.
        BaseImgFragment fragment = new BaseImgFragment();
        newInstance(fragment, data);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_base_img;
    }

    /**
     * Subclasses must call this, as CloudImgFragment does, or mScaleView stays null and the image
     * view, GIF mode and tap listener are never set up.
     */
    @CallSuper
    @Override
    protected void doInitView(@Nullable Bundle savedInstanceState) {
        mScaleView = mRootView.findViewById(R.id.my_photo_view);
        mScaleView.setOnStateChangedListener(this);
        // For a GIF the view uses the MATRIX scale type and is told it holds a GIF, matching the
        // GifDrawable request built in packGlideRequest.
        if(mMediaEntity.isGif()) {
            mScaleView.setScaleType(ImageView.ScaleType.MATRIX);
            mScaleView.setCurrentGifImage(true);
        }
        setTapListener(mScaleView);
    }

    @Override
    protected ImageView getTargetImageView() {
        return mScaleView;
    }

    @Override
    public void resetToNormal() {
        if (mScaleView != null) {
            mScaleView.reSetState();
        }
    }

    @Override
    public void onDestroyView() {
        // The reset runs before super.onDestroyView so it acts while the fragment's view still
        // exists.
        if (mScaleView != null) {
            mScaleView.reSetState();
        }
        super.onDestroyView();
    }

    @Override
    public void onScaleChange() {
        if (mMediaTapListener != null) {
            mMediaTapListener.onScaleChanged();
        }
    }

    @Override
    protected GlideRequestBuilder packGlideRequest(@NonNull CloudRequestManager manager) {
        if (mMediaEntity.isGif()) {
            // Returning false from both listener callbacks leaves Glide's default handling in
            // place, so the target still receives the resource or the error placeholder.
            return manager.asGif().setSkipMemory(false).listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                        boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model,
                        Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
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
    }
}
