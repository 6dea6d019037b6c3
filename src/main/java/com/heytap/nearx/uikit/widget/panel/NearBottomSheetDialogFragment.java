/*
 * Shows NearPanelFragment content in a NearPanelDialog bottom sheet using two stacked containers:
 * one is visible and the other is invisible. onCreateDialog configures the dialog from the
 * fragment's flags. onViewCreated chooses the shown container, taking it from saved state on
 * restore, commits the first panel and posts setup work. Panels report back through
 * onPanelVisibilityChanged, which points the dialog at the current panel's draggable layout.
 * onStart adds a state callback and onStop removes it, and onSaveInstanceState records which
 * container was visible.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.heytap.nearx.uikit.R;

/**
 * Bottom sheet dialog fragment that hosts panel fragments in two switchable containers.
 */
public class NearBottomSheetDialogFragment extends BottomSheetDialogFragment {
    NearPanelDialog dialog;
    InputMethodManager inputMethodManager;
    View contentView;
    BottomSheetBehavior<FrameLayout> behavior;
    View secondContentView;
    private NearPanelFragment firstPanel;
    private boolean firstPanelVisible = true;
    /**
     * Used only as the peek height passed to the dialog in onCreateDialog.
     */
    private int dialogState = 0;
    /**
     * Used only as the dialog's hideable flag.
     */
    private boolean expandable = true;
    /**
     * Used only as the dialog's start-collapsed flag.
     */
    private boolean cancelable = false;
    private boolean draggable = true;
    private BottomSheetBehavior.BottomSheetCallback stateCallback;
    private ViewGroup firstPanelContainer;
    private ViewGroup secondPanelContainer;
    ViewGroup shownContainer;
    private ViewGroup hiddenContainer;
    NearPanelFragment currentPanel;
    /**
     * Set when saved state exists. The first panel is then not committed again, because the
     * fragment manager restores child fragments itself.
     */
    boolean restored = false;

    @Override
    public void dismiss() {
        dismissDialog(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            this.dialog = new NearPanelDialog(getActivity(), R.style.NXDefaultBottomSheetDialog);
        }
        this.dialog.setCustomContent(true);
        this.dialog.setPeekHeight(this.dialogState);
        this.dialog.setHideable(this.expandable);
        this.dialog.setStartCollapsed(this.cancelable);
        // Kept so the lifecycle methods can check whether the behavior is a
        // NearBottomSheetBehavior before attaching or detaching listeners.
        this.behavior = this.dialog.getBehavior();
        this.behavior.setDraggable(this.draggable);
        return this.dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.contentView = View.inflate(getActivity(), R.layout.nx_bottom_sheet_dialog, null);
        return this.contentView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (this.dialog != null) {
            this.dialog.setOnKeyListener(null);
            this.dialog.setOutsideTouchListener(null);
        }
        if (this.behavior instanceof NearBottomSheetBehavior) {
            ((NearBottomSheetBehavior) this.behavior).setPanelDismissListener(null);
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without containers, false is stored, so a later restore picks the second container as
        // shown.
        if (this.firstPanelContainer != null) {
            outState.putBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", this.firstPanelContainer.getVisibility() == View.VISIBLE);
        } else {
            outState.putBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", false);
        }
    }

    public void onStart() {
        super.onStart();
        // A new callback is created on each start and is paired with its removal in onStop, so at
        // most one stays registered.
        if (this.behavior instanceof NearBottomSheetBehavior) {
            this.stateCallback = new PanelStateCallback(this);
            this.behavior.addBottomSheetCallback(this.stateCallback);
        }
    }

    public void onStop() {
        super.onStop();
        if (this.behavior != null && this.stateCallback != null) {
            this.behavior.removeBottomSheetCallback(this.stateCallback);
            this.stateCallback = null;
        }
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            this.inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        this.firstPanelContainer = this.contentView.findViewById(R.id.first_panel_container);
        this.secondPanelContainer = this.contentView.findViewById(R.id.second_panel_container);
        // Both containers must exist; otherwise no container is chosen and no setup is posted.
        if (!(this.firstPanelContainer == null || this.secondPanelContainer == null)) {
            if (savedInstanceState != null) {
                this.restored = true;
                // A missing key defaults to showing the first container.
                this.firstPanelVisible = savedInstanceState.getBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", true);
                if (this.firstPanelVisible) {
                    this.shownContainer = this.firstPanelContainer;
                    this.hiddenContainer = this.secondPanelContainer;
                } else {
                    this.shownContainer = this.secondPanelContainer;
                    this.hiddenContainer = this.firstPanelContainer;
                }
            } else {
                this.shownContainer = this.firstPanelContainer;
                this.hiddenContainer = this.secondPanelContainer;
            }
            this.shownContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden container in the layout.
            this.hiddenContainer.setVisibility(View.INVISIBLE);
            if (this.firstPanel != null) {
                // On restore, the fragment manager already holds the panel, so a second replace is
                // skipped.
                if (!this.restored) {
                    getChildFragmentManager().beginTransaction().replace(R.id.first_panel_container, this.firstPanel).commitNow();
                }
                // Marking the panel as first-container content lets it save that flag and report
                // it back through onPanelVisibilityChanged after a restore.
                this.firstPanel.setShowInFirstPanel(true);
                this.firstPanel.onPanelShown(true);
                this.currentPanel = this.firstPanel;
                ViewGroup viewGroup = this.firstPanelContainer;
                if (viewGroup != null) {
                    ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                    // The first container takes the panel's height.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewGroup.setLayoutParams(layoutParams);
                }
            }
            // Posted so the setup runs as a later main-thread message, after this method and the
            // synchronous commit have returned.
            this.shownContainer.post(new PanelSetupRunnable(this));
        }
    }

    /**
     * Calls made while the fragment is already added are ignored. If no first panel was supplied,
     * an empty NearPanelFragment is created.
     */
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        if (!isAdded()) {
            if (this.firstPanel == null) {
                this.firstPanel = new NearPanelFragment();
                this.currentPanel = this.firstPanel;
            }
            super.show(fragmentManager, tag);
        }
    }

    /**
     * Returns 0 for a null fragment or one with no view yet; otherwise the view's current laid-out
     * height.
     */
    int getFragmentHeight(Fragment fragment) {
        if (fragment == null || fragment.getView() == null) {
            return 0;
        }
        return fragment.getView().getHeight();
    }

    void hideSoftInput(View view) {
        if (this.inputMethodManager != null && this.inputMethodManager.isActive()) {
            this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A first-container panel always becomes firstPanel, but it becomes current only while the
     * first container is shown. A second-container panel is taken only while the second container
     * is shown. Each case points the dialog at the panel's draggable layout and posts its own
     * runnable.
     */
    void onPanelVisibilityChanged(NearPanelFragment nearPanelFragment, Boolean showInFirstPanel) {
        if (showInFirstPanel) {
            this.firstPanel = nearPanelFragment;
            if (this.firstPanelVisible) {
                this.currentPanel = nearPanelFragment;
                this.dialog.setPanelLayout(this.currentPanel.getDraggableLayout());
                this.shownContainer.post(new PanelOffsetRunnable(this, nearPanelFragment));
            }
        } else if (!this.firstPanelVisible) {
            this.currentPanel = nearPanelFragment;
            this.dialog.setPanelLayout(this.currentPanel.getDraggableLayout());
            this.shownContainer.post(new PanelHeightRunnable(this, nearPanelFragment));
        }
    }

    /**
     * A null panel changes nothing. Otherwise the panel's hook runs and the behavior's dismiss
     * listener is cleared. The dialog then takes the panel's touch and key listeners, and a null
     * listener from the panel clears the dialog's one.
     */
    void detachPanel(NearPanelFragment nearPanelFragment) {
        if (nearPanelFragment != null) {
            nearPanelFragment.onPanelDetached();
            if (!(this.dialog == null || this.dialog.getBehavior() == null || !(this.dialog.getBehavior() instanceof NearBottomSheetBehavior))) {
                ((NearBottomSheetBehavior) this.dialog.getBehavior()).setPanelDismissListener(null);
            }
            View.OnTouchListener touchListener = nearPanelFragment.getTouchListener();
            if (this.dialog != null) {
                this.dialog.setOutsideTouchListener(touchListener);
            }
            DialogInterface.OnKeyListener keyListener = nearPanelFragment.getKeyListener();
            if (this.dialog != null) {
                this.dialog.setOnKeyListener(keyListener);
            }
        }
    }

    /**
     * Gives the shown panel container a fixed height in pixels, the height of the panel it holds.
     */
    void setShownContainerHeight(int height) {
        if (this.shownContainer != null) {
            ViewGroup.LayoutParams layoutParams = this.shownContainer.getLayoutParams();
            layoutParams.height = height;
            this.shownContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * With no dialog, this falls back to the superclass dismiss, so dismiss() cannot recurse back
     * here.
     */
    public void dismissDialog(boolean defAnimate) {
        if (this.dialog != null) {
            this.dialog.dismissWithAnimation(defAnimate);
        } else {
            super.dismiss();
        }
    }
}
