/*
 * Shows a still image using two views. The ScaleImageView preview gets a cached bitmap or a
 * 512x512 load straight away, while the SubsamplingScaleImageView loads the full image from the
 * same URI in tiles. When the tiled image finishes loading, the preview is hidden; on an image,
 * preview or tile error the tiled view is hidden instead, leaving the preview. The tiled view's
 * memory cache lives in the host SinglePhotoActivity, and scale changes from either view go to the
 * host listener.
 */
package com.coloros.photoview;

import com.coloros.cloud.R;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.util.ImageCache;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.subscaleview.ImageSource;
import com.coloros.subscaleview.SubsamplingScaleImageView;

import text.LogHelper;

public class ImageFragment extends BaseMediaFragment implements ScaleImageView.OnStateChangedListener, SubsamplingScaleImageView.OnStateChangedListener,
        SubsamplingScaleImageView.OnMemoryCacheListener, SubsamplingScaleImageView.OnImageEventListener {
    /**
     * Quick preview shown until the tiled image has loaded.
     */
    private ScaleImageView scaleImageView;
    /**
     * Full-resolution tiled view; recycled in onDestroyView.
     */
    private SubsamplingScaleImageView tileImageView;

    @Override
    public int getLayoutId() {
        return R.layout.gallery_image_fragment;
    }

    @Override
    public void initViews(View view) {
        this.scaleImageView = (ScaleImageView) view.findViewById(R.id.preview_view);
        this.scaleImageView.setOnStateChangedListener(this);
        this.tileImageView = (SubsamplingScaleImageView) view.findViewById(R.id.image_view);
        this.tileImageView.setOnStateChangedListener(this);
        this.tileImageView.setOnMemoryCacheListener(this);
        this.tileImageView.setOnImageEventListener(this);
    }

    @Override
    public void onImageLoadError(Exception e) {
        LogUtil2.debug("ImageFragment", "onImageLoadError: ");
        // Hiding the tiled view leaves the preview as what the user sees.
        setPreviewVisible(false);
    }

    @Override
    public void onImageLoaded() {
        LogUtil2.debug("ImageFragment", "onImageLoaded: ");
        if (this.scaleImageView != null) {
            // The full image now covers the page, so the preview is hidden.
            this.scaleImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreviewLoadError(Exception e) {
        LogHelper.d("onPreviewLoadError: ", e, "ImageFragment");
        setPreviewVisible(false);
    }

    @Override
    public void onPreviewReleased() {
    }

    @Override
    public void onReady() {
        LogUtil2.debug("ImageFragment", "onReady: ");
    }

    @Override
    public void onTileLoadError(Exception e) {
        LogUtil2.debug("ImageFragment", "onTileLoadError: ");
        setPreviewVisible(false);
    }

    @Override
    public void onDestroyView() {
        if (this.scaleImageView != null) {
            this.scaleImageView.resetScale();
        }
        // Releases the tiled view's image data before the view hierarchy goes; it relies on
        // initViews having set the field.
        this.tileImageView.recycle();
        super.onDestroyView();
    }

    @Override
    public void onScaleChange() {
        if (this.listener != null) {
            this.listener.onScaleChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTapListener(this.scaleImageView);
        // Both views get the same kind of tap handling.
        setTapListener(this.tileImageView);
    }

    @Override
    void refreshContent() {
        Uri imageUri = this.media.getUri();
        FragmentActivity activity = getActivity();
        if (this.scaleImageView == null || activity == null || imageUri == null || this.tileImageView == null) {
            LogUtil2.error("ImageFragment", "ImageFragment update found activity or scaleImageView is null");
            return;
        }
        // Looks the preview up by media name; a missing or recycled bitmap falls back to a load
        // capped at 512 by 512.
        Bitmap cacheBmp = ImageCache.getBitmap(this.media.getName());
        if (cacheBmp == null || cacheBmp.isRecycled()) {
            ((GlideRequestBuilder) CloudUtils.getGlideManagerForFragment(activity).asBitmap().loadUri(imageUri).applyDefaultOptions().override(512, 512)).into(this.scaleImageView);
        } else {
            this.scaleImageView.setImageBitmap(cacheBmp);
        }
        ImageSource mCloudImageData;
        // Images keep the source's own orientation; other media turn on external orientation and
        // pass the media type to the tiled view.
        if (this.media.isImage()) {
            mCloudImageData = ImageSource.uri(imageUri);
            mCloudImageData.setExternalOrientation(false);
        } else {
            mCloudImageData = ImageSource.uri(imageUri);
            mCloudImageData.setExternalOrientation(true);
            this.tileImageView.setOutOrientation(this.media.getType());
        }
        this.tileImageView.setImage(mCloudImageData);
    }

    @Override
    public void resetToNormal() {
        if (this.scaleImageView != null) {
            this.scaleImageView.resetScale();
        }
        if (this.tileImageView != null) {
            this.tileImageView.resetScaleAndCenter();
        }
    }

    /**
     * Despite its name, this shows or hides the tiled view, not the preview.
     */
    private void setPreviewVisible(boolean isVisible) {
        if (this.tileImageView != null) {
            this.tileImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    // Scale of the tiled view changed.
    @Override
    public void onScaleChanged(float newScale) {
        // Forwards the tiled view's scale change to the host listener, as onScaleChange does.
        this.listener.onScaleChanged();
    }

    @Override
    public void onCenterChanged(PointF center, int origin) {
    }

    // Stores a decoded bitmap in the hosting activity's memory cache.
    @Override
    public void addBitmapToMemoryCache(String albumId, Bitmap bitmap) {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof SinglePhotoActivity) || TextUtils.isEmpty(albumId)) {
            LogUtil2.error("ImageFragment", "addBitmapToMemoryCache--activity is not exist");
        } else {
            ((SinglePhotoActivity) activity).cacheBitmap(albumId, bitmap);
        }
    }

    // Looks up a decoded bitmap in the hosting activity's memory cache.
    @Override
    public Bitmap getBitmapFromMemoryCache(String key) {
        // Returns null when the host is not a SinglePhotoActivity or the key is empty.
        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof SinglePhotoActivity) && !TextUtils.isEmpty(key)) {
            return ((SinglePhotoActivity) activity).getCachedBitmap(key);
        }
        LogUtil2.error("ImageFragment", "addBitmapToMemoryCache--activity is null");
        return null;
    }
}
