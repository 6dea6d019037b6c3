/*
 * Shows attendees in a list through BaseAdapter. getView inflates a row once, keeps an
 * AttendeeViewHolder in the row's tag, and rebinds that holder for recycled rows. A row without a
 * name hides the name line and shows the contact detail larger and fully opaque. A named row shows
 * both lines with the detail smaller and faded.
 */
package com.coloros.cloud.share.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.R;

import java.util.List;

public class AttendeeAdapter extends BaseAdapter {

    private Context context;
    private List<Attendee> attendees;
    /**
     * Used only as a lookup holder stored in the view tag; no RecyclerView adapter is involved.
     */
    public static class AttendeeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView detailView;

        public AttendeeViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            detailView = view.findViewById(R.id.detail);
        }
    }

    public AttendeeAdapter(Context context, List<Attendee> attendees) {
        this.attendees = attendees;
        this.context = context;
    }

    /**
     * Swaps the list without notifying the list view, so the caller must trigger a refresh for the
     * new items to appear.
     */
    public void setAttendees(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    @Override
    public int getCount() {
        return null != attendees ? attendees.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; for a non-empty list, an out-of-range position throws
        // from List.get.
        return (null == attendees || attendees.isEmpty()) ? null : attendees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendeeViewHolder viewHolder;
        // Recycled views must come from this adapter, since their tag is cast straight to
        // AttendeeViewHolder.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.attendee_item_color_os7, parent, false);
            viewHolder = new AttendeeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendeeViewHolder) convertView.getTag();
        }
        Attendee attendee = attendees.get(position);
        viewHolder.nameView.setText(attendee.getAttendeeName());
        viewHolder.detailView.setText(attendee.getContactMode());
        // Both text sizes are read as pixel sizes and applied in COMPLEX_UNIT_PX, so no extra
        // density scaling happens.
        if(TextUtils.isEmpty(attendee.getAttendeeName())) {
            viewHolder.nameView.setVisibility(View.GONE);
            viewHolder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.attendee_item_detail_size_os7));
            viewHolder.detailView.setAlpha(1.0f);
        } else {
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.attendee_item_detail_size_os7_0));
            viewHolder.detailView.setAlpha(0.3f);
        }
        return convertView;
    }
}
