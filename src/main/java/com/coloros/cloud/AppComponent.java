/*
 * Empty marker type; Main holds the registry through it and casts to AppComponentImpl to reach the
 * managers.
 */
package com.coloros.cloud;

public interface AppComponent {
}
