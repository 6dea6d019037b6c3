/*
 * Keeps a stack of navigation entries of type T, each with its own cached NearRecyclerView, and
 * shows the top entry's list inside one parent view. enter pushes an entry and, when asked, loads
 * it; pressBack pops the top entry, drops its list and reloads the one beneath. Loading takes the
 * entry's list from the cache or builds one, trying the optional strategy first and the default
 * layout otherwise. It then swaps that list into the parent in place of any other NearRecyclerView
 * child. Padding and listener settings apply only to lists built after they are set.
 */
package com.nearme.clouddisk.activity.cache;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.widget.refresh.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FileBrowserBackStacks<T> {

    private static final String TAG = "FileBrowserBackStacks";

    public interface RvGenerateStrategy {
        /**
         * 生成新的RecycleView
         *
         * @return RecycleView，返回null时使用默认生成的RecycleView
         */
        NearRecyclerView createRv();
    }

    private RvGenerateStrategy mRvGenerateStrategy;

    /**
     * The head is the current entry: push adds at the head, and peek and poll read from it.
     */
    private final LinkedList<T> mNavigateList = new LinkedList<>();

    /**
     * One list per entry, so going back shows the earlier list instance again; lookups rely on T's
     * equals and hashCode.
     */
    private final Map<T, NearRecyclerView> mRvMap = new HashMap<>();

    private Context mContext;

    /**
     * Weak, so the scroll listeners held by cached lists do not keep the activity reachable.
     */
    private WeakReference<Activity> mWeakReference;

    /**
     * Left, top, right, bottom; while this is null, new lists keep the layout's own padding.
     */
    private int[] mRvPadding;

    private ViewGroup mParentView;

    private Object mListener;


    public FileBrowserBackStacks(@NonNull Context context, @NonNull ViewGroup parentView) {
        this(context, parentView, null);
    }

    public FileBrowserBackStacks(@NonNull Context context, @NonNull ViewGroup parentView,
                                 Object listener) {
        mContext = context;
        mParentView = parentView;
        mListener = listener;
        Activity activity = CloudDiskUtil.scanActivityFromContext(mContext);
        mWeakReference = new WeakReference<>(activity);
    }

    public LinkedList<T> getNavigateList() {
        return mNavigateList;
    }


    /**
     * Returns null once destroy has cleared the context. Clipping to padding is off, so items
     * scroll through the padded area.
     */
    private NearRecyclerView getDefaultRv() {
        if (mContext == null) {
            LogUtil2.error(TAG, "getDefaultRv：mContext==null");
            return null;
        }
        NearRecyclerView recyclerView = (NearRecyclerView) LayoutInflater.from(mContext)
                .inflate(R.layout.loadmore_recycle_view, null);
        if (mRvPadding != null) {
            recyclerView.setPadding(mRvPadding[0], mRvPadding[1], mRvPadding[2], mRvPadding[3]);
        }
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setVerticalScrollBarEnabled(true);
        BaseRvAdapter adapter = new BaseRvAdapter(mContext);
        adapter.setListener(mListener);
        recyclerView.setAdapter(adapter);
        // Pauses Glide loads for the activity while the list moves, and resumes them once it is
        // idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Activity activity = mWeakReference.get();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (ThumbPictureManager.isGlidePaused(activity)) {
                        ThumbPictureManager.resumeGlide(activity);
                    }
                } else {
                    ThumbPictureManager.pauseGlide(activity);
                }
            }
        });
        // Turning off change animations stops items from cross-fading when they are updated in
        // place.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        return recyclerView;
    }

    /**
     * Destroys the adapter of every cached list, including lists not shown; the lists themselves
     * stay attached to the parent view.
     */
    public void clear() {
        Collection<NearRecyclerView> rvCollection = mRvMap.values();
        for (NearRecyclerView rv : rvCollection) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            BaseRvAdapter baseRvAdapter = (BaseRvAdapter) adapter;
            if (baseRvAdapter != null) {
                baseRvAdapter.destroy();
            }
        }
        mRvMap.clear();
        mNavigateList.clear();
    }

    /**
     * After this, default lists can no longer be built because the context is gone.
     */
    public void destroy() {
        clear();
        mListener = null;
        mContext = null;
        mRvGenerateStrategy = null;
    }

    /**
     * Null when the stack is empty or the top entry was entered without loading.
     */
    public NearRecyclerView getCurrentRv() {
        T current = getCurrentEntity();
        return mRvMap.get(current);
    }

    public T getCurrentEntity() {
        return mNavigateList.peek();
    }

    /**
     * Removes the top entry and its cached list. That list's adapter is destroyed only when an
     * entry remains below. When the stack becomes empty nothing is reloaded, and false tells the
     * caller there is nothing left to go back to.
     */
    private boolean pop() {
        T current = mNavigateList.poll();
        NearRecyclerView rv = mRvMap.remove(current);
        if (rv != null) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (adapter != null && mNavigateList.size() != 0) {
                ((BaseRvAdapter) adapter).destroy();
            }
        }
        if (mNavigateList.size() == 0) {
            return false;
        }
        ensureCurrentRvLoad();
        return true;
    }

    public boolean pressBack() {
        return pop();
    }


    private void push(T t, boolean needLoad) {
        mNavigateList.push(t);
        if (needLoad) {
            ensureCurrentRvLoad();
        }
    }

    public void enter(T t) {
        push(t, true);
    }

    /**
     * The list is created and cached before the parent is checked. Example: with children [list A,
     * header, list B], A and B are removed and the current list is added after the header.
     */
    public void ensureCurrentRvLoad() {
        T current = getCurrentEntity();
        NearRecyclerView rv = mRvMap.get(current);
        if (rv == null) {
            if (mRvGenerateStrategy != null) {
                rv = mRvGenerateStrategy.createRv();
            }
            if (rv == null) {
                rv = getDefaultRv();
            }
            if (rv != null) {
                mRvMap.put(current, rv);
            }
        }
        if (mParentView == null) {
            throw new IllegalArgumentException("The parentView should not be null, please set value");
        }
        // Removing a child shifts the later ones down, so the index and the count both step back
        // before the loop continues.
        for (int i = 0, len1 = mParentView.getChildCount(); i < len1; i++) {
            View child = mParentView.getChildAt(i);
            if (child instanceof NearRecyclerView) {
                mParentView.removeView(child);
                len1--;
                i--;
                if (len1 - 1 <= i) {
                    break;
                }
            }
        }
        if (rv != null) {
            mParentView.addView(rv);
            // Points pull-to-refresh at the list now shown.
            if (mParentView instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) mParentView).setTargetView(rv);
            }
        }
    }

    public void setRvGenerateStrategy(RvGenerateStrategy strategy) {
        mRvGenerateStrategy = strategy;
    }

    public void setListener(Object listener) {
        mListener = listener;
    }

    public void setRvPadding(int left, int top, int right, int bottom) {
        mRvPadding = new int[]{left, top, right, bottom};
    }

    public int size() {
        return mNavigateList.size();
    }

    /**
     * With needLoad false the entry is only pushed; no list is built or shown until
     * ensureCurrentRvLoad is called.
     */
    public void enter(T t, boolean needLoad) {
        push(t, needLoad);
    }
}
