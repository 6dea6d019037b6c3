/*
 * Binds a list of text choices into RecyclerView rows that show either a checkbox (multi-choice)
 * or a radio button (single choice), with an optional summary line under each title. Selection
 * lives in the adapter: checkedItems holds the checked positions in multi-choice mode and
 * selectedPosition holds the one chosen row otherwise. ItemClickListener reads and updates these
 * fields on click and asks for rebinds, while onBindViewHolder redraws each row from them. Click
 * handlers are attached only after setListener has supplied a listener.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;

import java.util.HashSet;

class ChoiceAdapter extends RecyclerView.Adapter {
    private Context context;
    private int layoutId;
    private CharSequence[] items;
    private CharSequence[] summaries;
    /**
     * Positions of checked rows, used only in multi-choice mode; a set, so adding the same
     * position twice has no effect.
     */
    HashSet<Integer> checkedItems;
    boolean multiChoice;
    /**
     * Position of the one chosen row in single-choice mode; NO_POSITION means no row is chosen.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    ChoiceListener listener;

    public interface ChoiceListener {
    }

    public ChoiceAdapter(Context mContext, int layoutId, CharSequence[] items, CharSequence[] summaries, int selectedPosition, boolean[] checkedItems, boolean multiChoice) {
        this.context = mContext;
        this.layoutId = layoutId;
        this.items = items;
        this.summaries = summaries;
        this.multiChoice = multiChoice;
        this.checkedItems = new HashSet<>();
        this.selectedPosition = selectedPosition;
        // Only true entries become positions: {false, true, true} yields the set {1, 2}; a null
        // array leaves every row unchecked.
        if (checkedItems != null) {
            for (int i = 0; i < checkedItems.length; i++) {
                if (checkedItems[i]) {
                    this.checkedItems.add(i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null items array gives an empty list instead of throwing.
        return items == null ? 0 : items.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;
        // The mode chosen here must match the mode used when the holder was built, since only the
        // matching control was looked up.
        if (multiChoice) {
            int state;
            if (checkedItems.contains(position)) {
                state = InnerCheckBox.Companion.getCheckedState();
            } else {
                state = InnerCheckBox.Companion.getUncheckedState();
            }
            choiceViewHolder.checkBox.setState(state);
        } else {
            choiceViewHolder.radioButton.setChecked(selectedPosition == position);
        }

        // Either array may be null or shorter than the list; missing entries become a null title
        // or an absent summary.
        CharSequence title = items != null && position < items.length ? items[position] : null;
        CharSequence summary = summaries != null && position < summaries.length ? summaries[position] : null;
        choiceViewHolder.title.setText(title);

        // Without a summary the title is centered vertically in the row; with one, the centering
        // rule is cleared (0 removes it), because recycled rows may still carry the rule from an
        // earlier bind.
        if (TextUtils.isEmpty(summary)) {
            choiceViewHolder.summary.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) choiceViewHolder.title.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            choiceViewHolder.title.setLayoutParams(params);
        } else {
            choiceViewHolder.summary.setVisibility(View.VISIBLE);
            choiceViewHolder.summary.setText(summary);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) choiceViewHolder.title.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            choiceViewHolder.title.setLayoutParams(params);
        }

        // The click handler captures this holder and position, so each bind replaces the previous
        // row's handler.
        if (listener != null) {
            choiceViewHolder.rootView.setOnClickListener(
                    new ItemClickListener(this, choiceViewHolder, position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ChoiceViewHolder(view);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they stay stable only while the items array is unchanged.
        return position;
    }

    class ChoiceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView summary;
        NearCheckBox checkBox;
        RadioButton radioButton;
        View rootView;

        /**
         * Looks up only the control for the current mode, leaving the other field null; the row
         * background is set once here, not on every bind.
         */
        public ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            summary = itemView.findViewById(R.id.summary_text2);
            if (multiChoice) {
                checkBox = itemView.findViewById(R.id.checkbox);
            } else {
                radioButton = itemView.findViewById(R.id.radio_button);
            }
            itemView.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.nx_list_selector_background));
            this.rootView = itemView;
        }
    }
}
