package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class PanelStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    final NearBottomSheetDialogFragment owner;

    PanelStateCallback(NearBottomSheetDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSlide(@NonNull View view, float slideOffset) {
    }

    @Override
    public void onStateChanged(@NonNull View view, int newState) {
        // A hidden sheet dismisses with state loss allowed, so it works even after state is
        // saved.
        if(newState == BottomSheetBehavior.STATE_HIDDEN) {
            this.owner.dismissAllowingStateLoss();
        }

        // Settling acts only while the panel is draggable.
        if(newState == BottomSheetBehavior.STATE_SETTLING && ((NearBottomSheetBehavior)this.owner.behavior).isPanelDraggable()) {
            this.owner.hideSoftInput(this.owner.contentView);
        }

    }
}
