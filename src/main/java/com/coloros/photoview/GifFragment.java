/*
 * Shows a GIF page in a single ScaleImageView. refreshContent loads the media URI as a GIF into
 * that view through the fragment's image loader, using a cached bitmap for the media name as the
 * placeholder when one is available. Scale changes from the view go to the host listener, and
 * resetToNormal restores the view's scale.
 */
package com.coloros.photoview;

import com.coloros.cloud.R;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.ImageCache;
import com.coloros.cloud.util.LogUtil2;

public class GifFragment extends BaseMediaFragment implements ScaleImageView.OnStateChangedListener {
    private ScaleImageView scaleImageView;

    @Override
    public int getLayoutId() {
        return R.layout.gallery_gif_fragment;
    }

    @Override
    public void initViews(View view) {
        this.scaleImageView = (ScaleImageView) view.findViewById(R.id.gif_view);
        this.scaleImageView.setOnStateChangedListener(this);
    }

    @Override
    public void onScaleChange() {
        if (this.listener != null) {
            this.listener.onScaleChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so initViews has already set scaleImageView.
        setTapListener(this.scaleImageView);
    }

    @Override
    void refreshContent() {
        FragmentActivity activity = getActivity();
        // A missing activity, view or media is logged and nothing is loaded.
        if (activity == null || this.scaleImageView == null || this.media == null) {
            LogUtil2.error("GifFragment", "GifFragment update found activity or scaleImageView is null");
            return;
        }
        this.scaleImageView.setScaleType(ImageView.ScaleType.MATRIX);
        this.scaleImageView.setCurrentGifImage(true);
        // The view's current drawable is the fallback placeholder; a cached bitmap that exists and
        // is not recycled replaces it.
        Drawable bitmapDrawable = this.scaleImageView.getDrawable();
        String name = this.media.getName();
        if (name != null) {
            Bitmap bitmap = ImageCache.getBitmap(name);
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            }
        }
        // The URI is passed as a string; updateState only calls this once the URI is non-null.
        CloudUtils.getGlideManagerForFragment(activity).asGif().setPlaceholder(bitmapDrawable).loadString(String.valueOf(this.media.getUri())).setSkipMemory(false).into(this.scaleImageView);
    }

    @Override
    public void resetToNormal() {
        if (this.scaleImageView != null) {
            this.scaleImageView.resetScale();
        }
    }
}
