/*
 * Supplies the fragments of a media ViewPager from a list of MediaEntity. A registry keyed by
 * position is kept in step with the pages that are live: instantiateItem adds to it and
 * destroyItem removes from it. resetViewMatrix uses the registry to reset the pages on either side
 * of the current page. Because getItemPosition always returns POSITION_NONE, each change to the
 * list rebuilds every page.
 */
package com.nearme.clouddisk.template.viewpager.media;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.dao.FragmentGenerateStrategy;
import com.nearme.clouddisk.fragment.media.BaseImgFragment;
import com.nearme.clouddisk.fragment.media.BaseVideoFragment;
import com.nearme.clouddisk.template.fragment.BaseMediaFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "MediaPagerAdapter";

    private FragmentGenerateStrategy mStrategy;

    private final List<MediaEntity> mMediaEntities = new ArrayList<>();

    /**
     * Maps each live page position to its fragment; positions not yet created or already destroyed
     * are absent.
     */
    private SparseArray<BaseMediaFragment> mRegisteredFragments = new SparseArray();

    public MediaPagerAdapter( FragmentManager fm) {
        // This behavior keeps the legacy setUserVisibleHint calls on the pager's fragments.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public MediaPagerAdapter(FragmentManager fm,FragmentGenerateStrategy strategy) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        mStrategy  = strategy;
    }

    /**
     * Returns null when nothing is registered, and also, through SparseArray.get, when the
     * position itself is absent.
     */
    private BaseMediaFragment getCurrentBaseFragment(int position) {
        SparseArray<BaseMediaFragment> fragments = mRegisteredFragments;
        if (fragments.size() > 0) {
            BaseMediaFragment mediaFragment = fragments.get(position);
            return mediaFragment;
        } else {
            LogUtil2.error(TAG, "getCurrentBaseFragment return null");
            return null;
        }
    }

    public void deleteCurrentPage(int position) {
        // A position past the end is ignored. After a removal the entities after it shift down by
        // one, so all pages must be rebuilt.
        if(position < mMediaEntities.size()) {
            mMediaEntities.remove(position);
            notifyDataSetChanged();
        }
    }

    public void destroyInternal() {
        if (mRegisteredFragments != null) {
            mRegisteredFragments.clear();
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mRegisteredFragments != null) {
            mRegisteredFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mMediaEntities.size();
    }

    public MediaEntity getCurrentItemEntity(int position) {
        // Returns null for a position at or past the end instead of throwing.
        if(position < mMediaEntities.size()){
            return mMediaEntities.get(position);
        }else{
            return null;
        }

    }

    /**
     * POSITION_NONE makes the pager destroy and recreate every page after notifyDataSetChanged, so
     * that pages show the new entities at the shifted positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        MediaEntity entity = mMediaEntities.get(position);
        if(mStrategy != null){
           return mStrategy.getItem(entity);
        }else if (entity.isVideo()) {
            return BaseVideoFragment.newInstance(entity);
        } else {
            return BaseImgFragment.newInstance(entity);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment it already holds for this position; registering
        // it either way keeps the registry in step with the pager.
        BaseMediaFragment mediaFragment = (BaseMediaFragment) super.instantiateItem(container, position);
        SparseArray<BaseMediaFragment> fragments = mRegisteredFragments;
        if (fragments != null) {
            fragments.put(position, mediaFragment);
        }
        return mediaFragment;
    }

    public void resetViewMatrix(int currentItem) {

        ArrayList<Integer> integers = new ArrayList<>();

        // For example, currentItem 3 resets pages 4 and 2, while currentItem 0 resets only page 1
        // because there is no page before it.
        int nextPos = currentItem + 1;
        int pPos = currentItem - 1;

        if (currentItem == 0) {
            // first item
            integers.add(nextPos);
        } else {
            integers.add(nextPos);
            integers.add(pPos);
        }
        SparseArray<BaseMediaFragment> fragments = mRegisteredFragments;
        if (fragments != null) {
            for (Integer pos : integers) {
                // A neighbour past the last page, or one not yet created, is missing from the
                // registry and is skipped.
                BaseMediaFragment fragment = fragments.get(pos);
                if (fragment != null) {
                    fragment.resetToNormal();
                }
            }
        }
    }

    public void swapData(List<MediaEntity> data) {
        // An equal list that is not empty is a no-op, so no rebuild happens. A null or empty list
        // always clears the pages and notifies.
        if(CloudUtils.areCollectionsEqual(data, mMediaEntities) && !CloudUtils.isEmpty(data)){
            return;
        }
        mMediaEntities.clear();
        if (data != null) {
            mMediaEntities.addAll(data);
        }
        notifyDataSetChanged();
    }

}
