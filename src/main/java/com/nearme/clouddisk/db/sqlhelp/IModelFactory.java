/*
 * Adds the reverse of building: turning a model into ContentValues for writes.
 */
package com.nearme.clouddisk.db.sqlhelp;

import android.content.ContentValues;

public interface IModelFactory<T> extends IModelBuilder<T> {
    ContentValues extractFromModel(T model);
}
