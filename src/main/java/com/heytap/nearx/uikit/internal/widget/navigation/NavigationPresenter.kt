/*
 * Connects an appcompat MenuBuilder to a BottomNavigationMenuView. The menu calls initForMenu and
 * updateMenuView, and the presenter forwards them to the view: a cleared menu triggers a full
 * rebuild and any other change triggers an in-place refresh. setMenuView must be called before
 * initForMenu, or the view is never initialized. The only state saved and restored is the selected
 * item id. Action views, submenus and callbacks are not supported.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.ViewGroup
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.MenuView
import androidx.appcompat.view.menu.SubMenuBuilder

class NavigationPresenter : MenuPresenter {
    private var menu: MenuBuilder? = null
    private var menuView: BottomNavigationMenuView? = null
    /**
     * While true, updateMenuView returns at once, so a batch of menu edits can be applied before
     * the view is rebuilt.
     */
    private var updatesSuspended = false
    /**
     * Returned by getId. It is whatever setItemId last stored, and 0 otherwise.
     */
    private var itemId = 0

    /**
     * Parcelable snapshot holding only the selected item id. The parcel constructor reads the
     * single int that writeToParcel writes, so the two must stay in step.
     */
    class SavedState : Parcelable {
        var selectedItemId = 0

        constructor()

        constructor(parcel: Parcel) {
            selectedItemId = parcel.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(selectedItemId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }
    }

    fun setMenuView(menuView: BottomNavigationMenuView) {
        this.menuView = menuView
    }

    override fun getId(): Int {
        return itemId
    }

    /**
     * Ignores root and returns the view given to setMenuView, which is null if none was set.
     */
    override fun getMenuView(root: ViewGroup): MenuView? {
        return menuView
    }

    override fun initForMenu(context: Context, menu: MenuBuilder) {
        this.menu = menu
        menuView?.initialize(this.menu)
    }

    /**
     * Any other Parcelable type is ignored.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SavedState) {
            menuView?.restoreSelectedItemId(state.selectedItemId)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val state = SavedState().apply {
            // Falls back to 0 when no menu view is attached.
            selectedItemId = menuView?.selectedItemId ?: 0
        }
        return state
    }

    override fun updateMenuView(cleared: Boolean) {
        if (updatesSuspended) {
            return
        }
        if (cleared) {
            menuView?.buildMenuView()
        } else {
            menuView?.updateMenuView()
        }
    }

    fun setItemId(itemId: Int) {
        this.itemId = itemId
    }

    fun setUpdatesSuspended(updatesSuspended: Boolean) {
        this.updatesSuspended = updatesSuspended
    }

    /**
     * These overrides return false or do nothing, so item action views are never expanded or
     * collapsed and submenu selection is never handled.
     */
    override fun collapseItemActionView(menu: MenuBuilder, item: MenuItemImpl): Boolean {
        return false
    }

    override fun expandItemActionView(menu: MenuBuilder, item: MenuItemImpl): Boolean {
        return false
    }

    override fun flagActionItems(): Boolean {
        return false
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {}

    override fun onSubMenuSelected(subMenu: SubMenuBuilder): Boolean {
        return false
    }

    override fun setCallback(cb: MenuPresenter.Callback) {}
}
