/*
 * Declares an empty package-private class with no members.
 */
package com.coloros.cloud.syncfile;

class SyncStub {
}
