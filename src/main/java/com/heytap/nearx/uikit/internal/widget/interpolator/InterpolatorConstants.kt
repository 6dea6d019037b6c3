/*
 * Declares an empty internal class with no members or behavior.
 */
package com.heytap.nearx.uikit.internal.widget.interpolator

internal class InterpolatorConstants
