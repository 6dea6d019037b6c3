/*
 * Collects values one at a time and deletes every row of a content provider table whose given
 * column equals any of them, with one ContentResolver.delete per batch of at most 50 values. add
 * appends a "?" placeholder and the value together, so the placeholder list and argument list stay
 * the same length. Reaching 50 flushes automatically, and callers must call flush after the last
 * add or the final partial batch is never deleted.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public class BatchDeleter {
    private static final int MAX_SIZE = 50;

    private ContentResolver resolver;
    private Uri uri;
    String column;

    private StringBuilder placeholders = new StringBuilder();
    private ArrayList<String> pendingArgs = new ArrayList<String>(MAX_SIZE);

    public BatchDeleter(ContentResolver resolver, Uri uri, String column) {
        this.resolver = resolver;
        this.uri = uri;
        this.column = column;
    }

    public void add(String value) throws RemoteException {
        if (placeholders.length() != 0) placeholders.append(",");
        placeholders.append("?");
        pendingArgs.add(value);

        if (pendingArgs.size() >= MAX_SIZE) {
            flush();
        }
    }

    public void flush() throws RemoteException {
        int size = pendingArgs.size();
        if (size > 0) {
            String[] args = new String[size];
            args = pendingArgs.toArray(args);
            // For three pending values the selection becomes column IN (?,?,?), with args bound in
            // order. The buffers are reset only after delete returns, so a RemoteException leaves
            // them pending.
            resolver.delete(uri, column + " IN (" + placeholders.toString() + ")", args);
            placeholders.setLength(0);
            pendingArgs.clear();
        }
    }
}
