/*
 * Base for presenters that hold one attached view and a model field; subclasses reach them through
 * getView and getModel, both of which return null after detachView.
 */
package com.nearme.clouddisk.presenter;

import com.nearme.clouddisk.contract.IPresenter;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V, M> implements IPresenter<V> {
    private WeakReference<V> mWr;
    private V mView;
    private M mModel;


    @Override
    public void attachView(V view) {
        mWr = new WeakReference<>(view);
        mView = mWr.get();
    }

    @Override
    public void detachView() {
        if (mView != null) {
            mView = null;
        }
        if (mModel != null) {
            mModel = null;
        }
    }

    protected M getModel() {
        return mModel;
    }


    protected V getView() {
        return mView;
    }


    /**
     * Background callbacks can test this, because the view is null before attachView and again
     * after detachView.
     */
    public boolean isViewAttached() {
        return mView != null;
    }
}
