/*
 * Builds list rows from a list of MemberItem objects, one row per item in list order. getView
 * inflates member_item only when no recycled view is passed and keeps its four child views in a
 * MemberViewHolder stored as the view's tag. It then fills the icon, title, subtitle and status
 * from the item at that position.
 */
package com.coloros.cloud.sharedalbum.member;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.cloud.R;

import java.util.ArrayList;

/**
 * Adapter for the member list.
 */
public class MemberAdapter extends BaseAdapter {

    /**
     * Used as passed, not copied, so the caller's later edits to the list change what getCount and
     * getView see.
     */
    ArrayList<MemberItem> items;
    private Context context;
    private LayoutInflater inflater;

    public MemberAdapter(Context context, ArrayList<MemberItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the slot, not the member, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MemberViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.member_item, null);
            holder = new MemberViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
            holder.statusView = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }
        MemberItem item = items.get(position);
        // An icon resource of 0 means none was set, and the row falls back to the launcher icon.
        holder.icon.setImageResource(item.getIconRes() == 0
                ? R.mipmap.ic_launcher
                : item.getIconRes());
        // With no title, the subtitle moves into the title slot and the subtitle view is hidden.
        // Both branches set every field because a recycled view still shows the previous row's
        // values.
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.titleView.setText(item.getSubtitle());
            holder.subtitleView.setText("");
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setText(item.getTitle());
            holder.subtitleView.setText(item.getSubtitle());
            holder.subtitleView.setVisibility(View.VISIBLE);
        }
        holder.statusView.setText(item.getStatusText(context));
        // The color is chosen from the raw status string, not the displayed label, so only the
        // exact value "invalid account" turns red.
        if ("invalid account".equals(item.getStatus())) {
            holder.statusView.setTextColor(context.getColor(R.color.red));
        } else {
            holder.statusView.setTextColor(context.getColor(R.color.xcolor_color_cirlebar_grey));
        }

        return view;
    }

    private static class MemberViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView subtitleView;
        public TextView statusView;
    }
}
