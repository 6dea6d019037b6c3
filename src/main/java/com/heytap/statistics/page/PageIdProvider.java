package com.heytap.statistics.page;

/**
 * An activity that reports its visits under its own page id instead of its class name.
 */
public interface PageIdProvider {
    String getPageId();
}
