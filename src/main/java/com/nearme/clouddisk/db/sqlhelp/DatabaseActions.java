package com.nearme.clouddisk.db.sqlhelp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Row helpers over the model factories: the load methods close the cursor they are given.
 */
public final class DatabaseActions {

    private DatabaseActions() {
    }

    public static boolean insertOne(SQLiteDatabase db, String table, IModelFactory factory, Object model) {
        ContentValues values = factory.extractFromModel(model);
        return db.insert(table, null, values) != -1;
    }

    public static int delete(SQLiteDatabase db, String table, String whereClause, String... whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Number of rows of the cursor; 0 for null.
     */
    public static int loadCount(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the row the cursor stands on; the caller positions the cursor and closes it.
     */
    public static <T> T loadOne(IModelBuilder<T> builder, Cursor cursor) {
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        return builder.buildModel(cursor);
    }

    public static <T> List<T> loadList(IModelBuilder<T> builder, Cursor cursor) {
        return loadList(builder, cursor, -1);
    }

    /**
     * All rows from the first, at most limit of them when limit is positive.
     */
    public static <T> List<T> loadList(IModelBuilder<T> builder, Cursor cursor, int limit) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    list.add(builder.buildModel(cursor));
                } while ((limit <= 0 || list.size() < limit) && cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
