/*
 * Base for item views shown through ViewHolderWrapper. attachView keeps a weak reference to the
 * context and asks the subclass for its view. bindData then records the model and asks the
 * subclass to fill that view. attachView must run before getContext, getActivity or inflateLayout
 * have a context, and the holder never keeps that context alive.
 */
package com.coloros.cloud.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.CloudUtils2;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import java.lang.ref.WeakReference;

/**
 * An item view which shown within a recyclerview
 */
public abstract class ItemHolder<T extends ItemModel> {

    private WeakReference<Context> contextRef;
    protected View itemView;
    private T data;

    View attachView(Context context, @Nullable ViewGroup parent) {
        contextRef = new WeakReference<>(context);
        if (parent instanceof NearRecyclerView) {
            NearRecyclerView listView = (NearRecyclerView) parent;
        }
        itemView = onCreateView(parent);
        return itemView;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public T getData() {
        return data;
    }

    public View getItemView() {
        return itemView;
    }

    void bindData(T data, int pos) {
        this.data = data;
        onBindData(data);
    }

    protected abstract View onCreateView(@Nullable ViewGroup parent);
    protected abstract void onBindData(T data);

    public void onRecycle() {

    }

    protected View inflateLayout(@LayoutRes int resId, @Nullable ViewGroup root) {
        if (contextRef != null) {
            // attachToRoot is false, so the view gets root's layout params but is not added to
            // root; the parent adds it.
            return LayoutInflater.from(contextRef.get()).inflate(resId, root, false);
        }
        return null;
    }

    public Activity getActivity() {
        return CloudUtils2.getActivity(contextRef.get());
    }
}
