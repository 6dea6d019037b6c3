package com.coloros.cloud.web;

import android.view.View;

class WebFragmentClickListener implements View.OnClickListener {
    final BaseWebFragment fragment;

    WebFragmentClickListener(BaseWebFragment fragment1) {
        fragment = fragment1;
    }


    @Override
    public void onClick(View v) {
        fragment.checkAndLoadUrl(fragment.url, fragment.hashCode());
    }
}
