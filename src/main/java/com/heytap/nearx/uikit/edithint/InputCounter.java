/*
 * Adds a count/max label to a NearEditText. The constructor sets top-left gravity, extra bottom
 * padding, a 12 sp label paint, a text watcher, a length filter and the text size, and draw paints
 * the label in the bottom end corner. getCountTextWidth and buildCountText give EditLinesTask the
 * label's text and width; postUpdateLines posts that task so the label keeps room.
 */
package com.heytap.nearx.uikit.edithint;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import text.LogHelper;

import com.heytap.nearx.uikit.widget.NearEditText;

public class InputCounter {
    int count = 0;
    final NearEditText editText;
    Paint paint = new Paint();
    /**
     * Starts at 50 and is replaced by the constructor's argument after the first filter is set.
     */
    private int maxLength = 50;

    public InputCounter(NearEditText editText, AttributeSet attributeSet, int maxLength, int counterColor) {
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        // Adds 6 dp of bottom padding, making room for the label.
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), (int) (editText.getPaddingBottom() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, editText.getResources().getDisplayMetrics())));
        this.editText = editText;
        //设置文字大小
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, editText.getResources().getDisplayMetrics()));
        //设置文字颜色
        paint.setColor(counterColor);
        this.editText.addTextChangedListener(new CountTextWatcher(this));
        //设置长度过滤器
        this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        //设置最大长度
        this.maxLength = maxLength;
        // setFilters replaces the whole array, so only this filter, with the given maxLength,
        // stays; any filter set on the edit text earlier is dropped.
        this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        //设置初始Text大小
        if (attributeSet != null) {
            // Reads android:textSize from the XML attributes, defaulting to 16 sp converted to
            // pixels, and applies it back in pixels.
            TypedArray a = editText.getContext().obtainStyledAttributes(attributeSet, new int[]{android.R.attr.textSize});
            int textSize = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, editText.getResources().getDisplayMetrics()));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            a.recycle();
        } else {
            // The single-argument setTextSize takes the 16 in sp.
            editText.setTextSize(16f);
        }

    }

    // Width in pixels of the counter text.
    static int getCountTextWidth(InputCounter counter) {
        return (int) counter.paint.measureText(counter.buildCountText());
    }

    static void postUpdateLines(InputCounter counter) {
        counter.editText.post(new EditLinesTask(counter));
    }

    /**
     * Example: a count of 12 and a maximum of 50 give 12/50.
     */
    final String buildCountText() {
        return LogHelper.newBuilder("").append(this.count).append("/").append(getMaxLength()).toString();
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void draw(Canvas canvas) {
        float paddingEnd;
        float height;
        float paddingBottom;
        float x;
        // In RTL the label starts at the end padding on the left; otherwise it ends at the end
        // padding on the right.
        if (this.editText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            paddingEnd = this.editText.getPaddingEnd();
            height = this.editText.getHeight();
            paddingBottom = this.editText.getPaddingBottom();
            x = paddingEnd;
        } else {
            // Example: width 600, label width 40 and end padding 24 put the label's left edge at
            // 536.
            x = this.editText.getWidth() - ((int) this.paint.measureText(this.buildCountText())) - this.editText.getPaddingEnd();
            height = this.editText.getHeight();
            paddingBottom = this.editText.getPaddingBottom();
        }
        // The baseline is half the text size above the bottom padding, moved down by half the
        // label size: height 200, bottom padding 40, text size 48 and label size 36 give 200 - 40
        // - 24 + 18 = 154.
        canvas.drawText(buildCountText(), x, (((height - paddingBottom) - (this.editText.getTextSize() / 2f)) + (this.paint.getTextSize() / 2f)), this.paint);
    }
}
