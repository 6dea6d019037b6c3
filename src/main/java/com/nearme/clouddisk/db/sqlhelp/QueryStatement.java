package com.nearme.clouddisk.db.sqlhelp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds a SELECT statement piece by piece: select(...).from(table).where(expr).and(expr)
 * .or(expr).orderBy(column, order).limit(n).toQuery(), then execute(db, args) binds the "?"
 * placeholders in order. Conditions are joined as written, so where(a).or(b).and(c) gives
 * "(a) OR (b) AND (c)", where SQL's AND binds first.
 */
public class QueryStatement extends SqlSnippet {

    private final String mColumns;
    private String mTable;
    private final StringBuilder mWhere = new StringBuilder();
    private final StringBuilder mOrderBy = new StringBuilder();
    private int mLimit = -1;

    private QueryStatement(String columns) {
        mColumns = columns;
    }

    public static QueryStatement select(String... columns) {
        return new QueryStatement(columns == null || columns.length == 0 ? "*" : String.join(", ", columns));
    }

    public QueryStatement from(String table) {
        mTable = table;
        return this;
    }

    public QueryStatement where(CharSequence condition) {
        mWhere.setLength(0);
        mWhere.append("(").append(condition).append(")");
        return this;
    }

    public QueryStatement and(CharSequence condition) {
        return join(" AND ", condition);
    }

    public QueryStatement or(CharSequence condition) {
        return join(" OR ", condition);
    }

    private QueryStatement join(String operator, CharSequence condition) {
        if (mWhere.length() != 0) {
            mWhere.append(operator);
        }
        mWhere.append("(").append(condition).append(")");
        return this;
    }

    public QueryStatement orderBy(String column, String order) {
        if (mOrderBy.length() != 0) {
            mOrderBy.append(", ");
        }
        mOrderBy.append(column).append(' ').append(order);
        return this;
    }

    public QueryStatement limit(int limit) {
        mLimit = limit;
        return this;
    }

    /**
     * Writes the statement text; the snippet then reads as the SQL.
     */
    public QueryStatement toQuery() {
        builder.setLength(0);
        builder.append("SELECT ").append(mColumns).append(" FROM ").append(mTable);
        if (mWhere.length() != 0) {
            builder.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy.length() != 0) {
            builder.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit >= 0) {
            builder.append(" LIMIT ").append(mLimit);
        }
        return this;
    }

    /**
     * Runs the statement with args bound to its "?" placeholders in order.
     */
    public Cursor execute(SQLiteDatabase db, String... args) {
        if (builder.length() == 0) {
            toQuery();
        }
        return db.rawQuery(builder.toString(), args == null || args.length == 0 ? null : args);
    }
}
