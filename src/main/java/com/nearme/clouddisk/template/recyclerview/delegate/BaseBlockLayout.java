/*
 * Builds and binds the view for one list entry. createView(Context, parent) must run first, since
 * it records the parent and a weak reference to the context that inflate, getContext and
 * getActivity rely on. Each updateView(item, position) stores the item and position, gets the
 * subclass's view holder once, rebinds the click listeners and then calls the subclass's
 * updateView(item). Context and listener are held only weakly, so either can be collected while
 * this object lives.
 */
package com.nearme.clouddisk.template.recyclerview.delegate;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearme.clouddisk.util.CloudDiskUtil;

import java.lang.ref.WeakReference;

public abstract class BaseBlockLayout<T extends BaseBlockItem, V extends RootViewHolder> {

    private WeakReference<Context> mWr;
    protected WeakReference<Object> mListenerWr;
    private T mItem;

    protected V mViewHolder;
    private View mView;
    private int mPosition;
    private ViewGroup mParentView;

    abstract protected void updateView(final T item);

    protected abstract V getViewHolder();

    protected abstract View createView(@Nullable ViewGroup parent);

    public void onViewRecycled() {}

    /**
     * inflate returns null until this has run, because mWr is set only here.
     */
    public View createView(Context context, @Nullable ViewGroup parent) {
        mParentView = parent;
        mWr = new WeakReference<>(context);
        mView = createView(parent);
        return mView;
    }

    public View getView() {
        return mView;
    }

    protected View inflate(@LayoutRes int layoutID, @Nullable ViewGroup parent) {
        return inflate(layoutID, parent, false);
    }

    protected View inflate(@LayoutRes int layoutID, @Nullable ViewGroup parent, boolean attachToParent) {
        if (mWr != null) {
            return LayoutInflater.from(mWr.get()).inflate(layoutID, parent, attachToParent);
        } else {
            return null;
        }
    }

    public Context getContext() {
        // Depends on createView having set mWr; before that the field is null.
        return mWr.get();
    }

    public Activity getActivity() {
        return CloudDiskUtil.scanActivityFromContext(mWr.get());
    }

    public void setListener(Object listener) {
        mListenerWr = new WeakReference<>(listener);
    }
    /**
     * Needs setListener to have run; when the listener has been collected it falls back to the
     * context, which may implement the listener interfaces itself.
     */
    protected Object getListener() {
        Object listener = mListenerWr.get();
        return listener != null ? listener : mWr.get();
    }

    public T getItem() {
        return mItem;
    }

    public int getPosition() {
        return mPosition;
    }

    public void updateView(final T item, int position) {
        mItem = item;
        mPosition = position;
        // The view holder is requested once and reused on later binds.
        if (mViewHolder == null) {
            mViewHolder = getViewHolder();
        }

        // Listeners are rebound on every update because the click callbacks capture the position;
        // the position is also passed as the id argument.
        bindListener(mParentView, mView, mPosition, mPosition);
        updateView(item);
    }

    protected void bindListener(final ViewGroup parent, @NonNull final View view, final int position, final long id) {
        if (mViewHolder == null || mViewHolder.mRootView == null) {
            return;
        }
        // A disabled item has both its click and long-click listeners cleared on the root view.
        if (getItem().isEnable() == false) {
            mViewHolder.mRootView.setOnClickListener(null);
            mViewHolder.mRootView.setOnLongClickListener(null);
        } else {
            // Reads the weak reference directly, without getListener's context fallback, and
            // attaches each callback only when the listener implements that interface.
            final Object listener = mListenerWr.get();
            if (listener instanceof BaseRvAdapter.OnItemClickListener) {
                mViewHolder.mRootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((BaseRvAdapter.OnItemClickListener) listener).onItemClick(parent, view, position, position);
                    }
                });
            }
            if (listener instanceof BaseRvAdapter.OnItemLongClickListener) {
                mViewHolder.mRootView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return ((BaseRvAdapter.OnItemLongClickListener) listener).onItemLongClick(parent, view, position, position);
                    }
                });
            }
        }
    }

}
