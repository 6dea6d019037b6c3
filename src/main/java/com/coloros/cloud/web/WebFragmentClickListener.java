/*
 * Retries loading: a click reloads the fragment's url through checkAndLoadUrl, using the
 * fragment's hash code as the index.
 */
package com.coloros.cloud.web;

import android.view.View;

class WebFragmentClickListener implements View.OnClickListener {
    final BaseWebFragment fragment;

    WebFragmentClickListener(BaseWebFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.checkAndLoadUrl(fragment.url, fragment.hashCode());
    }
}
