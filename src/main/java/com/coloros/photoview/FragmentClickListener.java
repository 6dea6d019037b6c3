/*
 * Click listener that makes the given fragment update its button state, then calls
 * updateState(true, false) on that fragment.
 */
package com.coloros.photoview;

import android.view.View;

class FragmentClickListener implements View.OnClickListener {

    final BaseMediaFragment fragment;

    FragmentClickListener(BaseMediaFragment baseMediaFragment) {
        this.fragment = baseMediaFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.updateButtonState();
        fragment.updateState(true, false);
    }
}
