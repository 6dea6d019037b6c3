/*
 * Converts the current row of a Cursor into one model object.
 */
package com.nearme.clouddisk.db.sqlhelp;

import android.database.Cursor;

public interface IModelBuilder<T> {
    T buildModel(Cursor cursor);
}
