/*
 * Empty marker interface; IndicatorItemA through IndicatorItemD implement it without adding
 * members.
 */
package com.heytap.nearx.uikit.internal.widget.item

interface IndicatorItem
