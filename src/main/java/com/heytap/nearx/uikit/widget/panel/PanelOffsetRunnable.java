package com.heytap.nearx.uikit.widget.panel;

class PanelOffsetRunnable implements Runnable {
    final NearBottomSheetDialogFragment dialogFragment;
	final NearPanelFragment panelFragment;

    PanelOffsetRunnable(NearBottomSheetDialogFragment fragment, NearPanelFragment panelFragment) {
        dialogFragment = fragment;
		this.panelFragment = panelFragment;
    }

    @Override
    public void run() {
        // Passes the value computed for this panel fragment to setShownContainerHeight; PanelHeightRunnable
        // does the same.
        dialogFragment.setShownContainerHeight(dialogFragment.getFragmentHeight(this.panelFragment));
    }
}
