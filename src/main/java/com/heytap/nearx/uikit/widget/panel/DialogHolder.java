/*
 * Builds a list dialog, shown as a NearPanelDialog bottom sheet with single- or multi-choice rows,
 * and holds the built dialog so callers can dismiss it. BottomSheetListBuilder collects a title,
 * item texts and choice state through the AlertDialog.Builder setters it overrides. build() then
 * sets the content view, wires a vertical NearRecyclerView to a ChoiceAdapter and titles the
 * toolbar. Multi-choice mode adds save and cancel menu items that call BottomSheetActionCallback.
 * getDialog and dismiss have nothing to act on until build() has run, because holder.dialog stays
 * null before that.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.heytap.nearx.uikit.widget.NearToolbar;

public class DialogHolder {
    NearPanelDialog dialog;

    /**
     * Does nothing before build(); after that it dismisses the latest dialog with animation.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismissWithAnimation(true);
        }
    }

    public static class BottomSheetListBuilder extends AlertDialog.Builder {
        public BottomSheetActionCallback actionCallback;
        /**
         * Stays -1 until setSingleChoiceItems sets it. The multi-choice path passes -1 to the
         * adapter instead of this value.
         */
        public int checkedItem = -1;
        public boolean[] checkedItems;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public DialogInterface.OnClickListener singleChoiceListener;
        private Context context;
        private View contentView;
        private CharSequence[] items;
        /**
         * Filled only by setItems, separate from items, which the choice setters fill; build()
         * passes both arrays to the adapter.
         */
        private CharSequence[] listItems;
        /**
         * The last choice setter called decides this flag. The flag selects the row layout and
         * adapter mode, and whether the save and cancel menu is added.
         */
        boolean multiChoice = false;
        /**
         * One holder per builder: each build() replaces its dialog, and getDialog returns the most
         * recent one.
         */
        DialogHolder holder = new DialogHolder();
        private CharSequence title;

        public BottomSheetListBuilder(Context context) {
            super(context);
            this.context = context;
            // Inflated here. build() inflates a fresh view for each new dialog.
            this.contentView = LayoutInflater.from(this.context).inflate(R.layout.nx_list_bottom_sheet_dialog_layout, null);
        }

        public BottomSheetListBuilder setItems(CharSequence[] itemTexts) {
            this.listItems = itemTexts;
            return this;
        }

        public Dialog getDialog() {
            return this.holder.dialog;
        }

        @NonNull
        @Override
        public AlertDialog.Builder setMultiChoiceItems(@ArrayRes int itemsId, boolean[] checked, DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = this.context.getResources().getTextArray(itemsId);
            // The caller's array reference is stored as given.
            this.checkedItems = checked;
            this.multiChoice = true;
            this.multiChoiceListener = listener;
            return this;
        }

        @NonNull
        @Override
        public AlertDialog.Builder setMultiChoiceItems(CharSequence[] itemTexts, boolean[] checked, DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = itemTexts;
            this.checkedItems = checked;
            this.multiChoice = true;
            this.multiChoiceListener = listener;
            return this;
        }

        @NonNull
        @Override
        public AlertDialog.Builder setSingleChoiceItems(@ArrayRes int itemsId, int checked, DialogInterface.OnClickListener listener) {
            this.items = this.context.getResources().getTextArray(itemsId);
            this.singleChoiceListener = listener;
            this.checkedItem = checked;
            this.multiChoice = false;
            return this;
        }

        @NonNull
        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] itemTexts, int checked, DialogInterface.OnClickListener listener) {
            this.items = itemTexts;
            this.singleChoiceListener = listener;
            this.checkedItem = checked;
            this.multiChoice = false;
            return this;
        }

        @NonNull
        @Override
        public BottomSheetListBuilder setTitle(CharSequence charSequence) {
            this.title = charSequence;
            return this;
        }

        @NonNull
        @Override
        public AlertDialog.Builder setTitle(@StringRes int titleId) {
            this.title = this.context.getString(titleId);
            return this;
        }

        public DialogHolder build() {
            this.holder.dialog = new NearPanelDialog(this.context, R.style.NXDefaultBottomSheetDialog);
            // A view can have only one parent, so a content view already attached to an earlier
            // dialog is replaced by a fresh inflation. The first build uses the view inflated in
            // the constructor.
            if (this.contentView.getParent() != null) {
                this.contentView = LayoutInflater.from(this.context).inflate(R.layout.nx_list_bottom_sheet_dialog_layout, null);
            }
            this.holder.dialog.setContentView(this.contentView);
            NearRecyclerView nearRecyclerView = (NearRecyclerView) this.holder.dialog.findViewById(R.id.select_dialog_listview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            nearRecyclerView.setLayoutManager(linearLayoutManager);
            nearRecyclerView.setItemAnimator(null);
            NearToolbar nearToolbar = (NearToolbar) this.holder.dialog.findViewById(R.id.toolbar);
            nearToolbar.setTitle(this.title);
            nearToolbar.setIsTitleCenterStyle(true);
            ChoiceAdapter adapter;
            if (this.multiChoice) {
                nearToolbar.inflateMenu(R.menu.edit_text_preference_dialog_menu);
                MenuItem findItem = nearToolbar.getMenu().findItem(R.id.menu_save);
                nearToolbar.getMenu().findItem(R.id.menu_cancel).setOnMenuItemClickListener(new CancelMenuClickListener(this));
                findItem.setOnMenuItemClickListener(new SaveMenuClickListener(this));
                // Multi-choice passes -1 with checkedItems and true; single-choice passes
                // checkedItem with null and false.
                adapter = new ChoiceAdapter(this.context, R.layout.nx_select_sheet_multichoice, this.items, this.listItems, -1, this.checkedItems, true);
            } else {
                adapter = new ChoiceAdapter(this.context, R.layout.nx_select_sheet_singlechoice, this.items, this.listItems, this.checkedItem, null, false);
            }
            nearRecyclerView.setAdapter(adapter);
            adapter.setListener(new ChoiceClickDelegate(this));
            return this.holder;
        }
    }

    public interface BottomSheetActionCallback {
        void onSave();

        void onCancel();
    }
}
