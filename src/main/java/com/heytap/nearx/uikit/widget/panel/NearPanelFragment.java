/*
 * A fragment placed in one of the NearBottomSheetDialogFragment containers. It inflates a panel
 * layout holding a draggable vertical layout, a toolbar and containers, and exposes the draggable
 * layout plus key and touch listeners to the host. It tracks whether it sits in the first
 * container and saves that flag. On restore, onActivityCreated reads the flag back and reports to
 * the parent before calling onViewPrepared. onViewPrepared, onPanelShown and onPanelDetached are
 * empty hooks for subclasses.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.widget.NearMaxHeightDraggableVerticalLinearLayout;
import com.heytap.nearx.uikit.widget.NearToolbar;

import java.io.Serializable;

public class NearPanelFragment extends Fragment implements Serializable {
    private NearMaxHeightDraggableVerticalLinearLayout draggableLayout;
    private DialogInterface.OnKeyListener keyListener;
    private View rootView;
    private View.OnTouchListener touchListener;
    /**
     * Starts false; the host sets it to true for its first panel.
     */
    private Boolean showInFirstPanel = Boolean.valueOf(false);

    /**
     * Subclasses may return another id; onCreateView looks it up in the inflated panel layout.
     */
    protected int getPanelContainerId() {
        return R.id.panel_container;
    }

    protected void setShowInFirstPanel(Boolean isShowInFirstPanel) {
        this.showInFirstPanel = isShowInFirstPanel;
    }

    public DialogInterface.OnKeyListener getKeyListener() {
        return this.keyListener;
    }

    public NearMaxHeightDraggableVerticalLinearLayout getDraggableLayout() {
        return this.draggableLayout;
    }

    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.showInFirstPanel = Boolean.valueOf(savedInstanceState.getBoolean("SAVE_IS_SHOW_IN_FIRST_PANEL_KEY", false));
            if (getParentFragment() instanceof NearBottomSheetDialogFragment) {
                ((NearBottomSheetDialogFragment) getParentFragment()).onPanelVisibilityChanged(this, this.showInFirstPanel);
            }
        }
        // Runs on every activity creation, restored or not, and receives the view inflated in
        // onCreateView.
        onViewPrepared(this.rootView);
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        this.rootView = inflater.inflate(R.layout.nx_panel_layout, container, false);
        this.draggableLayout = this.rootView.findViewById(R.id.color_draggable_vertical_linear_layout);
        this.draggableLayout.getDragView();
        NearToolbar nearToolbar = this.rootView.findViewById(R.id.bottom_sheet_toolbar);
        FrameLayout frameLayout = this.rootView.findViewById(R.id.title_view_container);
        this.rootView.findViewById(getPanelContainerId());
        return this.rootView;
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("SAVE_IS_SHOW_IN_FIRST_PANEL_KEY", this.showInFirstPanel.booleanValue());
    }

    public void onViewPrepared(View view) {
    }

    public void onPanelShown(Boolean isFirst) {
    }

    public void onPanelDetached() {
    }
}
