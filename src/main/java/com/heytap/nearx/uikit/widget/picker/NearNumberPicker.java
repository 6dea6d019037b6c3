package com.heytap.nearx.uikit.widget.picker;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.heytap.nearx.uikit.R;

/**
 * A number column: the current value between an up and a down arrow. A tap on an arrow steps the
 * value by one (wrapping from max to min and back); holding an arrow keeps stepping at the long
 * press interval until it is released. Values can be shown through a formatter or as given
 * strings (e.g. AM / PM).
 */
public class NearNumberPicker extends LinearLayout {

    /** Told of each change of the value. */
    public interface OnValueChangeListener {
        void onValueChanged(NearNumberPicker picker, int oldVal, int newVal);
    }

    /** Turns a value into its shown text. */
    public interface ValueFormatter {
        String format(int value);
    }

    /** Two digits with a leading zero, e.g. 7 shows as 07. */
    public static final ValueFormatter TWO_DIGIT_FORMATTER = new TwoDigitFormatter();

    private static final long DEFAULT_LONG_PRESS_INTERVAL = 300;

    final Context context;
    final EditText editText;
    /** The selector wheel's size animation; the wheel state changes when it ends. */
    ObjectAnimator animator;
    /** Tick sound of a step, played once loaded. */
    SoundPool soundPool;
    boolean soundLoaded;

    private final ImageButton incrementButton;
    private final ImageButton decrementButton;
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private ValueFormatter formatter;
    private OnValueChangeListener listener;
    private long longPressInterval = DEFAULT_LONG_PRESS_INTERVAL;
    private boolean longPressIncrement;
    private boolean longPressing;
    private int selectorWheelState;
    private int normalColor = 0x8C000000;
    private int focusColor = 0xD9000000;

    private final Runnable longPressStep = new Runnable() {
        @Override
        public void run() {
            if (longPressing) {
                changeValueByOne(longPressIncrement);
                postDelayed(this, longPressInterval);
            }
        }
    };

    public NearNumberPicker(Context context) {
        this(context, null);
    }

    public NearNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        incrementButton = arrow(R.id.increment, density, true);
        decrementButton = arrow(View.NO_ID, density, false);
        editText = new EditText(context);
        editText.setId(R.id.numberpicker_input);
        editText.setGravity(Gravity.CENTER);
        editText.setBackground(null);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        editText.setTextColor(focusColor);
        editText.setFocusable(false);
        addView(incrementButton);
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(decrementButton);
        updateText();
    }

    private ImageButton arrow(int id, float density, boolean up) {
        ImageButton button = new ImageButton(context);
        button.setId(id);
        GradientDrawable triangle = new GradientDrawable();
        triangle.setShape(GradientDrawable.RECTANGLE);
        triangle.setCornerRadius(2 * density);
        triangle.setColor(normalColor);
        triangle.setSize(Math.round(16 * density), Math.round(4 * density));
        button.setImageDrawable(triangle);
        button.setBackground(null);
        button.setContentDescription(up ? "+" : "-");
        button.setOnClickListener(new ArrowClickListener(this));
        button.setOnLongClickListener(new ArrowLongClickListener(this));
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopLongPress();
                }
                return false;
            }
        });
        return button;
    }

    public int getValue() {
        return value;
    }

    /** Sets the value (clamped to min..max) without telling the listener. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        updateText();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValue(value);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        setValue(value);
    }

    /** Texts shown for min..max instead of the numbers; null shows the numbers. */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        updateText();
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        updateText();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Time in ms between steps while an arrow is held. */
    public void setOnLongPressUpdateInterval(long interval) {
        this.longPressInterval = interval;
    }

    /** Colour of the arrows and of the value while not focused. */
    public void setPickerNormalColor(int color) {
        this.normalColor = color;
        ((GradientDrawable) incrementButton.getDrawable()).setColor(color);
        ((GradientDrawable) decrementButton.getDrawable()).setColor(color);
    }

    /** Colour of the current value. */
    public void setPickerFocusColor(int color) {
        this.focusColor = color;
        editText.setTextColor(color);
    }

    /** 0 centres the value in the column, 1 puts it at the column's start. */
    public void setAlignPosition(int position) {
        setGravity(position == 1 ? Gravity.START : Gravity.CENTER_HORIZONTAL);
    }

    /** 0: the wheel is hidden, 1: small, 2: large. */
    void setSelectorWheelState(int state) {
        this.selectorWheelState = state;
        invalidate();
    }

    /** One step up (or down), wrapping at the ends; the listener is told. */
    void changeValueByOne(boolean increment) {
        int old = value;
        int next = increment ? value + 1 : value - 1;
        if (next > maxValue) {
            next = minValue;
        } else if (next < minValue) {
            next = maxValue;
        }
        value = next;
        updateText();
        if (soundLoaded && soundPool != null) {
            soundPool.play(1, 1f, 1f, 0, 0, 1f);
        }
        if (listener != null && old != value) {
            listener.onValueChanged(this, old, value);
        }
    }

    /** Starts stepping every long press interval until the arrow is released. */
    void postChangeCurrentByOneFromLongPress(boolean increment) {
        stopLongPress();
        longPressIncrement = increment;
        longPressing = true;
        post(longPressStep);
    }

    private void stopLongPress() {
        longPressing = false;
        removeCallbacks(longPressStep);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLongPress();
    }

    private void updateText() {
        String text;
        if (displayedValues != null && value - minValue >= 0 && value - minValue < displayedValues.length) {
            text = displayedValues[value - minValue];
        } else if (formatter != null) {
            text = formatter.format(value);
        } else {
            text = String.valueOf(value);
        }
        editText.setText(text);
    }
}
