/*
 * Overlay that switches between a loading layout and an error layout, using the view tag as a
 * Boolean finish flag. showLoading and show set the tag FALSE, while error, message and hide
 * states set it TRUE. isNotFinished reads that tag; it blocks show while the tag is FALSE and
 * makes GuardedClickListener drop taps. updateState either hides the view, fading out when a
 * preview background is set, or maps an error type to a default message and an optional button.
 * The display methods use child views found in onFinishInflate, so inflation must finish first.
 */
package com.coloros.cloud.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.util.CloudUtils;

public class NetStatusErrorView extends RelativeLayout {

    /**
     * A positive value is applied by show, and it makes hiding fade out instead of disappearing at
     * once.
     */
    private int backgroundRes;

    private TextView errorText;
    private Button operateButton;
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private Animation hideAnimation;

    /**
     * Holds the GuardedClickListener wrapper, not the raw listener; ErrorRetryRunnable reads it,
     * and detaching clears it.
     */
    OnClickListener clickListener;

    /**
     * Used for the airplane-mode check, showStringResource and OpenSiteClickListener.
     */
    Context context;

    public NetStatusErrorView(Context context) {
        super(context);
        new ErrorRetryRunnable(this);
        this.context = context;
    }

    public NetStatusErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ErrorRetryRunnable(this);
        this.context = context;
    }

    private void setFinishTag(Boolean tag) {
        setTag(tag);
    }

    public void clearClickListener() {
        clickListener = null;
    }

    /**
     * onFinishInflate sets the tag to TRUE, so the view starts in the finished state.
     */
    public Boolean getFinishTag() {
        return (Boolean) getTag();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeviceStatusDispatcher.getInstance(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After reattaching, the view has no stored listener until setOnClickListener is called
        // again.
        clearClickListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorText = (TextView) findViewById(R.id.error_text);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        operateButton = (Button) findViewById(R.id.error_operate);
        // The operate button opens the cloud website and does not go through clickListener.
        operateButton.setOnClickListener(new OpenSiteClickListener(this));

        // Starting finished lets the first show call through.
        setTag(Boolean.TRUE);

        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        if (hideAnimation != null) {
            // The end listener turns the fade into a real GONE.
            hideAnimation.setAnimationListener(new HideAnimationListener(this));
        }
    }

    public boolean isNotFinished() {
        return !getFinishTag();
    }

    public void setErrorContent(String content) {
        // Empty content keeps the current text.
        if (!TextUtils.isEmpty(content)) {
            errorText.setText(content);
        }
    }

    public void setErrorOperate(int value) {
        operateButton.setText(value);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Both direct taps and ErrorRetryRunnable go through the wrapper's finish check.
        // super.setOnClickListener also makes the view clickable.
        clickListener = null;
        super.setOnClickListener(clickListener = new GuardedClickListener(this, onClickListener));
    }

    public void setPaddingTop(int top) {
        // Only the top changes; left, right and bottom are copied from this view's own padding.
        loadingLayout.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        errorLayout.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setPreViewBg(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void show() {
        // Ignored while the tag is FALSE, for example during showLoading.
        if (isNotFinished()) {
            return;
        }

        setVisibility(View.VISIBLE);
        if (backgroundRes > 0) {
            setBackgroundResource(backgroundRes);
        }

        // Marks the view unfinished and non-clickable, so guarded taps are dropped until a later
        // state sets TRUE.
        setTag(Boolean.FALSE);
        setClickable(false);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Type -1 with hide true; the view fades out when a preview background is set.
        setState(true, -1);
    }

    /** Loading state (photo viewer): the spinner shows until dismiss or showError. */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // FALSE blocks show and makes isLoading true while the view is visible.
        setTag(Boolean.FALSE);
    }

    public boolean isLoading() {
        // True only after showLoading or show and before any state sets the tag TRUE.
        return getVisibility() == View.VISIBLE && isNotFinished();
    }

    public void dismiss() {
        hide();
    }

    /** Error state (photo viewer): msg, or the layout's own text when empty. */
    public void showError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            errorText.setText(msg);
        }
        setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // Unlike updateState, this leaves clickability and the operate button unchanged.
        setTag(Boolean.TRUE);
    }

    public void showMessage(String msg) {
        // With type -1 the operate button is hidden, and an empty msg falls through to the generic
        // disconnect text.
        updateState(false, -1, msg);
    }

    private void updateState(boolean hide, int errorType, String errorMsg) {
        if (hide) {
            // With a preview background, HideAnimationListener sets GONE when the fade ends;
            // otherwise the view is hidden at once.
            setClickable(false);
            if (backgroundRes > 0) {
                startAnimation(hideAnimation);
            } else {
                setVisibility(View.GONE);
            }
        } else {
            // Type 3 becomes 0 while airplane mode is on, selecting the airplane-mode text;
            // otherwise it stays 3.
            if (errorType == 3) {
                if (CloudUtils.isAirplaneMode(context)) {
                    errorType = 0;
                } else {
                    errorType = 3;
                }
            }
            // Only type 2 shows the operate button, relabeled to open the cloud page.
            if (errorType == 2) {
                operateButton.setText(R.string.cloudfile_open_cloudpage);
                operateButton.setVisibility(View.VISIBLE);
            } else {
                operateButton.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(errorMsg)) {
                // Types 0 to 5 each have their own text, and any other type, such as -1, gets the
                // generic disconnect text; a null application context throws.
                Context context = CloudApplication.appContext;
                if (context != null) {
                    if (errorType == 0) {
                        errorMsg = context.getString(R.string.network_status_tips_air_plane);
                    } else if (1 == errorType) {
                        errorMsg = context.getString(R.string.network_status_tips_open_connect);
                    } else if (2 == errorType) {
                        errorMsg = context.getString(R.string.network_status_tips_need_login);
                    } else if (3 == errorType) {
                        errorMsg = context.getString(R.string.network_status_tips_no_connect);
                    } else if (5 == errorType) {
                        errorMsg = context.getString(R.string.network_status_tips_server_error);
                    } else if (4 == errorType) {
                        errorMsg = context.getString(R.string.network_status_ssl_date_invalid);
                    } else {
                        errorMsg = context.getString(R.string.network_disconnect);
                    }
                } else {
                    throw new RuntimeException("context is null");
                }
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                errorText.setText(errorMsg);
            } else {
                errorText.setText(R.string.network_status_tips_no_connect);
            }
            // Clickable so taps reach the guarded listener, which forwards them because the tag
            // becomes TRUE below.
            setClickable(true);
            setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        // Both branches end finished, which allows later show calls and guarded clicks.
        setTag(Boolean.TRUE);
    }

    public void setState(boolean hide, int errorType) {
        // The empty message makes updateState choose the default text for errorType.
        updateState(hide, errorType, "");
    }

    public void showStringResource(int resId) {
        // Hides first, which may start the fade, and then, for a positive id with non-empty text,
        // shows only that text.
        setState(true, -1);
        if (resId > 0) {
            String string = context.getString(resId);
            if (!TextUtils.isEmpty(string)) {
                errorText.setText(string);
                // The fade-out that setState starts with a preview background would hide the view
                // when it ends.
                clearAnimation();
                setVisibility(View.VISIBLE);
                operateButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

}
