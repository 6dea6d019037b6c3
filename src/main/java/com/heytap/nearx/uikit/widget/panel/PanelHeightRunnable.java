package com.heytap.nearx.uikit.widget.panel;

class PanelHeightRunnable implements Runnable {
    final NearBottomSheetDialogFragment dialogFragment;
	final NearPanelFragment panelFragment;

    PanelHeightRunnable(NearBottomSheetDialogFragment fragment, NearPanelFragment panelFragment) {
        dialogFragment = fragment;
		this.panelFragment = panelFragment;
    }

    @Override
    public void run() {
        // Passes the value computed for this panel fragment to access$4500; PanelOffsetRunnable
        // does the same.
        NearBottomSheetDialogFragment.access$4500(dialogFragment, NearBottomSheetDialogFragment.access$4000(dialogFragment, this.panelFragment));
    }
}
