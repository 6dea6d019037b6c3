/*
 * Declares an empty public class in the status package, with no fields or methods.
 */
package com.coloros.cloud.status;

public class StatusPlaceholder {
}
