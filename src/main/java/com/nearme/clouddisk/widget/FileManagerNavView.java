package com.nearme.clouddisk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Breadcrumb bar of the folders entered: one label per level, "root > a > b". A tap on a label
 * hands that level's id (or path) to the listener, which goes back to it and calls enter again.
 */
public class FileManagerNavView extends HorizontalScrollView {

    public interface NavBarClickListener {
        void navBarClick(String id);
    }

    private final LinearLayout mContainer;
    private final List<String> mIds = new ArrayList<>();
    private NavBarClickListener mListener;

    public FileManagerNavView(Context context) {
        this(context, null);
    }

    public FileManagerNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileManagerNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setNavBarClickListener(NavBarClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the level with this id as the last one: a level already shown drops the levels after
     * it, a new one is appended.
     */
    public void enter(String id, String name) {
        int index = mIds.indexOf(id);
        if (index >= 0) {
            while (mIds.size() > index + 1) {
                removeLast();
            }
        } else {
            addLevel(id, name);
        }
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    public void clear() {
        mIds.clear();
        mContainer.removeAllViews();
    }

    public int size() {
        return mIds.size();
    }

    private void addLevel(final String id, String name) {
        TextView label = new TextView(getContext());
        label.setText(mIds.isEmpty() ? name : " > " + (TextUtils.isEmpty(name) ? "" : name));
        label.setSingleLine(true);
        label.setPadding(8, 0, 8, 0);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last label is the level shown: tapping it changes nothing.
                if (mListener != null && !TextUtils.equals(id, mIds.get(mIds.size() - 1))) {
                    mListener.navBarClick(id);
                }
            }
        });
        mIds.add(id);
        mContainer.addView(label);
    }

    private void removeLast() {
        mIds.remove(mIds.size() - 1);
        mContainer.removeViewAt(mContainer.getChildCount() - 1);
    }
}
