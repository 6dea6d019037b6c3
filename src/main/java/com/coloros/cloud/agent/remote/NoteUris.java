/*
 * Content URIs for the note provider's notes and attributes tables, plus the sync-state clean
 * endpoint used by this package.
 */
package com.coloros.cloud.agent.remote;

import android.net.Uri;

public class NoteUris {
    static {
        Uri.parse("content://com.nearme.note/words");
    }

    static final Uri notesUri = Uri.parse("content://com.nearme.note/notes");
    static final Uri noteAttributesUri = Uri.parse("content://com.nearme.note/notes_attributes");
    static final Uri cleanUri = Uri.parse("content://com.nearme.note.sync/clean");
}
