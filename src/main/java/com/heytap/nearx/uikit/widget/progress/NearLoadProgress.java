/*
 * Holds the shared model of the load buttons: an integer state and a progress clamped to 0..max,
 * with max kept at least 1. setState tells the listener only on a real change. Both setters
 * invalidate, so subclasses redraw from getProgress and getMax. State and progress go into a
 * SavedState parcel. On restore, state is applied before progress, which is clamped to the current
 * max.
 */
package com.heytap.nearx.uikit.widget.progress;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the kit's load buttons: a progress (0..max) and a state the app sets (e.g. waiting,
 * loading, paused), kept across a save and restore of the view state. State changes reach the
 * listener.
 */
public class NearLoadProgress extends View {

    /** Told when the state changes. */
    public interface OnStateChangeListener {
        void onStateChanged(NearLoadProgress progress, int state);
    }

    private int state;
    private int progress;
    private int max = 100;
    private OnStateChangeListener stateChangeListener;

    public NearLoadProgress(Context context) {
        this(context, null);
    }

    public NearLoadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable lets the view take presses and clicks even without a click listener.
        setClickable(true);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // A repeated state returns early, so the listener hears about each actual change once.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(this, state);
        }
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        // With max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A max below 1 becomes 1, and the current progress is clamped again against the new max.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.state = state;
        ss.progress = progress;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // A parcel that is not this SavedState goes straight to the superclass.
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        SavedState ss = (SavedState) parcelable;
        super.onRestoreInstanceState(ss.getSuperState());
        // Through setState, the listener is notified if the restored state differs from the
        // current one.
        setState(ss.state);
        setProgress(ss.progress);
    }

    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        int state;
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source, ClassLoader loader) {
            super(source);
            // Reads in the same order writeToParcel writes: state, then progress.
            state = source.readInt();
            progress = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
            out.writeInt(progress);
        }
    }
}
