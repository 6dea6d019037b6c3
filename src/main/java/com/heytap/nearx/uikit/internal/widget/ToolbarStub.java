/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.heytap.nearx.uikit.internal.widget;

class ToolbarStub {
}
