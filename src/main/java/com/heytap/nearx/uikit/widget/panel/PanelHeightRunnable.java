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
        // Passes the value computed for this panel fragment to setShownContainerHeight; PanelOffsetRunnable
        // does the same.
        dialogFragment.setShownContainerHeight(dialogFragment.getFragmentHeight(this.panelFragment));
    }
}
