package com.heytap.nearx.uikit.internal.widget;

import android.graphics.Rect;

/**
 * What a view that draws its items itself tells a touch-exploration (talkback) helper: its virtual items, where
 * each one is, how each is described, and what happens when one is acted on.
 */
public interface TouchExplorationInteraction {
    /** The bounds of the virtual item with this id, written into bounds. */
    void getItemBounds(int virtualViewId, Rect bounds);

    /** The id of the virtual item at this point, -1 where there is none. */
    int getVirtualViewAt(float x, float y);

    /** The id of the item that is current, -1 where none is. */
    int getCurrentPosition();

    /** The id of the item that can't be acted on, -1 where every item can. */
    int getDisabledIndex();

    int getItemCounts();

    CharSequence getItemDescription(int virtualViewId);

    /** An accessibility action on the item; hasFocus tells whether it holds the accessibility focus. */
    void performAction(int virtualViewId, int action, boolean hasFocus);

    /** The class name that the items are announced with. */
    CharSequence getClassName();
}
