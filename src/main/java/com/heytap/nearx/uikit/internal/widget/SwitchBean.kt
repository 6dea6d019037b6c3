/*
 * Holds the mutable sizes, colours, positions and animation state that a SwitchDrawer reads and
 * writes, shared between the drawer and its host view. Every field starts at zero except barScaleX
 * and scale, which start at 1 so the thumb is drawn unscaled until they are changed.
 */
package com.heytap.nearx.uikit.internal.widget

class SwitchBean {
    var trackWidth: Int = 0
    var trackHeight: Int = 0
    var checkedBarColor: Int = 0
    var checkedTrackColor: Int = 0
    var uncheckedTrackColor: Int = 0
    var checkedMargin: Int = 0
    var uncheckedMargin: Int = 0
    var barScaleX: Float = 1F
    var scale: Float = 1F
    var thumbInset: Int = 0
    var thumbSize: Int = 0
    var thumbOffset: Int = 0
    var thumbColor: Int = 0
    var checkedThumbColor: Int = 0
    var uncheckedThumbColor: Int = 0
    var barSize: Int = 0
    var checkedInnerColor: Int = 0
    var uncheckedBarColor: Int = 0
    var circleTranslation: Int = 0
    var innerCircleSize: Int = 0
    var startTranslation: Int = 0
    var endTranslation: Int = 0
    var barTranslation: Int = 0
    var topOffset: Int = 0
    var innerCircleAlpha: Float = 0F

    // Sizes and colours NearSwitch reads from its attributes.
    var outerCircleStrokeWidth: Int = 0
    var outerCircleWidth: Int = 0
    var outerCircleColor: Int = 0
    var outerCircleUncheckedColor: Int = 0
    var outerCircleCheckedDisabledColor: Int = 0
    var outerCircleUncheckedDisabledColor: Int = 0
    var outerPadding: Int = 0
    var thumbWidth: Int = 0
    var circleColor: Int = 0
    var checkedDisabledTrackColor: Int = 0
    var uncheckedDisabledTrackColor: Int = 0

}
