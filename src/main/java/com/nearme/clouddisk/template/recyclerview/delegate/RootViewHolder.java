/*
 * Finds the descendant with id root_view_id once; mRootView is null when the view has no such
 * child.
 */
package com.nearme.clouddisk.template.recyclerview.delegate;

import com.coloros.cloud.R;
import android.view.View;

public class RootViewHolder {

    public final View mRootView;

    public RootViewHolder(View view) {
        mRootView = view.findViewById(R.id.root_view_id);
    }
}
