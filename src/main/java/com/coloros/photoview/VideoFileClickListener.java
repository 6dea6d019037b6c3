/*
 * Click handler for a video page. If the media's local file is present, it hides the download hint
 * and plays the file; otherwise it shows the video_play_hint toast.
 */
package com.coloros.photoview;

import com.coloros.cloud.R;
import android.view.View;

import com.coloros.cloud.util.ToastUtils;

import java.io.File;

class VideoFileClickListener implements View.OnClickListener {
  final VideoFragment fragment;

  VideoFileClickListener(VideoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    File localFile = fragment.media.findLocalFile();
    // A non-null File with nothing on disk is treated the same as no file and leads to the toast.
    if (localFile != null && localFile.exists()) {
      fragment.downloadHint.setVisibility(View.GONE);
      fragment.playVideo(fragment.getActivity(), localFile);
    } else {
      ToastUtils.showToast(fragment.getActivity(), fragment.getString(R.string.video_play_hint));
    }
  }
}
