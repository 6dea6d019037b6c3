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
        // A hidden sheet (5) dismisses with state loss allowed, so it works even after state is
        // saved.
        if(newState == 5) {
            this.owner.dismissAllowingStateLoss();
        }

        // Settling (2) acts only while the panel is draggable.
        if(newState == 2 && ((NearBottomSheetBehavior)this.owner.behavior).isPanelDraggable()) {
            this.owner.hideSoftInput(this.owner.contentView);
        }

    }
}
