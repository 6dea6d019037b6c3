package com.nearme.clouddisk.contract;

/**
 * A presenter bound to one view between attachView and detachView.
 */
public interface IPresenter<V> {
    void attachView(V view);

    void detachView();
}
