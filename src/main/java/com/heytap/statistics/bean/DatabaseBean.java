/*
 * Base for beans loaded from database rows: subclasses fill themselves through readFromCursor and
 * report a type code, while the row id and a priority that starts at Integer.MAX_VALUE are kept
 * here.
 */
package com.heytap.statistics.bean;

import android.database.Cursor;

public abstract class DatabaseBean {
    private long id;
    private int priority = Integer.MAX_VALUE;

    public abstract int getDataType();

    public abstract void readFromCursor(Cursor cursor);

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCategory() {
        return null;
    }

    public String getLabel() {
        return null;
    }
}
