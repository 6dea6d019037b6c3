/*
 * Shows contact backup points as a RecyclerView timeline grouped by month. setPoints copies each
 * raw point into a split-time record holding a "yyyy/MM" month label, an "MM/dd HH:mm" time label
 * and the record's index within its run of same-month entries. bind reads those records to choose
 * connector line visibility, dot alignment and node drawable for each row. points and splitTimes
 * are parallel lists with the same index per row, so setPoints must be called whenever the data
 * changes. Button clicks go through ContactClickListener to the weakly held callback with the
 * matching raw point.
 */
package com.coloros.cloud.contacttimeline;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.R;
import com.coloros.cloud.protocol.timeline.GetContactTimeLinesResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactTimeLineAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Per-row display records rebuilt by setPoints; index i describes points index i.
     */
    private List<GetContactTimeLinesResponse.ContactBackPointSplitTime> splitTimes = new ArrayList<>();
    /**
     * Raw points kept as passed in; ContactClickListener reads them on click and getItemCount uses
     * their size.
     */
    List<GetContactTimeLinesResponse.ContactBackPoint> points;
    /**
     * Held weakly so the adapter does not keep the callback's owner alive; get() may return null.
     */
    WeakReference<ContactClickCallback> callback;

    /**
     * Elements of points must be GetContactTimeLinesResponse.ContactBackPoint, because setPoints
     * reads them as that type.
     */
    public ContactTimeLineAdapter(Context context, List points, ContactClickCallback callback) {
        this.context = context;
        setPoints(points);
        this.callback = new WeakReference<>(callback);
    }

    /**
     * Caches the row's views once per inflated layout; adapter lets ContactClickListener reach
     * points and callback.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        final ContactTimeLineAdapter adapter;
        private View dotView;
        private RelativeLayout lineLayout;
        private TextView dateText;
        private TextView timeText;
        private TextView countText;
        private Button actionButton;
        private View nodeView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.adapter = ContactTimeLineAdapter.this;
            this.dotView = itemView.findViewById(R.id.contact_dot);
            this.lineLayout = (RelativeLayout) itemView.findViewById(R.id.contact_line);
            this.dateText = (TextView) itemView.findViewById(R.id.contact_date);
            this.timeText = (TextView) itemView.findViewById(R.id.contact_time);
            this.countText = (TextView) itemView.findViewById(R.id.contact_count);
            this.actionButton = (Button) itemView.findViewById(R.id.item_contact_btn);
            this.nodeView = itemView.findViewById(R.id.contact_node);
        }

        /**
         * Fills the texts from splitTimes, then classifies the row by its place in its month run:
         * start with more to follow, middle, end, or alone.
         */
        public void bind(int position) {
            GetContactTimeLinesResponse.ContactBackPointSplitTime point = splitTimes.get(position);
            dateText.setText(point.mDate);
            timeText.setText(point.mTime);
            // The resource string is a format pattern that takes the point's mNum.
            String countStr = String.format(context.getString(R.string.string_contact_text_backpoint_count), point.mNum);
            countText.setText(countStr);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotView.getLayoutParams();
            // The same LayoutParams object is reused across recycles; addRule overwrites a verb's
            // anchor, so ALIGN_BOTTOM is set each time and ALIGN_TOP is chosen below.
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.contact_bottom_anchor);
            int type = 0;
            GetContactTimeLinesResponse.ContactBackPointSplitTime first = splitTimes.get(position);
            GetContactTimeLinesResponse.ContactBackPointSplitTime next = null;
            // The last row has no next record, so it always ends its month run.
            if (position < splitTimes.size() - 1) {
                next = splitTimes.get(position + 1);
            }
            //同月第一个且后一个同月，type为0;
            //同月中间，type为1;
            //同月最后一个，type为2;
            //同月只有一个，type为3;
            if (first.mInnerPos == 0 && (next == null || !next.mDate.equals(first.mDate))) {
                // Example: month labels A, A, B give mInnerPos 0, 1, 0; row 0 is followed by A, so
                // type 0; row 1 is followed by B, so type 2; row 2 has no next, so type 3.
                type = 3;
            } else if (first.mInnerPos == 0) {
                type = 0;
            } else if (first.mInnerPos != 0 && next != null && next.mDate.equals(first.mDate)) {
                type = 1;
            } else {
                type = 2;
            }

            // Types 0 and 3 show lineLayout and align the dot's top to it; types 1 and 2 hide it
            // and align the dot's top to the node.
            switch (type) {
                case 0:
                    lineLayout.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.contact_line);
                    nodeView.setBackgroundResource(R.drawable.ic_contact_timeline_last);
                    break;
                case 1:
                    lineLayout.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.contact_node);
                    nodeView.setBackgroundResource(R.drawable.ic_contact_timeline_only);
                    break;
                case 2:
                    lineLayout.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.contact_node);
                    nodeView.setBackgroundResource(R.drawable.ic_contact_timeline_mid);
                    break;
                case 3:
                    lineLayout.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.contact_line);
                    nodeView.setBackgroundResource(R.drawable.ic_contact_timeline_first);
                    break;
            }
            // Setting the params again makes the view apply the changed rules.
            dotView.setLayoutParams(layoutParams);
            // A new listener each bind, so after recycling the captured position matches the row
            // now shown.
            actionButton.setOnClickListener(new ContactClickListener(this, position));
        }
    }

    @Override
    public int getItemCount() {
        // setPoints builds one split-time record per point, so this equals splitTimes.size() after
        // each call.
        return points.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        ((ContactViewHolder) vh).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_timeline, parent, false));
    }

    /**
     * mInnerPos counts consecutive points with the same month label and restarts at 0 on a change.
     * Months are grouped only when adjacent, so input order decides the runs: labels M, M, N, M
     * give 0, 1, 0, 0.
     */
    public void setPoints(List points) {
        this.points = points;
        splitTimes.clear();
        String lastDate = null;
        int position = 0;

        for (int i = 0; i < this.points.size(); i++) {
            GetContactTimeLinesResponse.ContactBackPointSplitTime first = new GetContactTimeLinesResponse.ContactBackPointSplitTime();
            GetContactTimeLinesResponse.ContactBackPoint next = this.points.get(i);
            first.mGid = next.mGid;
            first.mCreateTime = next.mCreateTime;
            first.mUpdateTime = next.mUpdateTime;
            first.mNum = next.mNum;

            // new Date takes milliseconds; the month label comes from mUpdateTime in the default
            // time zone, not from mCreateTime.
            first.mDate = new SimpleDateFormat("yyyy/MM").format(new Date(next.mUpdateTime));
            // A null month label, like the first point, always starts a new run.
            if (lastDate == null || first.mDate == null || !first.mDate.equals(lastDate)) {
                position = 0;
                lastDate = first.mDate;
            } else {
                position++;
            }
            first.mInnerPos = position;
            first.mTime = new SimpleDateFormat("MM/dd HH:mm").format(new Date(next.mUpdateTime));
            splitTimes.add(first);
        }
        // Full refresh, because a changed neighbour can change any row's connector type.
        notifyDataSetChanged();
    }
}
