/*
 * Stand-in for the recipient-chips library (com.android.ex.chips, an Android platform library
 * that is not published to a package registry). A text field where recipients are typed and
 * separated by commas, with suggestions from its adapter. Entries appended with
 * appendRecipientEntry are kept as recipients; one whose destination no longer stands in the text
 * is dropped, and the listeners hear of each addition and removal.
 */
package com.android.ex.chips;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecipientEditTextView extends MultiAutoCompleteTextView {
    public interface RecipientChipAddedListener {
        void onRecipientChipAdded(RecipientEntry entry);
    }

    public interface RecipientChipDeletedListener {
        void onRecipientChipDeleted(RecipientEntry entry);
    }

    private final List<RecipientEntry> recipients = new ArrayList<>();
    private RecipientChipAddedListener addedListener;
    private RecipientChipDeletedListener deletedListener;

    public RecipientEditTextView(Context context) {
        this(context, null);
    }

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dropRemovedRecipients(s.toString());
            }
        });
    }

    public void setRecipientChipAddedListener(RecipientChipAddedListener listener) {
        this.addedListener = listener;
    }

    public void setRecipientChipDeletedListener(RecipientChipDeletedListener listener) {
        this.deletedListener = listener;
    }

    /** Appends the entry's destination and a separator to the text and keeps the entry. */
    public void appendRecipientEntry(RecipientEntry entry) {
        if (entry == null) {
            return;
        }
        recipients.add(entry);
        append(entry.getDestination() + ", ");
        if (addedListener != null) {
            addedListener.onRecipientChipAdded(entry);
        }
    }

    /** The entries that stand in the text, in the order they were added. */
    public List<RecipientEntry> getAllRecipients() {
        return new ArrayList<>(recipients);
    }

    /** Puts the cursor after the last recipient and scrolls it into view. */
    public void scrollBottomIntoView() {
        setSelection(length());
        bringPointIntoView(length());
    }

    private void dropRemovedRecipients(String text) {
        Iterator<RecipientEntry> it = recipients.iterator();
        while (it.hasNext()) {
            RecipientEntry entry = it.next();
            if (!text.contains(entry.getDestination())) {
                it.remove();
                if (deletedListener != null) {
                    deletedListener.onRecipientChipDeleted(entry);
                }
            }
        }
    }
}
