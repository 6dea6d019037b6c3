/*
 * A two-button alert dialog whose title, message and button labels come from setters and are
 * copied into the views only when initView runs inside onCreateView, so the setters must be called
 * before show(). Night mode, as reported by Utils, picks the background drawable and text colour.
 * Either button calls the optional AlertDialogListener and then dismisses the dialog. A back-key
 * press finishes the host activity. onViewCreated sizes the window to 90% of the screen width and
 * makes its background transparent.
 */
package com.customer.feedback.sdk.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.customer.feedback.sdk.R;
import com.customer.feedback.sdk.util.Utils;

public class FeedbackDialogFragment extends DialogFragment
{
    private String mContent;

    private String mTitle;

    private TextView mContentTv;

    private String mNegative;

    private String mPositive;

    private TextView mTitleTv;

    private AlertDialogListener mAlertDialogListener;

    private TextView mNegativeTv;

    private TextView mPositiveTv;

    private View initView() {
        // Inflated with a null parent because the window size is set separately in onViewCreated.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.feedback_alert_dialog, null);

        mContainerBg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        mTitleTv = (TextView) view.findViewById(R.id.tv_title);
        mContentTv = (TextView) view.findViewById(R.id.tv_content);
        mNegativeTv = (TextView) view.findViewById(R.id.tv_negative);
        mPositiveTv = (TextView) view.findViewById(R.id.tv_positive);

        Resources resources = getActivity().getResources();
        int textColorDark = resources.getColor(R.color.feedback_dialog_ssl_dark);
        int textColorWhite = resources.getColor(R.color.feedback_dialog_ssl_wihte);
        // Only the title and message get theme colours; the button text keeps whatever colours the
        // layout gives it.
        if (Utils.isNightMode(getActivity())) {
            mContainerBg.setBackgroundResource(R.drawable.dialog_bg_night);
            mTitleTv.setTextColor(textColorWhite);
            mContentTv.setTextColor(textColorWhite);
        }
        else {
            mContainerBg.setBackgroundResource(R.drawable.dialog_bg_light);
            mTitleTv.setTextColor(textColorDark);
            mContentTv.setTextColor(textColorDark);
        }

        // A setter not called before this point leaves its field null, which shows an empty label.
        mTitleTv.setText(mTitle);
        mContentTv.setText(mContent);
        mPositiveTv.setText(mPositive);
        mNegativeTv.setText(mNegative);

        mNegativeTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The listener is optional: with none set, a tap still dismisses the dialog.
                if (mAlertDialogListener != null) {
                    mAlertDialogListener.onClickNegative();
                }
                dismiss();
            }
        });

        mPositiveTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                if (mAlertDialogListener != null) {
                    mAlertDialogListener.onClickPositive();
                }
                dismiss();
            }
        });

        // getDialog() is already non-null here because DialogFragment creates the dialog before
        // onCreateView.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN stops one press from finishing the activity twice, once on
                // down and again on up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getActivity().finish();
                    // Returning false leaves the event unconsumed, so the dialog still runs its
                    // own back handling after the activity is asked to finish.
                    return false;
                }
                return false;
            }
        });
        return view;
    }

    public static FeedbackDialogFragment newInstance() {
        return new FeedbackDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom dialog theme; it must be set in onCreate, before the dialog is
        // created.
        this.setStyle(STYLE_NORMAL, R.style.Feedback_alert_dialog);
    }

    /**
     * 加载布局
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Width is 90% of the screen in pixels, truncated; for example, a 1080 px wide screen
        // gives 972 px.
        getDialog().getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fully transparent colour, so only the background drawable on the inflated layout is
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public interface AlertDialogListener
    {
        void onClickPositive();

        void onClickNegative();
    }

    public void setAlertDialogListener(AlertDialogListener alertDialogListener) {
        mAlertDialogListener = alertDialogListener;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public void setmNegative(String mNegative) {
        this.mNegative = mNegative;
    }

    public void setmPositive(String mPositive) {
        this.mPositive = mPositive;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    private RelativeLayout mContainerBg;

    /**
     * If the fragment is already added, it is removed and then added again under the new tag. The
     * add is committed with state loss allowed, so it does not throw when the activity has already
     * saved its state.
     */
    public void show(Activity activity, String tag) {
        if (this.isAdded()) {
            activity.getFragmentManager().beginTransaction().remove(this).commit();
        }
        activity.getFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
