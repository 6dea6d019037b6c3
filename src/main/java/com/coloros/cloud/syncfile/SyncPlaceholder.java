/*
 * Empty package-private class with no fields or methods.
 */
package com.coloros.cloud.syncfile;

class SyncPlaceholder {
}
