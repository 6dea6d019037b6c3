/*
 * An ExpandableListView that wraps every adapter in a checkable adapter built by a theme-chosen
 * factory. Dividers and the group indicator are forced off. Group clicks go through an
 * ExpandableGroupClickListener installed on the superclass, while a caller's listener is only
 * stored in groupClickListener. Expand and collapse requests consult the wrapper adapter, so
 * setAdapter must be called before expandGroup or collapseGroup, which would otherwise throw
 * NullPointerException.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.internal.widget.DefaultExpandableAdapterFactory;
import com.heytap.nearx.uikit.internal.widget.ExpandableAdapterFactory;
import com.heytap.nearx.uikit.internal.widget.Theme1ExpandableAdapterFactory;
import com.heytap.nearx.uikit.internal.widget.Theme2ExpandableAdapterFactory;
import com.heytap.nearx.uikit.internal.widget.Theme3ExpandableAdapterFactory;

public class NearExpandableListView extends ExpandableListView {
    /**
     * Holds the listener passed to setOnGroupClickListener, because the superclass slot is kept
     * for ExpandableGroupClickListener.
     */
    ExpandableListView.OnGroupClickListener groupClickListener;
    private ExpandableAdapterFactory.CheckableExpandableAdapter wrapperAdapter;

    private ExpandableAdapterFactory adapterHelper;
    public NearExpandableListView(Context context) {
        this(context, null, android.R.attr.listViewStyle);
    }

    public NearExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public NearExpandableListView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        adapterHelper = AppThemeManager.isTypeOne() ? new Theme1ExpandableAdapterFactory() :
                AppThemeManager.isTypeTwo() ? new Theme2ExpandableAdapterFactory() :
                        AppThemeManager.isTypeThree() ? new Theme3ExpandableAdapterFactory() :
                                new DefaultExpandableAdapterFactory();
        setDivider(null);
        setChildDivider(null);
        setGroupIndicator(null);
        // super is called directly because this class's own setOnGroupClickListener would only
        // store the listener.
        super.setOnGroupClickListener(new ExpandableGroupClickListener(this));
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    @Override
    public boolean expandGroup(int groupPos) {
        boolean result = false;
        // Groups the adapter rejects are never expanded and the method returns false.
        if (wrapperAdapter.canSelectGroup(groupPos)) {
            result = super.expandGroup(groupPos);
            // When super reports no change, for example because the group is already expanded, the
            // adapter is told to toggle that group instead.
            if (!result) {
                wrapperAdapter.onGroupToggled(groupPos);
            }
        }
        return result;
    }

    @Override
    public boolean collapseGroup(int groupPos) {
        // The superclass collapse is never called here; the method only returns the adapter's
        // answer and refreshes the data on true, and callSuperCollapseGroup performs the real
        // collapse.
        boolean result = wrapperAdapter.canExpandGroup(groupPos);
        if (result) {
            wrapperAdapter.notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public void setDivider(Drawable divider) {
        // The argument is ignored and any divider is removed.
        super.setDivider(null);
    }

    @Override
    public void setChildDivider(Drawable childDivider) {
        // Only null is accepted; any real drawable throws.
        if (null != childDivider) {
            throw new RuntimeException("cannot set childDivider.");
        }
        super.setChildDivider(null);
    }

    @Override
    public void setGroupIndicator(Drawable groupIndicator) {
        if (null != groupIndicator) {
            throw new RuntimeException("cannot set groupIndicator.");
        }
        super.setGroupIndicator(null);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The caller's adapter is wrapped through the factory, and only the wrapper reaches the
        // superclass.
        wrapperAdapter = adapterHelper.createAdapter(adapter, this);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // A WRAP_CONTENT height is rejected with an exception; fixed sizes and MATCH_PARENT pass
        // through.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            throw new RuntimeException("cannot set wrap_content");
        }
        super.setLayoutParams(params);
    }

    public void callSuperCollapseGroup(int groupPos) {
        super.collapseGroup(groupPos);
    }

}
