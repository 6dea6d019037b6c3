package com.nearme.clouddisk.db.sqlhelp;

/**
 * the snippet is a SQL fragment which combine by some reserved words of SQL such as "insert,value,on"
 * and "as","limit","offset" or Operators such as "<,>,*" or Compound verb like "not in, is null"<br>
 * <em>Warning!</em>You can't get the position of each part of a SqlSnippet
 */
public class SqlSnippet implements CharSequence {
    /**
     * The builder is mutable and shared by charAt, length and toString, so later and/or calls
     * change what all of them return.
     */
    protected StringBuilder builder;

    /**
     * No argument constructor.
     */
    protected SqlSnippet() {
        builder = new StringBuilder();
    }

    protected SqlSnippet(CharSequence content) {
        builder = new StringBuilder(content);
    }

    protected SqlSnippet(String template, Object... params) {
        // A literal % in the template must be written %% or String.format rejects or consumes it.
        // Params may contain % freely.
        this(String.format(template, params));
    }

    @Override
    public char charAt(int index) {
        return builder.charAt(index);
    }

    /**
     * conform for CharSequence
     */
    @Override
    public int length() {
        return builder.length();
    }

    /**
     * conform for CharSequence
     */
    @Override
    public CharSequence subSequence(int start, int end) {
        return builder.subSequence(start, end);
    }

    /**
     * conform for CharSequence
     */
    @Override
    public String toString() {
        // Because this class is a CharSequence, a snippet can be passed straight into another
        // snippet's template or into and/or.
        return builder.toString();
    }
}
