/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.oppo.ocloud.clouddisk;

class EmptyHolder {
}
