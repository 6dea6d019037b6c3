package com.nearme.clouddisk.template.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.nearme.clouddisk.contract.IPresenter;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;

/**
 * A cloud disk screen built around one block list; the subclass binds mRecyclerView and sets
 * mAdapter.
 */
public abstract class CloudRvBaseActivity<V, P extends IPresenter<V>> extends CloudBaseActivity<V, P> {
    protected RecyclerView mRecyclerView;
    protected BaseRvAdapter mAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.destroy();
        }
    }
}
