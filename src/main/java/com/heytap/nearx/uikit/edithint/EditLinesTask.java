/*
 * Posted by InputCounter.postUpdateLines. It sets the edit text's line count to the current number
 * of lines, plus one when the last line reaches into the counter label's area.
 */
package com.heytap.nearx.uikit.edithint;

import android.text.Layout;

class EditLinesTask implements Runnable {
    final InputCounter counter;

    EditLinesTask(InputCounter inputCounter) {
        this.counter = inputCounter;
    }

    @Override // java.lang.Runnable
    public void run() {
        Layout layout = this.counter.editText.getLayout();
        int lineCount = this.counter.editText.getLineCount();
        if (layout.getLineWidth(lineCount - 1)
                >= this.counter.editText.getWidth() - InputCounter.getCountTextWidth(this.counter) * 1.5
                        - this.counter.editText.getPaddingStart() - this.counter.editText
                        .getPaddingEnd()) {
            this.counter.editText.setLines(lineCount + 1);
        } else {
            this.counter.editText.setLines(lineCount);
        }
    }
}
