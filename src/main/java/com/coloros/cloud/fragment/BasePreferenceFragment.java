/*
 * Inflates a preference screen from the XML resource id given at construction, then calls the
 * owning activity's initContent once those preferences exist. Without both an id and an activity
 * it only logs an error. Its list has no item animator and caches ten off-screen item views.
 */
package com.coloros.cloud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.activity.BaseSupportPreferenceActivity;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.fragment.NearPreferenceFragment;

public class BasePreferenceFragment extends NearPreferenceFragment {
    private BaseSupportPreferenceActivity activity;
    /**
     * -1 marks "no resource"; the no-argument constructor keeps it, so a fragment built that way
     * shows no preferences.
     */
    private int layoutResId = -1;

    public BasePreferenceFragment() {

    }

    public BasePreferenceFragment(int id, BaseSupportPreferenceActivity baseActivity) {
        layoutResId = id;
        activity = baseActivity;

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (layoutResId != -1 && activity != null) {
            setPreferencesFromResource(layoutResId, rootKey);
            activity.initContent();
        }else {
            LogUtil2.error(BasePreferenceFragment.class.getSimpleName(),"null BasePreferenceFragment layout id resource");
        }

    }
    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        if(recyclerView != null ) {
            // With no item animator, preference changes redraw in place instead of animating.
            recyclerView.setItemAnimator(null);
            recyclerView.setItemViewCacheSize(10);
        }
        return recyclerView;
    }
}
