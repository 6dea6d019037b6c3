/*
 * Fills fields of an existing model from the current Cursor row.
 */
package com.nearme.clouddisk.db.sqlhelp;

import android.database.Cursor;

public interface IModelPatcher<T> {
    void patchObject(Cursor cursor, T model);
}
