/*
 * Hosts a bottom navigation bar. The constructor reads styled attributes, builds one of three menu
 * views, wires it to an ExclusiveMenuBuilder through a NavigationPresenter, and adds it centered
 * in this FrameLayout. Items come from inflateMenu. Assigning selectedItemId runs through the
 * builder, whose callback forwards to the listener stored by setOnNavigationItemSelectedListener.
 * A theme-chosen style delegate supplies icon and text colors whenever the attributes leave them
 * unset. Two alpha animators, started by setAnimationType, fade the whole bar in or out and toggle
 * its visibility. Presenter state travels in SavedState across instance-state saves.
 */
package com.heytap.nearx.uikit.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.view.menu.MenuBuilder
import androidx.customview.view.AbsSavedState
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.BottomNavigationStyleBasic
import com.heytap.nearx.uikit.internal.widget.BottomNavigationStyleCompact
import com.heytap.nearx.uikit.internal.widget.BottomNavigationStyleTheme2
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenuView
import com.heytap.nearx.uikit.internal.widget.navigation.EnlargeNavigationMenuView
import com.heytap.nearx.uikit.internal.widget.navigation.ExclusiveMenuBuilder
import com.heytap.nearx.uikit.internal.widget.navigation.NavigationPresenter
import com.heytap.nearx.uikit.internal.widget.navigation.TabNavigationMenuView
import com.heytap.nearx.uikit.internal.widget.navigation.ToolNavigationMenuView

open class NearBottomNavigationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.NearBottomNavigationViewStyle
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
        private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
        /**
         * These are the values setAnimationType accepts: 1 starts the show fade, 2 starts the hide
         * fade, and any other value does nothing.
         */
        private const val ANIMATION_SHOW_TYPE = 1
        private const val ANIMATION_HIDE_TYPE = 2
        private const val MODE_THREE = 3
    }

    private var navigationItemSelectedListener: OnNavigationItemSelectedListener? = null

    /** The listener set with setOnNavigationItemSelectedListener, read by BottomNavMenuCallback. */
    internal val onNavigationItemSelectedListener: OnNavigationItemSelectedListener?
        get() = navigationItemSelectedListener
    /**
     * Both animators take these values once, at construction, so the show fade runs from 0 to 1
     * and the hide fade from 1 to 0.
     */
    private var startAlpha = 0f
    private val endAlpha = 1f
    private var menuBuilder: MenuBuilder //由NearBottomNavigationView中的menu填充
    private val presenter = NavigationPresenter()
    
    /**
     * Picked once per instance from the app theme type; a theme matching none of the three checks
     * gets the same compact style as type one.
     */
    private val delegate = when {
        AppThemeManager.isTypeOne() -> BottomNavigationStyleCompact()
        AppThemeManager.isTypeTwo() -> BottomNavigationStyleTheme2()
        AppThemeManager.isTypeThree() -> BottomNavigationStyleBasic()
        else -> BottomNavigationStyleCompact()
    }

    /**
     * Lazy, so no MenuInflater is created unless inflateMenu runs.
     */
    private val menuInflater by lazy {
        MenuInflater(context)
    }

    private var hideAnimator: Animator? = null
    private var showAnimator: Animator? = null

    internal val menuView: BottomNavigationMenuView

    interface OnNavigationItemSelectedListener {
        /**
         * Called when an item in the bottom navigation menu is selected.
         *
         * @param item The selected item
         * @return true if the selection was handled
         */
        fun onNavigationItemSelected(item: MenuItem): Boolean
    }

    interface OnNavigationItemReselectedListener

    interface OnAnimatorListener

    /**
     * Returns the tint which is applied to the item's drawable.
     *
     * @return the ColorStateList of the icon tint
     * @see .setItemIconTintList
     * @attr ref R.styleable#NearBottomNavigationView_nxIconColor
     */
    var itemIconTintList: ColorStateList?
        get() = menuView.getIconTintList()
        /**
         * Sets the tint which is applied to the item's icon. Set null to remove the tint.
         *
         * @param tint the ColorStateList of the icon tint
         * @see .getItemIconTintList
         * @attr ref R.styleable#NearBottomNavigationView_nxIconColor
         */
        set(tint) = menuView.setIconTintList(tint)

    /**
     * Returns the ColorStateList used to color the item's title.
     *
     * @return the ColorStateList of the title color
     * @see .setItemTextColor
     * @attr ref R.styleable#NearBottomNavigationView_nxTextColor
     */
    var itemTextColor: ColorStateList?
        get() = menuView.getItemTextColor()
        /**
         * Sets the ColorStateList used to color the item's title.
         *
         * @param colorList the ColorStateList of the item's title color
         * @see .getItemTextColor
         */
        set(colorList) = menuView.setItemTextColor(colorList)

    /**
     * Returns the currently selected menu item ID.
     *
     * @return The currently selected menu item ID.
     * @see MenuItem.getItemId
     * @see .setSelectedItemId
     */
    /**
     * Set the selected item ID. If the item is not found nothing changes.
     *
     * @param itemId The menu item ID to select.
     * @see .getSelectedItemId
     * @see .setOnNavigationItemSelectedListener
     */
    var selectedItemId: Int
        @IdRes
        get() = menuView.selectedItemId
        set(@IdRes itemId) {
            // findItem returns null for an ID that is not in the menu, and the selection is then
            // left untouched.
            val item = menu.findItem(itemId)
            if (item != null) {
                // The item is checked here directly whenever performItemAction returns false. With
                // no listener set, the builder callback returns false, so assigning an ID simply
                // checks that item. When the listener returns true, this setter does not check the
                // item itself.
                if (!menuBuilder.performItemAction(item, presenter, 0)) {
                    item.isChecked = true
                }
            }
        }

    /**
     * Returns the background resource of the menu items.
     *
     * @return The background resource of the menu items.
     * @see .setItemBackgroundResource
     */
    /**
     * Sets the background resource of the menu items.
     *
     * @param background The background resource of the menu items.
     * @see .getItemBackgroundResource
     */
    var itemBackgroundResource: Int
        @DrawableRes
        get() = menuView.getItemBackgroundRes()
        set(@DrawableRes background) = menuView.setItemBackgroundRes(background)

    val menu: Menu
        get() = menuBuilder

    /**
     * Has an effect only when nxNavigationType selected the enlarge view; with the tool or tab
     * views the index is ignored.
     */
    fun setEnlargeIndex(index: Int) {
        if (menuView is EnlargeNavigationMenuView) {
            (menuView as EnlargeNavigationMenuView).setEnlargeIndex(index)
        }
    }

    fun setNeedTextAnim(needAnim: Boolean) {
        menuView.setNeedTextAnim(needAnim)
    }

    fun setOnNavigationItemSelectedListener(listener: OnNavigationItemSelectedListener?) {
        navigationItemSelectedListener = listener
    }

    fun setOnNavigationItemReselectedListener(listener: OnNavigationItemReselectedListener?) {
    }

    init {

        setWillNotDraw(false)

        val a = context.obtainStyledAttributes(
            attrs, R.styleable.NearBottomNavigationView,
            defStyleAttr, 0
        )

        //选择模式及样式：0 工具类，1 标签类，其余为放大类
        val type = a.getInt(R.styleable.NearBottomNavigationView_nxNavigationType, 1)
        // Read in pixels and truncated to Int. When the attribute is missing, the delegate's
        // getScale value is the default, and only the tab view receives it below.
        val iconTextSpace: Int = (a.getDimension(
                R.styleable.NearBottomNavigationView_nxNavigationIconTextSpace,
                delegate.getScale(context)
        )).toInt()

        
        menuBuilder = ExclusiveMenuBuilder(context)

        // Type 0 also switches the item height, item background and bar background below to their
        // tool variants. Any value other than 0 or 1, such as 5, falls to the enlarge view.
        menuView = when (type) {
            0 -> ToolNavigationMenuView(context, null)
            1 -> TabNavigationMenuView(context, null)
            else -> EnlargeNavigationMenuView(context, null)
        }

        if (menuView is TabNavigationMenuView) {
            (menuView as TabNavigationMenuView).setNavigationIconTextSpace(iconTextSpace)
        }

        val params = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        menuView.layoutParams = params

        // The wiring runs in this order: the presenter gets menuView, menuView gets the presenter,
        // the builder registers it, and initForMenu runs last with both ends in place. inflateMenu
        // later refreshes the view through this same presenter.
        presenter.setMenuView(menuView)
        presenter.setItemId(MODE_THREE)
        menuView.setPresenter(presenter)
        menuBuilder.addMenuPresenter(presenter)
        presenter.initForMenu(getContext(), menuBuilder)

        // Turning off clipping lets the menu view's children draw outside their own bounds and
        // into this view's padding.
        clipChildren = false
        clipToPadding = false

        // An explicit nxIconColor wins, and only without it does the delegate's resetMenu style
        // the icons. In the same way, setupMenu applies only when nxTextColor is absent.
        if (a.hasValue(R.styleable.NearBottomNavigationView_nxIconColor)) {
            menuView.setIconTintList(
                    a.getColorStateList(R.styleable.NearBottomNavigationView_nxIconColor)
            )
        } else {
            delegate.resetMenu(menuView)
        }
        if (a.hasValue(R.styleable.NearBottomNavigationView_nxTextColor)) {
            menuView.setItemTextColor(
                    a.getColorStateList(R.styleable.NearBottomNavigationView_nxTextColor)
            )
        } else {
            delegate.setupMenu(menuView)
        }
        // Tool bars (type 0) use the tool item height and, below, the tool item background. All
        // other types share the regular height and a transparent item background unless
        // nxBackground overrides it.
        val itemHeight: Int
        itemHeight = if (type == 0) {
            resources.getDimensionPixelSize(
                    R.dimen.NXcolor_tool_navigation_item_height
            )
        } else {
            resources.getDimensionPixelSize(
                    R.dimen.NXcolor_navigation_item_height
            )
        }
        val defaultTextSize = resources.getDimensionPixelSize(R.dimen.NXcolor_navigation_tip_text_size)
        val itemTextSize = a.getDimensionPixelSize(R.styleable.NearBottomNavigationView_nxTextSize, defaultTextSize)
        val fontScale = resources.configuration.fontScale
        val defaultBgResId = if (type == 0) R.drawable.nx_color_bottom_tool_navigation_item_bg else android.R.color.transparent

        val bgResId = a.getResourceId(R.styleable.NearBottomNavigationView_nxBackground, defaultBgResId)
        val tipsType = a.getInteger(R.styleable.NearBottomNavigationView_nxTipsType, -1)
        val tipsNum = a.getInteger(R.styleable.NearBottomNavigationView_nxTipsNumber, 0)
        menuView.setItemTextSize(itemTextSize)
        menuView.setItemHeight(itemHeight)
        menuView.setItemBackgroundRes(bgResId)
        // Tips are applied only after a menu is inflated from nxMenu, so the items exist when
        // setTips runs. Without nxMenu, the tip attributes (type default -1, number default 0) are
        // read but unused.
        if (a.hasValue(R.styleable.NearBottomNavigationView_nxMenu)) {
            inflateMenu(a.getResourceId(R.styleable.NearBottomNavigationView_nxMenu, 0))
            menuView.setTips(tipsNum, tipsType)
        }

        a.recycle()

        // Read after the styled array is recycled; this is whatever background the View
        // constructor already set from XML, or null.
        val background = background

        // A tool bar without its own background gets the tool background drawable. Other types get
        // a shadow strip, plus white when no background was given.
        if (type == 0) {
            if (background == null) {
                //默认给工具类Tab配置背景
                setBackgroundResource(R.drawable.nx_color_tool_navigation_view_bg)
            } else {
                setBackground(background)
            }
        } else {
            // The shadow view spans the full width at the shadow height and is added before
            // menuView, so menuView, added last, draws above it.
            val imageView = ImageView(context)
            delegate.setupIcon(imageView)
            imageView.layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.NXcolor_navigation_shadow_height))
            addView(imageView)
            if (background != null) {
                setBackground(background)
            } else {
                //默认给非工具类Tab配置背景
                setBackgroundResource(android.R.color.white)
            }


        }
        // With no listener the ?. call yields null, and null == true is false, so only an explicit
        // true from the listener counts as handled.
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                return navigationItemSelectedListener?.onNavigationItemSelected(item) == true
            }

            override fun onMenuModeChange(menu: MenuBuilder) {

            }
        })

        // Both fades run linearly for the duration BottomNavigationMenuView provides. The show
        // fade sets VISIBLE as it starts, so the rise from alpha 0 is seen. The hide fade sets
        // GONE only at its end, so the fall to 0 stays visible until done.
        showAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, startAlpha, endAlpha)
        showAnimator!!.interpolator = LinearInterpolator()
        showAnimator!!.duration = BottomNavigationMenuView.getAnimationDuration().toLong()

        showAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                this@NearBottomNavigationView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })

        hideAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, endAlpha, startAlpha)
        hideAnimator!!.interpolator = LinearInterpolator()
        hideAnimator!!.duration = BottomNavigationMenuView.getAnimationDuration().toLong()

        hideAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                this@NearBottomNavigationView.visibility = View.GONE
            }
        })
        // Added last with the same centered wrap-content params, after the shadow view for
        // non-tool types.
        addView(menuView, params)
    }

    

    fun setOnAnimatorListener(animatorListener: OnAnimatorListener) {
    }

    /**
     * Each fade begins from its fixed start value, so showing an already opaque bar still drops it
     * to alpha 0 and fades it back up.
     */
    fun setAnimationType(animationType: Int) {
        if (animationType == ANIMATION_SHOW_TYPE) {
            showAnimator!!.start()
        } else if (animationType == ANIMATION_HIDE_TYPE) {
            hideAnimator!!.start()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // A state that is not a SavedState goes straight to FrameLayout. Otherwise the wrapped
        // super state goes up, and the bundle written in onSaveInstanceState feeds the presenters.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        menuBuilder.restorePresenterStates(state.bundle!!)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // When FrameLayout returns no super state, nothing is saved for the presenters either, and
        // null is returned.
        val superState = super.onSaveInstanceState()
        if (superState != null) {
            val state = SavedState(superState)
            state.bundle = Bundle()
            menuBuilder.savePresenterStates(state.bundle)
            return state
        }
        return null
    }

    /**
     * 填充menu资源，填充前清空已有的内容
     *
     * @param menuId menu内容
     */
    fun inflateMenu(menuId: Int) {
        // Updates are held off while old items are cleared from both the builder and the view, and
        // while the new ones are inflated. Clearing is skipped on the first inflation, when the
        // menu is empty. The view is then refreshed once with updateMenuView(true).
        presenter.setUpdatesSuspended(true)
        if (menuBuilder.size() > 0) {
            menuBuilder.clear()
            menuView.clearItems()
        }
        menuInflater.inflate(menuId, menuBuilder)
        presenter.setUpdatesSuspended(false)
        presenter.updateMenuView(true)
    }

    /**
     * @return 返回menu中最大item
     */
    val maxItemCount: Int
        get() = ExclusiveMenuBuilder.getMaxItemCount()

    /**
     * 用于保存NearBottomNavigationView的状态信息
     *
     * @see 1，getSuperState() 获取父类的信息
     * @see 2，getBundle() 获取bundle信息
     */
    class SavedState : AbsSavedState {

        // Null until onSaveInstanceState or the Parcel constructor fills it. writeToParcel writes
        // it after the super state, in the order the Parcel constructor reads it back.
        var bundle: Bundle? = null

        constructor(source: Parcel, loader: ClassLoader) : super(source, loader) {
            // Read with this class's own class loader, not the loader passed in.
            bundle = source.readBundle(
                SavedState::class.java.classLoader
            )
        }

        constructor(superState: Parcel) : super(superState)

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeBundle(bundle)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }
    }
}

/** End of the show fade (BottomNavShowListener): the bar stays visible. */
internal fun onShowAnimatorEnd(bottomNavigationView: NearBottomNavigationView) {
    bottomNavigationView.visibility = View.VISIBLE
}

/**
 * Ends a running hide fade before an item is selected (BottomNavMenuCallback), so the bar is
 * visible and opaque again.
 */
internal fun onHideAnimatorEnd(bottomNavigationView: NearBottomNavigationView) {
    // Any alpha below 1, for example 0.4 partway through the hide fade, is reset to 1, and an
    // opaque bar is left alone; visibility becomes VISIBLE in both cases.
    if (bottomNavigationView.alpha < 1.0f) {
        bottomNavigationView.alpha = 1.0f
    }
    bottomNavigationView.visibility = View.VISIBLE
}
