/*
 * A bottom-sheet dialog that moves its panel in and out with two animators started together, one
 * shifting the content by a pixel offset and one fading a black scrim drawn on the touch_outside
 * view. onCreate pushes peek height, hideable and the initial state into the behavior and styles
 * the window, then onAttachedToWindow sets system bar flags and registers listeners and callbacks,
 * which onDetachedFromWindow removes. Every dismiss goes through dismissWithAnimation, whose close
 * animation ends in superDismiss. The setters for peek height, hideable, collapsed start and
 * custom content are read in onCreate or setContentView, so they take effect on the behavior and
 * window only when called before those run.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.DarkModeUtils;
import com.heytap.nearx.uikit.utils.DisplayUtils;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.util.WindowStateHelper;
import com.heytap.nearx.uikit.widget.NearMaxHeightDraggableVerticalLinearLayout;

import java.lang.ref.WeakReference;

public class NearPanelDialog extends BottomSheetDialog {

    /**
     * Mirrors sheetContainer after setContentView, and becomes the panel layout's parent after
     * setPanelLayout.
     */
    View containerView;
    /**
     * When set, setPanelLayout applies updateWidth right after taking the new layout.
     */
    boolean pendingWidthUpdate;
    boolean attachedToWindow;
    private boolean draggable;
    private boolean hideable;
    BottomSheetBehavior behavior;
    private WeakReference<Activity> activityRef;
    boolean animating;
    /**
     * Scrim opacity when fully shown: 0.6 gives an ARGB alpha of (int)(0.6 * 255) = 153.
     */
    private float maxScrimAlpha;
    private ValueAnimator scrimAnimator;
    private ValueAnimator contentAnimator;
    private boolean startCollapsed;
    /**
     * Set when animatePanel has to end an animator that is still running before it starts new
     * ones.
     */
    boolean animationCancelled;
    NearMaxHeightDraggableVerticalLinearLayout panelLayout;
    /**
     * When true the panel animates over the full maxHeight instead of its measured content height.
     */
    boolean heightFixed;
    ViewGroup sheetContainer;
    private View contentView;
    private boolean customContent;
    View touchOutsideView;
    private View.OnTouchListener outsideTouchListener;
    int savedHeight;
    /**
     * A new spring is built on every setScrollPosition call.
     */
    com.facebook.rebound.Spring scroller;
    private ComponentCallbacks componentCallbacks;
    /**
     * Offset the close animation starts from.
     */
    float currentOffset;
    WindowStateHelper windowHelper;
    /**
     * Scrim opacity the next scrim animation starts from; resetWindowMask puts it back to 0.
     */
    float scrimAlpha;
    private OnApplyWindowInsetsListener insetsListener;
    private PanelDragDelegate behaviorCallback;
    boolean isPortrait;
    int scrollOffset;
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    View bottomSheetView;
    private InputMethodManager inputMethodManager;
    /**
     * A negative value makes animatePanel derive the duration from the travel distance.
     */
    private long expandDuration;
    private long collapseDuration;
    private int peekHeight;
    int pullUpMaxOffset;
    int defaultHeight;
    int maxHeight;
    int statusBarHeight;

    /**
     * Sets the defaults; the listeners and callbacks built here are reused across attach and
     * detach, apart from behaviorCallback, which detach drops and attach rebuilds.
     */
    public NearPanelDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        statusBarHeight = 0;
        maxHeight = 0;
        customContent = false;
        draggable = true;
        scrollOffset = 0;
        peekHeight = 0;
        hideable = true;
        startCollapsed = false;
        currentOffset = 0.0F;
        scrimAlpha = 0.0F;
        animationCancelled = false;
        savedHeight = 0;
        insetsListener = null;
        expandDuration = -1L;
        collapseDuration = -1L;
        pendingWidthUpdate = false;
        attachedToWindow = false;
        animating = false;
        preDrawListener = new SheetPreDrawListener(this);
        componentCallbacks = new ConfigChangeCallbacks(this);
        behaviorCallback = new SheetDragHelperCallback(this);
        maxScrimAlpha = 0.6F;
        // The activity is held weakly, and every use checks get() for null; with a non-activity
        // context the fullscreen and multi-window checks all treat the host as not fullscreen.
        if (context instanceof Activity) {
            activityRef = new WeakReference((Activity)context);
        }

        if (this.getWindow() != null) {
            this.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.nx_color_panel_navigation_bar_color));
        }

    }

    /**
     * Static helper so other classes in the package can stop the pre-draw hook on touch_outside.
     */
    static void removePreDrawListener(NearPanelDialog dialog) {
        View touchOutside = dialog.touchOutsideView;
        if (touchOutside != null) {
            touchOutside.getViewTreeObserver().removeOnPreDrawListener(dialog.preDrawListener);
        }
    }

    /**
     * Static helper that closes at once, bypassing the animated path that dismiss() takes.
     */
    static void dismissWithoutAnimation(NearPanelDialog dialog) {
        dialog.superDismiss();
    }

    /**
     * Routes every dismiss through the animated close; when the dialog is not showing it falls
     * straight through to the base dismiss.
     */
    @Override
    public void dismiss() {
        this.dismissWithAnimation(true);
    }

    @Override
    public void onAttachedToWindow() {
        // A new helper is made on each attach and released and nulled on detach.
        super.onAttachedToWindow();
        this.windowHelper = new WindowStateHelper();
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The mask keeps only the low four state bits, so 0x25 becomes 0x15.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | attributes.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            Window dialogWindow = this.getWindow();
            if (dialogWindow != null) {
                View decorView = dialogWindow.getDecorView();
                // Ends up true only for a fullscreen host activity that is not in multi-window
                // mode.
                boolean touchOutsideIsScrollable = false;
                // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets the window lay out beneath the status bar.
                int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (this.isFullscreenActivity()) {
                    WeakReference activityRef = this.activityRef;
                    if (activityRef == null || activityRef.get() == null || !DisplayUtils.isInMultiWindowMode((Activity)this.activityRef.get())) {
                        touchOutsideIsScrollable = true;
                    }
                }

                // sheetContainer exists only once setContentView has run; its parent is cast to
                // CoordinatorLayout and that one's parent to FrameLayout.
                if (this.sheetContainer != null) {
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout)this.sheetContainer.getParent();
                    if (coordinatorLayout != null) {
                        coordinatorLayout.setFitsSystemWindows(touchOutsideIsScrollable);
                        FrameLayout rootLayout = (FrameLayout)coordinatorLayout.getParent();
                        if (rootLayout != null) {
                            rootLayout.setFitsSystemWindows(touchOutsideIsScrollable);
                        }
                    }
                }

                // Status bar color 0 is fully transparent.
                dialogWindow.setStatusBarColor(0);
                // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the transparent status bar color set
                // above has no effect.
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Dark mode clears the light status and navigation bar flags
                if (DarkModeUtils.isDarkMode(this.getContext())) {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    // In light mode LAYOUT_STABLE is added and any light bar flags already on the
                    // decor view are kept.
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }

                decorView.setSystemUiVisibility(flags);
            }

            // Non-fullscreen hosts get the insets handler; detach removes it again.
            if (!this.isFullscreenActivity()) {
                View decorView = window.getDecorView();
                this.insetsListener = new WindowInsetsHandler(this);
                ViewCompat.setOnApplyWindowInsetsListener(decorView, this.insetsListener);
            }
        }

        // touchOutsideView is found in onCreate; the pre-draw listener stays until showAlways or
        // removePreDrawListener takes it off.
        if (this.touchOutsideView != null) {
            this.touchOutsideView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        }

        if (this.windowHelper != null) {
            this.windowHelper.register(true);
        }

        // Registers for configuration changes; onDetachedFromWindow unregisters the same object.
        this.getContext().registerComponentCallbacks(this.componentCallbacks);
        if (this.activityRef != null && this.activityRef.get() != null) {
            // Prefers the activity for the status bar height and falls back to the dialog context
            // when the activity is gone.
            this.statusBarHeight = DisplayUtils.getStatusBarHeight((Activity)this.activityRef.get(), null);
        } else {
            this.statusBarHeight = DisplayUtils.getStatusBarHeight(this.getContext(), null);
        }

        this.pullUpMaxOffset = (int)this.getContext().getResources().getDimension(R.dimen.nx_color_panel_pull_up_max_offset);
        // onDetachedFromWindow nulls this callback, so a dialog attached again needs a new one.
        if (this.behaviorCallback == null) {
            this.behaviorCallback = new SheetDragHelperCallback(this);
        }
        // Only a draggable dialog with the custom behavior gets the drag delegate.
        if (this.draggable && this.behavior instanceof NearBottomSheetBehavior) {
            ((NearBottomSheetBehavior)this.behavior).setDragDelegate(this.behaviorCallback);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getBehavior is first read here, so behavior is null before onCreate.
        this.behavior = this.getBehavior();
        // The peek height, hideable flag and initial state reach the behavior only here, once per
        // onCreate, and only for the custom behavior type.
        if (this.behavior instanceof NearBottomSheetBehavior) {
            ((NearBottomSheetBehavior)this.behavior).setPanelPeekHeight(this.peekHeight);
            ((NearBottomSheetBehavior)this.behavior).setPanelHideable(this.hideable);
            if (this.startCollapsed) {
                ((NearBottomSheetBehavior)this.behavior).setPanelState(NearBottomSheetBehavior.STATE_COLLAPSED);
            } else {
                ((NearBottomSheetBehavior)this.behavior).setPanelState(NearBottomSheetBehavior.STATE_EXPANDED);
            }
        }

        // The string is the input method service name, which is the same as
        // Context.INPUT_METHOD_SERVICE.
        this.inputMethodManager = (InputMethodManager) this.getContext().getSystemService("input_method");
        // updateMaxHeight recomputes this before the panel animates in.
        this.maxHeight = DisplayUtils.getMaxPanelHeight(this.getContext(), null);
        Window window = this.getWindow();
        if (window != null) {
            // The window dim is turned off because the scrim is drawn as the background of
            // touch_outside.
            window.setDimAmount(0.0F);
            // Custom content gets a transparent sheet background, and otherwise the panel drawable
            // is used.
            if (this.customContent) {
                window.findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(0));
            } else {
                window.findViewById(R.id.design_bottom_sheet).setBackground(DrawableUtils.getDrawable(this.getContext(), R.drawable.nx_bg_panel));
            }

            // Window fills the screen with the sheet at the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }

        // Orientation is read once here; later width changes go through updateWidth.
        this.isPortrait = this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        this.bottomSheetView = this.findViewById(R.id.design_bottom_sheet);
        // In landscape the sheet wraps its content width instead of spanning the screen.
        if (this.bottomSheetView != null && !this.isPortrait) {
            ViewGroup.LayoutParams layoutParams = this.bottomSheetView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.bottomSheetView.setLayoutParams(layoutParams);
        }

        if (this.heightFixed && this.panelLayout != null) {
            this.panelLayout.applyMaxHeight();
        }

        // A listener passed to setOutsideTouchListener before this view existed is attached here.
        this.touchOutsideView = this.findViewById(R.id.touch_outside);
        if (this.touchOutsideView != null) {
            // Starts the scrim color at the full 0.6 alpha (153); the fade itself animates the
            // view's alpha through ScrimAlphaUpdater.
            this.touchOutsideView.setBackgroundColor(Color.argb((int)(this.maxScrimAlpha * 255.0F), 0, 0, 0));
            if (this.outsideTouchListener != null) {
                this.touchOutsideView.setOnTouchListener(this.outsideTouchListener);
            }
        }

    }

    @Override
    public void onDetachedFromWindow() {
        if (this.windowHelper != null) {
            this.windowHelper.release();
            this.windowHelper = null;
        }

        Window window = this.getWindow();
        if (window != null) {
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), null);
            this.insetsListener = null;
        }

        // end() jumps an animator to its final value and fires its end listeners, so a pending
        // close still finishes.
        if (this.contentAnimator != null && this.contentAnimator.isRunning()) {
            this.contentAnimator.end();
        }

        if (this.scrimAnimator != null && this.scrimAnimator.isRunning()) {
            this.scrimAnimator.end();
        }

        if (this.componentCallbacks != null) {
            this.getContext().unregisterComponentCallbacks(this.componentCallbacks);
        }

        // The delegate is cleared and the callback dropped; onAttachedToWindow builds a new one.
        if (this.behavior instanceof NearBottomSheetBehavior) {
            ((NearBottomSheetBehavior)this.behavior).setDragDelegate((PanelDragDelegate)null);
            this.behaviorCallback = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((NearBottomSheetBehavior)this.behavior).setPanelStateListener(new SheetStateListener(this));
    }

    /**
     * Without custom content the view is wrapped in a new draggable layout that is full width in
     * portrait and a fixed, centered width in landscape; custom content goes in as it is.
     */
    @Override
    public void setContentView(View view) {
        if (!this.customContent) {
            this.panelLayout = new NearMaxHeightDraggableVerticalLinearLayout(this.getContext());
            if (DisplayUtils.isPortrait(this.getContext())) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                this.panelLayout.setLayoutParams(params);
            } else {
                int landscapeWidth = (int)this.getContext().getResources().getDimension(R.dimen.nx_color_panel_landscape_width);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(landscapeWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                this.panelLayout.setLayoutParams(params);
            }

            this.contentView = view;
            this.panelLayout.addView(this.contentView);
            super.setContentView(this.panelLayout);
            // The container is the parent that the base dialog placed the content in, so it can
            // only be read after super.setContentView.
            this.sheetContainer = (ViewGroup)this.panelLayout.getParent();
        } else if (view != null) {
            this.contentView = view;
            super.setContentView(view);
            this.sheetContainer = (ViewGroup)view.getParent();
        }

        // Also runs for a null custom view, so containerView always equals sheetContainer after
        // this call.
        this.containerView = this.sheetContainer;
    }

    /**
     * Static helper so other classes in the package can start the spring scroll.
     */
    static void applyScrollPosition(NearPanelDialog dialog, int offset) {
        dialog.setScrollPosition(offset);
    }

    /**
     * true gives MATCH_PARENT and false gives the landscape width dimension; the container and the
     * panel always get the same width, and nothing happens before both exist.
     */
    final void updateWidth(boolean fullWidth) {
        if (this.panelLayout != null && this.sheetContainer != null) {
            FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams)this.panelLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams containerParams = (CoordinatorLayout.LayoutParams)this.sheetContainer.getLayoutParams();
            if (panelParams != null && containerParams != null) {
                int width;
                if (fullWidth) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    width = (int)this.getContext().getResources().getDimension(R.dimen.nx_color_panel_landscape_width);
                }

                containerParams.width = width;
                panelParams.width = width;
                this.sheetContainer.setLayoutParams(containerParams);
                this.panelLayout.setLayoutParams(panelParams);
            }
        }

    }

    /**
     * Must be set before setContentView and onCreate, which both branch on it.
     */
    void setCustomContent(boolean customContent) {
        this.customContent = customContent;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    /**
     * A collapsed start clears heightFixed, so the panel's travel comes from its measured content
     * height.
     */
    public void setStartCollapsed(boolean startCollapsed) {
        this.startCollapsed = startCollapsed;
        if (startCollapsed) {
            this.heightFixed = false;
        }

    }

    /**
     * When showing and animating, the keyboard is hidden first and the close animation's listener
     * finishes the dismiss; otherwise the dialog closes at once.
     */
    public void dismissWithAnimation(boolean animate) {
        if (this.isShowing() && animate) {
            this.hideKeyboard();
            this.animatePanel(false, new SheetCloseAnimListener(this));
        } else {
            super.dismiss();
        }

    }

    /**
     * Returns false when no activity is held or the activity has been collected.
     */
    final boolean isFullscreenActivity() {
        return this.activityRef != null && this.activityRef.get() != null && DisplayUtils.isFullscreen((Activity)this.activityRef.get());
    }

    final void animatePanel(boolean show, Animator.AnimatorListener listener) {
        // Running animators are ended before new ones are built; end() runs their end listeners
        // right away, which is why animationCancelled is set first.
        if (this.contentAnimator != null && this.contentAnimator.isRunning()) {
            this.animationCancelled = true;
            this.contentAnimator.end();
        }

        if (this.scrimAnimator != null && this.scrimAnimator.isRunning()) {
            this.animationCancelled = true;
            this.scrimAnimator.end();
        }

        // Travel height, for example content measured at 900 with maxHeight 1500 gives 900,
        // heightFixed gives 1500, and no content view gives 0.
        int targetHeight;
        if (this.heightFixed) {
            targetHeight = this.maxHeight;
        } else {
            targetHeight = this.contentView != null ? Math.min(this.contentView.getMeasuredHeight(), this.maxHeight) : 0;
        }

        // Offsets count down from the shown position at 0: showing starts from peekHeight or the
        // full travel, and hiding starts from wherever the panel currently is.
        int startOffset;
        if (show) {
            if (this.startCollapsed) {
                startOffset = this.peekHeight;
            } else {
                startOffset = targetHeight;
            }
        } else {
            startOffset = (int)this.currentOffset;
        }

        // Showing ends at 0; hiding ends at peekHeight if the sheet started collapsed and is still
        // collapsed, and otherwise at the container's full height.
        int endOffset;
        if (show) {
            endOffset = 0;
        } else if (this.startCollapsed && this.behavior.getState() == NearBottomSheetBehavior.STATE_COLLAPSED) {
            endOffset = this.peekHeight;
        } else {
            endOffset = this.sheetContainer != null ? this.sheetContainer.getHeight() : 0;
        }

        // With no container or a zero target height nothing animates; a close then dismisses
        // directly.
        if (this.sheetContainer != null && targetHeight > 0) {
            this.contentAnimator = ValueAnimator.ofFloat(new float[]{(float)startOffset, (float)endOffset});
            // Duration grows with the distance travelled relative to the maximum height
            float baseDuration = Math.abs(120.0F * (float)(startOffset - endOffset) / (float)this.maxHeight) + 300.0F;
            long duration = this.collapseDuration;
            if (duration < 0L) {
                duration = (long)baseDuration;
            }

            // When the offset grows, as when closing from 0 to 900, expandDuration applies, and a
            // negative value gives 1.5 times the base: 372 * 1.5 = 558 ms.
            if (startOffset < endOffset) {
                duration = this.expandDuration;
                if (duration < 0L) {
                    duration = (long)(baseDuration * 1.5F);
                }
            }

            // With equal offsets the content animator is built but never started; the scrim
            // animator still runs and carries the listener.
            if (startOffset != endOffset) {
                this.contentAnimator.setDuration(duration);
                // Cubic curve with control points (0, 0) and (0.15, 1), which starts fast and
                // eases out.
                this.contentAnimator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.0F, 0.0F, 0.15F, 1.0F));
                if (listener != null) {
                    // The same listener is added to both animators, so it can get two end
                    // callbacks for one call.
                    this.contentAnimator.addListener(listener);
                }

                this.contentAnimator.addUpdateListener(new SheetTranslationUpdater(this));
                this.contentAnimator.start();
            }

            if (this.touchOutsideView == null) {
                this.touchOutsideView = this.findViewById(R.id.touch_outside);
            }

            // Fades from the current scrim opacity to 0.6 when showing or to 0 when hiding, using
            // the same duration so both animators finish together.
            this.scrimAnimator = ValueAnimator.ofFloat(new float[]{this.scrimAlpha, show?this.maxScrimAlpha:0.0F});
            this.scrimAnimator.setDuration(duration);
            this.scrimAnimator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.0F, 0.0F, 0.15F, 1.0F));
            if (listener != null) {
                this.scrimAnimator.addListener(listener);
            }

            this.scrimAnimator.addUpdateListener(new ScrimAlphaUpdater(this));
            this.scrimAnimator.start();
        } else if (!show) {
            this.superDismiss();
        }

    }

    /**
     * A new spring starts at rest at 0, so setEndValue drives it from 0 to offset, and
     * SheetDragCallback receives each step with scrollOffset reset first.
     */
    void setScrollPosition(int offset) {
        this.scroller = com.facebook.rebound.SpringSystem.create().createSpring();
        this.scroller.setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(6.0D, 42.0D));
        this.scrollOffset = 0;
        this.scroller.addListener(new SheetDragCallback(this));
        this.scroller.setEndValue(offset);
    }

    /**
     * Applies the listener now if touch_outside already exists; otherwise onCreate applies the
     * stored one.
     */
    public void setOutsideTouchListener(View.OnTouchListener listener) {
        this.outsideTouchListener = listener;
        View touchOutside = this.findViewById(R.id.touch_outside);
        if (touchOutside != null) {
            touchOutside.setOnTouchListener(this.outsideTouchListener);
        }

    }

    /**
     * Used by onCreate as the behavior's peek height and by animatePanel as the collapsed start
     * and end offset.
     */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    /**
     * Uses bottomSheetView's window token, and bottomSheetView is only found in onCreate.
     */
    final void hideKeyboard() {
        if (this.inputMethodManager != null && this.inputMethodManager.isActive()) {
            this.inputMethodManager.hideSoftInputFromWindow(this.bottomSheetView.getWindowToken(), 0);
        }

    }

    /**
     * containerView becomes the new layout's parent; a pending width update then picks full width
     * in portrait and the landscape width otherwise.
     */
    public void setPanelLayout(NearMaxHeightDraggableVerticalLinearLayout layout) {
        this.panelLayout = layout;
        if (this.panelLayout != null) {
            this.containerView = (ViewGroup)this.panelLayout.getParent();
        }

        if (this.pendingWidthUpdate) {
            this.updateWidth(DisplayUtils.isPortrait(this.getContext()));
        }

    }

    static void access$7300(NearPanelDialog dialog) {}

    static void access$7400(NearPanelDialog dialog) {}

    /**
     * Calls the base dismiss, skipping the animated override.
     */
    private void superDismiss() {
        super.dismiss();
    }

    /** Clears the scrim once the panel has slid out, so a reshown dialog fades in from nothing. */
    void resetWindowMask() {
        this.scrimAlpha = 0.0F;
        if (this.touchOutsideView != null) {
            this.touchOutsideView.setAlpha(0.0F);
        }
    }

    /** Ends the closing animation: dismisses without starting the animated dismiss again. */
    void release() {
        superDismiss();
    }

    /** Recomputes the max height before the panel animates in; a fixed-height sheet takes it. */
    void updateMaxHeight() {
        this.maxHeight = DisplayUtils.getMaxPanelHeight(this.getContext(), null);
        // Only a fixed-height sheet has its height forced to the new maximum.
        if (this.heightFixed && this.bottomSheetView != null) {
            ViewGroup.LayoutParams lp = this.bottomSheetView.getLayoutParams();
            if (lp != null) {
                lp.height = this.maxHeight;
                this.bottomSheetView.setLayoutParams(lp);
            }
        }
    }

    /** The show animation is done: the pre-draw hook that starts it is removed so the panel stays shown. */
    void showAlways() {
        if (this.touchOutsideView != null) {
            this.touchOutsideView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        }
    }
}
