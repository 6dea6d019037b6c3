/*
 * Handles a tap on one ChoiceAdapter row: it updates the adapter's selection state and the row's
 * control, then forwards the result to the list builder's multi-choice or single-choice listener.
 * The tapped position is captured when the row is bound. The builder reached through the adapter's
 * listener decides which callback is used and supplies the dialog passed to it.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.content.DialogInterface;
import android.view.View;

import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;

/**
 * Click handler for one row of a ChoiceAdapter. Requires adapter.listener to be a
 * ChoiceClickDelegate, or the cast in onClick throws.
 */
class ItemClickListener implements View.OnClickListener {
        final ChoiceAdapter adapter;
        final ChoiceAdapter.ChoiceViewHolder holder;
        final int position;

        ItemClickListener(ChoiceAdapter adapter, ChoiceAdapter.ChoiceViewHolder holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int state;
            int pos = position;
            // The checkbox's current state decides the toggle: any state other than checked adds
            // the position, and checked removes it; the new state is then derived from the set, so
            // the control always matches checkedItems.
            if (adapter.multiChoice) {
                state = holder.checkBox.getState();
                if (state != InnerCheckBox.Companion.getCheckedState()) {
                    adapter.checkedItems.add(pos);
                } else {
                    adapter.checkedItems.remove(pos);
                }
                if (adapter.checkedItems.contains(pos)) {
                    state = InnerCheckBox.Companion.getCheckedState();
                } else {
                    state = InnerCheckBox.Companion.getUncheckedState();
                }
                holder.checkBox.setState(state);
            } else {
                // Tapping the already chosen row does nothing and fires no callback.
                if (pos == adapter.selectedPosition) {
                    return;
                }
                boolean isChecked = holder.radioButton.isChecked();
                holder.radioButton.setChecked(!isChecked);
                // The old selection is rebound before selectedPosition changes, so that row
                // redraws its radio button as unchecked; for example moving from row 2 to row 5
                // rebinds row 2, then stores 5.
                adapter.notifyItemChanged(adapter.selectedPosition);
                adapter.selectedPosition = pos;
                // State is 1 when the radio button was just turned on and 0 when turned off.
                state = isChecked ? 0 : 1;
            }
            // forward the click to the builder's choice listeners
            ChoiceClickDelegate choiceListener = (ChoiceClickDelegate) adapter.listener;
            // The builder's mode decides which listener is called, not adapter.multiChoice.
            DialogHolder.BottomSheetListBuilder builder = choiceListener.builder;
            if (builder.multiChoice) {
                DialogInterface.OnMultiChoiceClickListener multiChoiceListener = builder.multiChoiceListener;
                if (multiChoiceListener != null) {
                    NearPanelDialog dialog = builder.holder.dialog;
                    // The listener receives whether the computed state equals the checkbox's
                    // checked state.
                    multiChoiceListener.onClick(dialog, pos, state == InnerCheckBox.Companion.getCheckedState());
                }
            } else {
                DialogInterface.OnClickListener clickListener = builder.singleChoiceListener;
                if (clickListener != null) {
                    clickListener.onClick(builder.holder.dialog, pos);
                }
            }
        }
    }
