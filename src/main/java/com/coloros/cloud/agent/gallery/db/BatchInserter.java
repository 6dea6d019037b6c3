/*
 * Buffers ContentValues rows and writes them to one provider URI through
 * ContentResolver.bulkInsert, at most 50 rows per call. add sends the batch as soon as 50 rows are
 * pending, and the caller must call flush afterwards to write any remainder. A bulkInsert that
 * throws does so before clear, so those rows stay pending.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public class BatchInserter {

    private static final int MAX_SIZE = 50;

    private ContentResolver resolver;
    private Uri uri;
    private ArrayList<ContentValues> pendingValues = new ArrayList<ContentValues>(MAX_SIZE);

    public BatchInserter(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    public void add(ContentValues value) throws RemoteException {
        pendingValues.add(value);

        if (pendingValues.size() >= MAX_SIZE) {
            flush();
        }
    }

    public void flush() throws RemoteException {
        int size = pendingValues.size();
        if (size > 0) {
            ContentValues values[] = new ContentValues[size];
            values = pendingValues.toArray(values);
            resolver.bulkInsert(uri, values);
            pendingValues.clear();
        }
    }

}
