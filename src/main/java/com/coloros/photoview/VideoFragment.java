/*
 * Page fragment for a video item: it shows a thumbnail with a play button, plus a hint while the
 * file is not stored locally. initViews wires the views and hides the hint for an existing local
 * file, and onResume checks the file again. refreshContent loads the thumbnail from the memory
 * cache or through Glide, then shows the play button. A VideoDownloadEvent hides the hint.
 * playVideo opens a file through a FileProvider URI, trying a custom play action before the
 * generic view action.
 */
package com.coloros.photoview;

import com.coloros.cloud.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.coloros.cloud.FileProvider;
import com.coloros.cloud.sharegallery.download.model.VideoDownloadEvent;
import com.coloros.cloud.util.ImageCache;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseMediaFragment {
    private static final String TAG = "VideoFragment";

    private ImageView photoView;

    private ImageView playButton;

    TextView downloadHint;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_video;
    }

    @Override
    public void initViews(final View rootView) {
        // The play button starts hidden and appears only once refreshContent has both a URI and an
        // activity.
        playButton = rootView.findViewById(R.id.play);
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new VideoFileClickListener(this));
        photoView = rootView.findViewById(R.id.photo_view);
        downloadHint = rootView.findViewById(R.id.download_hint);
        File localFile = media.findLocalFile();
        if (localFile != null && localFile.exists()) {
            downloadHint.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the local file on every resume, so the hint follows a download that finished while
     * the page was not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        File localFile = media.findLocalFile();
        if (localFile == null || !localFile.exists()) {
            downloadHint.setVisibility(View.VISIBLE);
        } else {
            downloadHint.setVisibility(View.GONE);
        }
    }

    @Override
    void refreshContent() {
        Uri mediaUri = media.getUri();
        FragmentActivity activity = this.getActivity();
        if (mediaUri == null || activity == null) {
            LogUtil2.error(TAG, "VideoFragment update found activity or mediaUri is null");
            return;
        }
        // The thumbnail is looked up by media name; a missing name, a cache miss or a recycled
        // bitmap falls back to Glide with a placeholder.
        Bitmap bitmapFromMemCache = null;
        if(media.getName()!=null){
            bitmapFromMemCache = ImageCache.getBitmap(media.getName());
        }
        if (bitmapFromMemCache != null && !bitmapFromMemCache.isRecycled()) {
            photoView.setImageBitmap(bitmapFromMemCache);
        } else {
            CloudUtils.getGlideManagerForFragment(activity).asBitmap().load(String.valueOf(mediaUri)).placeholder(R.drawable.ic_photoview_default).transition(BitmapTransitionOptions.withCrossFade()).into(photoView);
        }
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tap handling is attached to the thumbnail view.
        setTapListener(photoView);
    }

    @Override
    public void resetToNormal() {

    }

    @Override
    public void showPlaceholder() {
        playButton.setVisibility(View.GONE);
        downloadHint.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingState() {
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the hint for every VideoDownloadEvent received; downloadHint is null until initViews
     * runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoDownloadComplete(VideoDownloadEvent event) {
        if(downloadHint!=null){
            downloadHint.setVisibility(View.GONE);
        }
    }

    /**
     * Null arguments or a failed URI lookup are only logged. Read permission is granted on the URI
     * so the receiving player can open the file behind the FileProvider.
     */
    void playVideo(Context context, File mediaFile) {
        if (context == null || mediaFile == null) {
            LogUtil2.error(TAG, "playVideo context or file null");
            return;
        }
        Uri playUri = null;
        try {
            playUri = FileProvider.getUriForFile(context, "com.coloros.cloud.FileProvider", mediaFile);
        } catch (Exception e) {
            LogUtil2.error(TAG, "playVideo getUriForFile uri: " + playUri + " error: " + e);
        }
        if (playUri == null) {
            LogUtil2.error(TAG, "playVideo uri or is null");
        } else {
            try {
                Intent intent = new Intent("com.oppo.intent.tencent_video_play");
                intent.setType("video/*");
                // If no activity resolves the custom action, the intent falls back to ACTION_VIEW
                // with a video type.
                if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                    intent.setAction("android.intent.action.VIEW");
                    intent.setType("video/*");
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Uri.toSafeString is called by name through CloudUtils.invokeStringMethod, and
                // the decoded result is parsed back into the URI that is sent.
                String safeUri = CloudUtils.invokeStringMethod("android.net.Uri", playUri, "toSafeString");
                intent.setDataAndType(Uri.parse(Uri.decode(safeUri)), "video/*");
                // Any exception from starting the activity, including no matching activity, is
                // caught and logged.
                startActivity(intent);
            } catch (Exception e) {
                LogUtil2.error(TAG, "playVideo uri error: " + e);
            }
        }
    }
}
