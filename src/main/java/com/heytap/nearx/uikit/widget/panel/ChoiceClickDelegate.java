/*
 * Registers the list builder as the ChoiceAdapter listener; it defines no handling of its own.
 */
package com.heytap.nearx.uikit.widget.panel;

class ChoiceClickDelegate implements ChoiceAdapter.ChoiceListener {
    final DialogHolder.BottomSheetListBuilder builder;

    ChoiceClickDelegate(DialogHolder.BottomSheetListBuilder builder) {
        this.builder = builder;
    }
}
