/*
 * A time picker view inflated from a layout of hour and minute number wheels plus an AM/PM
 * control, which is a Button or a third wheel depending on the layout. The hour wheel holds 0..23
 * in 24-hour view and 1..12 otherwise, with isAm tracking the half of the day; getCurrentHour and
 * setCurrentHour convert between the wheel value and an hour of day. Setters and wheel listeners
 * reach notifyTimeChanged, which sends an accessibility event and calls the registered
 * OnTimeChangedListener. Hour and minute survive state saving through SavedState, and the
 * locale-bound calendar is rebuilt on configuration change.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;

import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class NearTimePicker extends FrameLayout {
    /**
     * Installed as the initial listener by the constructor.
     */
    private static final NearTimePicker.OnTimeChangedListener NO_OP_LISTENER = new NoOpTimeChangedListener();
    Context context;
    /**
     * Kept apart from the View's own flag; isEnabled and setEnabled read and write this one.
     */
    private boolean enabled = true;
    private final NearNumberPicker hourPicker;
    final EditText hourInput;
    private final NearNumberPicker minutePicker;
    final EditText minuteInput;
    TextView minuteText;
    TextView hourText;
    private ViewGroup minuteLayout;
    /**
     * One of amPmPicker and amPmButton is null, depending on whether the R.id.amPm view is a
     * Button.
     */
    private final NearNumberPicker amPmPicker;
    final EditText amPmInput;

    private final Button amPmButton;
    private NearTimePicker.OnTimeChangedListener listener;
    private boolean is24HourView;
    private Locale locale;
    boolean isAm;
   private Calendar calendar;
    /**
     * Shared by the AM/PM wheel's displayed values, the button text and the spoken AM/PM.
     */
    final String[] amPmStrings;

    /**
     * The spoken time: recorded at construction when touch exploration is on, then kept current by
     * the change listeners.
     */
    int currentHour;
    int currentMinute;
    String currentAmPm;
    AccessibilityManager accessibilityManager;

    public NearTimePicker(Context context) {
        this(context, (AttributeSet)null, R.attr.NearTimePickerStyle);
    }

    public NearTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.NearTimePickerStyle);
    }

    public NearTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // May be null; each use checks it before reading.
        this.accessibilityManager = (AccessibilityManager)context.getSystemService("accessibility");
        this.setCurrentLocale(Locale.getDefault());
        context.getResources().getDimensionPixelSize(R.dimen.nx_number_picker_padding);
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.NearTimePicker, defStyle, 0);
        int layoutResourceId = R.layout.nx_time_picker;
        attributesArray.recycle();
        ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(layoutResourceId, this, true);

        LinearLayout pickerLayout = (LinearLayout)this.findViewById(R.id.time_pickers);
        // The type-two theme gives the wheel row a full background drawable.
        if (AppThemeManager.isTypeTwo()){
            pickerLayout.setBackground(AppCompatResources.getDrawable(context, R.drawable.nx_picker_full_bg));
        }

        this.minuteText = (TextView)this.findViewById(R.id.theme1_timepicker_minute_text);
        this.hourText = (TextView)this.findViewById(R.id.theme1_timepicker_hour_text);
        this.minuteLayout = (ViewGroup)this.findViewById(R.id.minute_layout);
        this.hourPicker = (NearNumberPicker)this.findViewById(R.id.hour);
        this.hourPicker.setOnValueChangedListener(new TimePickerHourChangeListener(this));
        int currentSDKVersion = Build.VERSION.SDK_INT;
        // The unit labels follow the view's start side in both LTR and RTL.
        this.minuteText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.hourText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.hourInput = (EditText)this.hourPicker.findViewById(R.id.numberpicker_input);
        // Finishing the hour or minute moves on to the next field.
        this.hourInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.minutePicker = (NearNumberPicker)this.findViewById(R.id.minute);
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(59);
        // Holding a minute arrow repeats every 100 ms.
        this.minutePicker.setOnLongPressUpdateInterval(100L);
        this.minutePicker.setFormatter(NearNumberPicker.TWO_DIGIT_FORMATTER);
        this.minutePicker.setOnValueChangedListener(new TimePickerMinuteChangeListener(this));
        this.minuteInput = (EditText)this.minutePicker.findViewById(R.id.numberpicker_input);
        this.minuteInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
         this.amPmStrings = (new DateFormatSymbols()).getAmPmStrings();
        View amPmView = this.findViewById(R.id.amPm);
        // The layout decides the AM/PM control: a Button toggles on click, and anything else is
        // treated as a two-value wheel showing amPmStrings.
        if (amPmView instanceof Button) {
            this.amPmPicker = null;
            this.amPmInput = null;
            this.amPmButton = (Button)amPmView;
            this.amPmButton.setOnClickListener(new AmPmToggleClickListener(this));
        } else {
            this.amPmButton = null;
            this.amPmPicker = (NearNumberPicker)amPmView;
            this.amPmPicker.setMinValue(0);
            this.amPmPicker.setMaxValue(1);
            this.amPmPicker.setDisplayedValues(this.amPmStrings);
            this.amPmPicker.setOnValueChangedListener(new TimePickerAmPmChangeListener(this));
            this.amPmInput = (EditText)this.amPmPicker.findViewById(R.id.numberpicker_input);
            // The AM/PM field is the last one typed into.
            this.amPmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // The hour range is set before setCurrentHour so that the converted hour lands inside the
        // wheel's range.
        this.updateHourRange();
        this.updateAmPmView();
        this.setOnTimeChangedListener(NO_OP_LISTENER);
        // The hour is 0..23, and setCurrentHour converts it for 12-hour view.
        this.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
        this.setCurrentMinute(this.calendar.get(Calendar.MINUTE));
        if (!this.isEnabled()) {
            this.setEnabled(false);
        }

        // For English the AM/PM wheel is removed and re-added after setAlignPosition(1), which
        // places it last in its parent.
        if (Locale.getDefault().getLanguage().equals("en") && this.amPmPicker != null) {
            ViewGroup ampmLayout = (ViewGroup)this.amPmPicker.getParent();
            ampmLayout.removeView(this.amPmPicker);
            this.amPmPicker.setAlignPosition(1);
            ampmLayout.addView(this.amPmPicker);
        }

        // In 12-hour view the spoken AM/PM text is looked up from the 0/1 AM/PM index.
        if (this.accessibilityManager != null && this.accessibilityManager.isEnabled() && this.accessibilityManager.isTouchExplorationEnabled()) {
            this.currentHour = this.hourPicker.getValue();
            this.currentMinute = this.minutePicker.getValue();
            if (!this.is24HourView()) {
                this.currentAmPm = this.amPmStrings[this.amPmPicker != null ? this.amPmPicker.getValue() : (this.isAm ? 0 : 1)];
            }
        }

    }

    /**
     * Only a different locale replaces calendar, so the same locale keeps the existing instance
     * and the values set on it.
     */
    private void setCurrentLocale(Locale locale) {
        if (!locale.equals(this.locale)) {
            this.locale = locale;
            this.calendar = Calendar.getInstance(locale);
        }
    }

    /**
     * Adds only this view's spoken time to the event and reports it handled by returning true.
     */
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        this.onPopulateAccessibilityEvent(event);
        return true;
    }

    public int getBaseline() {
        return this.hourPicker.getBaseline();
    }

    /**
     * In 12-hour view the 1..12 wheel value is folded with isAm: 12 AM gives 0, 12 PM gives 12,
     * and 3 PM gives 15.
     */
    public Integer getCurrentHour() {
        int currentHour = this.hourPicker.getValue();
        if (this.is24HourView()) {
            return currentHour;
        } else {
            return this.isAm ? currentHour % 12 : currentHour % 12 + 12;
        }
    }

    public Integer getCurrentMinute() {
        return this.minutePicker.getValue();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * A locale change rebuilds the calendar used for the accessibility text.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setCurrentLocale(newConfig.locale);
    }

    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // The flags passed to DateUtils.formatDateTime depend on whether the view is in 24-hour
        // mode.
        int flags = 1;
        if (this.is24HourView) {
            flags |= 128;
        } else {
            flags |= 64;
        }

        this.calendar.set(11, this.getCurrentHour().intValue());
        this.calendar.set(12, this.getCurrentMinute().intValue());
        String selectedDateUtterance = DateUtils.formatDateTime(this.context, this.calendar.getTimeInMillis(), flags);
        event.getText().add(selectedDateUtterance);
    }

    /**
     * Restores through the setters, which convert the hour for 12-hour view and notify the
     * listener when a value differs.
     */
    protected void onRestoreInstanceState(Parcelable state) {
        NearTimePicker.SavedState ss = (NearTimePicker.SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.setCurrentHour(ss.getHour());
        this.setCurrentMinute(ss.getMinute());
    }

    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The hour is saved as an hour of day from getCurrentHour, so restoring works in either
        // mode.
        return new NearTimePicker.SavedState(superState, this.getCurrentHour(), this.getCurrentMinute(), (NoOpTimeChangedListener)null);
    }

    /**
     * Takes an hour of day and ignores null or the current hour. In 12-hour view it sets isAm and
     * maps 0 to 12 and 13..23 to 1..11, so 15 gives PM with wheel value 3.
     */
    public void setCurrentHour(Integer currentHour) {
        if (currentHour != null && currentHour != this.getCurrentHour()) {
            if (!this.is24HourView()) {
                if (currentHour >= 12) {
                    this.isAm = false;
                    if (currentHour > 12) {
                        currentHour -= 12;
                    }
                } else {
                    this.isAm = true;
                    if (currentHour == 0) {
                        currentHour = 12;
                    }
                }

                this.updateAmPmView();
            }

            this.hourPicker.setValue(currentHour);
            this.notifyTimeChanged();
        }

    }

    /**
     * A minute equal to the current one leaves the wheel and the listener untouched.
     */
    public void setCurrentMinute(Integer currentMinute) {
        if (currentMinute != this.getCurrentMinute()) {
            this.minutePicker.setValue(currentMinute);
            this.notifyTimeChanged();
        }

    }

    /**
     * Only a real change is passed on, to each wheel and to whichever AM/PM control exists.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            super.setEnabled(enabled);
            this.minutePicker.setEnabled(enabled);
            this.hourPicker.setEnabled(enabled);
            if (this.amPmPicker != null) {
                this.amPmPicker.setEnabled(enabled);
            } else {
                this.amPmButton.setEnabled(enabled);
            }

            this.enabled = enabled;
        }

    }

    public void setFocusColor(@ColorInt int color) {
        this.hourPicker.setPickerFocusColor(color);
        this.minutePicker.setPickerFocusColor(color);
        if (this.amPmPicker != null) {
            this.amPmPicker.setPickerFocusColor(color);
        }
    }

    /**
     * The hour of day is read before the mode flips and passed back through setCurrentHour after
     * the range changes, which converts it for the new mode.
     */
    public void setIs24HourView(Boolean is24HourView) {
        if (this.is24HourView != is24HourView) {
            int currentHour = this.getCurrentHour();
            this.is24HourView = is24HourView;
            this.updateHourRange();
            this.setCurrentHour(currentHour);
            this.updateAmPmView();
            this.hourPicker.requestLayout();
        }

    }

    public void setNormalColor(@ColorInt int color) {
        this.hourPicker.setPickerNormalColor(color);
        this.minutePicker.setPickerNormalColor(color);
        if (this.amPmPicker != null) {
            this.amPmPicker.setPickerNormalColor(color);
        }
    }

    public void setOnTimeChangedListener(NearTimePicker.OnTimeChangedListener onTimeChangedListener) {
        this.listener = onTimeChangedListener;
    }

    /**
     * In 24-hour view with a left-to-right layout, the hour wheel and minute column get equal
     * weights. In 12-hour view the hour wheel gets weight 1 only for English and 0 otherwise.
     */
    private void updateLayoutWeights() {
        LinearLayout.LayoutParams hoursParams = (LinearLayout.LayoutParams)this.hourPicker.getLayoutParams();
        LinearLayout.LayoutParams minutesParams = (LinearLayout.LayoutParams)this.minuteLayout.getLayoutParams();

        if (this.is24HourView()) {
            if (!this.isLayoutRtl()) {
            hoursParams.weight = 1.0F;
            minutesParams.weight = 1.0F;   }
            this.hourPicker.setLayoutParams(hoursParams);
            this.minuteLayout.setLayoutParams(minutesParams);

        } else {
            if (Locale.getDefault().getLanguage().equals("en")) {
                hoursParams.weight = 1.0F;
            } else {
                hoursParams.weight = 0.0F;
            }

            if (this.is24HourView() && !this.isLayoutRtl()) {
                minutesParams.weight = 1.0F;
            }

            this.hourPicker.setLayoutParams(hoursParams);
            this.minuteLayout.setLayoutParams(minutesParams);

        }
    }

    /**
     * Shows or hides the AM/PM control for the current mode. Index 0 selects AM and 1 selects PM,
     * matching amPmStrings.
     */
    final void updateAmPmView() {
        if (this.is24HourView()) {
            if (this.amPmPicker != null) {
                this.amPmPicker.setVisibility(View.GONE);
                updateLayoutWeights();
            } else {
                this.amPmButton.setVisibility(View.GONE);
            }
        } else {
            int index = this.isAm ? 0 : 1;
            if (this.amPmPicker != null) {
                this.amPmPicker.setValue(index);
                this.amPmPicker.setVisibility(View.VISIBLE);
                updateLayoutWeights();
            } else {
                this.amPmButton.setText(this.amPmStrings[index]);
                this.amPmButton.setVisibility(View.VISIBLE);
            }
        }
        // Weights are recomputed here as well, so the button layout also gets them.
        updateLayoutWeights();
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * visibility is a View visibility constant applied to both unit labels.
     */
    public void setTextVisibility(int visibility) {
        this.minuteText.setVisibility(visibility);
        this.hourText.setVisibility(visibility);
    }

    /**
     * 24-hour view uses 0..23 and 12-hour view uses 1..12; both pad values to two digits.
     */
    private void updateHourRange() {
        if (this.is24HourView()) {
            this.hourPicker.setMinValue(0);
            this.hourPicker.setMaxValue(23);
            this.hourPicker.setFormatter(NearNumberPicker.TWO_DIGIT_FORMATTER);

        } else {
            this.hourPicker.setMinValue(1);
            this.hourPicker.setMaxValue(12);
            this.hourPicker.setFormatter(NearNumberPicker.TWO_DIGIT_FORMATTER);

        }

    }

    /**
     * Passes the hour of day rather than the wheel value, so listeners see 0..23 in both modes.
     */
    final void notifyTimeChanged() {
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (this.listener != null) {
            int currentHour = this.getCurrentHour();
            int currentMinute = this.getCurrentMinute();
            this.listener.onTimeChanged(this, currentHour, currentMinute);
        }

    }

    /**
     * The direction comes from the default locale, not from the view's own layout direction.
     */
    public boolean isLayoutRtl() {
        int currSdkVersion = Build.VERSION.SDK_INT;
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    public boolean is24HourView() {
        return this.is24HourView;
    }

    // Clears focus from whichever input is active and hides the soft keyboard.
    static void hideSoftInput(NearTimePicker picker) {
        // Only the first active input found is cleared, checked in hour, minute, AM/PM order.
        InputMethodManager inputMethodManager = (InputMethodManager) picker.context.getSystemService("input_method");
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive(picker.hourInput)) {
                picker.hourInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(picker.getWindowToken(), 0);
            } else if (inputMethodManager.isActive(picker.minuteInput)) {
                picker.minuteInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(picker.getWindowToken(), 0);
            } else if (inputMethodManager.isActive(picker.amPmInput)) {
                picker.amPmInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(picker.getWindowToken(), 0);
            }
        }
    }

    /**
     * hourOfDay is 0..23 whatever the display mode, because notifyTimeChanged passes
     * getCurrentHour.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(NearTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Stores hour of day and minute after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        /**
         * SavedStateCreator rebuilds instances from a parcel.
         */
        public static final Creator<NearTimePicker.SavedState> CREATOR = new SavedStateCreator();
        private final int hour;
        private final int minute;

        SavedState(Parcelable superState, int hour, int minute, NoOpTimeChangedListener marker) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
        }

        public int getHour() {
            return this.hour;
        }

        public int getMinute() {
            return this.minute;
        }

        /**
         * The parcel constructor reads hour then minute, so this write order must match.
         */
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.hour);
            dest.writeInt(this.minute);
        }

        SavedState(Parcel in, NoOpTimeChangedListener marker) {
            super(in);
            this.hour = in.readInt();
            this.minute = in.readInt();
        }
    }
}
