/*
 * Empty class that implements SelectableItem and adds no members.
 */
package com.heytap.nearx.uikit.internal.widget.item

class SelectableItemA : SelectableItem
