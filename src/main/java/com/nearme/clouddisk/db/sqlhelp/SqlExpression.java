/*
 * Builds parenthesized WHERE-clause fragments. Each static factory formats a column, an operator
 * and a value into "(column op value)", and and/or append further parenthesized conditions to the
 * same instance. Values are inserted as given, so callers pass placeholders such as "?" or literal
 * SQL.
 */
package com.nearme.clouddisk.db.sqlhelp;

/**
 * a class to make a SQL expression.
 */
public class SqlExpression extends SqlSnippet {
    protected SqlExpression(CharSequence content) {
        super(content);
    }

    public static SqlExpression equal(CharSequence column, CharSequence val) {
        // For example, equal("size", "?") yields "(size = ?)".
        return expression(column, "=", val);
    }

    public static SqlExpression expression(CharSequence content) {
        // Picks the varargs constructor, so content is only wrapped in parentheses.
        return new SqlExpression("(%s)", content);
    }

    public static SqlExpression great(CharSequence column, CharSequence val) {
        return expression(column, ">", val);
    }

    public static SqlExpression greatAndEqual(CharSequence column, CharSequence val) {
        return expression(column, ">=", val);
    }

    public static SqlExpression isNull(CharSequence column) {
        // Yields "(column IS NULL)", since = cannot match NULL in SQL.
        return expression(column, "IS", "NULL");
    }

    public static SqlExpression likeAll(CharSequence val, CharSequence placeholder) {
        // The % wildcards travel as a format argument, not in the template, so String.format
        // leaves them intact. For example, likeAll("title", "?") gives (title like '%' || ? || '%').
        return expression(val, "like", "'%' || " + placeholder + " || '%'");
    }

    public static SqlExpression likeEnd(CharSequence val, CharSequence placeholder) {
        return expression(val, "like", "'%' || " + placeholder);
    }

    public static SqlExpression likeStart(CharSequence val, CharSequence placeholder) {
        // likeStart("title", "?") gives (title like ? || '%'), matching values that begin with the
        // bound text.
        return expression(val, "like", placeholder + " || '%'");
    }

    public static SqlExpression low(CharSequence column, CharSequence val) {
        return expression(column, "<", val);
    }

    public static SqlExpression lowAndEqual(CharSequence column, CharSequence val) {
        return expression(column, "<=", val);
    }

    public static SqlExpression notEqual(CharSequence column, CharSequence val) {
        return expression(column, "<>", val);
    }

    /**
     * Mutates this instance and returns it for chaining. No outer parentheses are added, so
     * equal(a, "?").and(x).or(y) reads (a = ?) AND (x) OR (y), where SQL binds AND before OR.
     */
    public SqlExpression and(CharSequence sql) {
        builder.append(" AND (").append(sql).append(")");
        return this;
    }

    public SqlExpression or(CharSequence sql) {
        builder.append(" OR (").append(sql).append(")");
        return this;
    }

    protected SqlExpression(String template, Object... params) {
        super(template, params);
    }

    public static SqlExpression expression(CharSequence column, String operator,
                                           CharSequence val) {
        return new SqlExpression("(%s %s %s)", column, operator, val);
    }
}
