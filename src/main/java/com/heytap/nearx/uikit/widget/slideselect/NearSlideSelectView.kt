/*
 * Hosts a pop-up list of strings that lines up with a separate trigger view. A tap or a long-press
 * drag on the trigger shows the list, and lifting a finger hides it with a fade. The list comes
 * from an inflated layout and is fetched through findCachedView. ClickListener and TouchListener,
 * installed by setClickView, call the companion showList, and the list reports the lifted row
 * through onFingerUp. updatePosition sets the top padding so the list lines up with the trigger,
 * and attachAdapter hands the adapter over on a window focus change. Touch state lives here, and
 * TouchListener reads and writes it through companion accessors.
 */
package com.heytap.nearx.uikit.widget.slideselect

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.log.ErrorReporter
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.utils.ThemeColorUtils
import com.heytap.nearx.uikit.internal.widget.slideselect.OnFingerUpListener
import com.heytap.nearx.uikit.internal.widget.slideselect.OnSelectChangeListener
import com.heytap.nearx.uikit.internal.widget.slideselect.SlideSelectorAdapter

import java.util.HashMap

open class NearSlideSelectView : RelativeLayout,
    OnFingerUpListener {
    /**
     * Pixel height of one row. updatePosition uses it for all spacing and also pushes it into a
     * SlideSelectorAdapter.
     */
    private var itemHeight: Int = 0
    /**
     * Trigger view whose window position anchors the list and whose status text shows the chosen
     * item. It stays null until setClickView is called.
     */
    private var clickView: View? = null
    /**
     * Starts at the item-height dimen and is replaced by the trigger's real height on each
     * updatePosition while a trigger is set.
     */
    private var clickHeight: Int = 0
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Becomes true once attachAdapter has given a non-null adapter to the list; after that, focus
     * changes stop re-attaching.
     */
    private var adapterAttached: Boolean = false
    /**
     * Amount that setTopPadding subtracts from paddings larger than itself.
     */
    private var topOffset: Int = 0
    /**
     * Main-looper handler that TouchListener uses to post and cancel the long-press runnable.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var longPressRunnable = LongPressRunnable()
    /**
     * True while a long-press drag is driving the list. It makes showList only reposition, and
     * onFingerUp clears it.
     */
    private var slideActive: Boolean = false
    /**
     * Set by LongPressRunnable and cleared on each press and by onFingerUp. MOVE events open the
     * list only while it is true.
     */
    private var longPressed: Boolean = false
    /**
     * Time in milliseconds of the last press on the trigger, used to tell a tap (500 ms or less)
     * from a hold.
     */
    private var touchDownTime: Long = 0
    /**
     * Created on first use by findCachedView; entries are never removed.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Row that showList highlights. It is set from the attribute, from setSelectIndex, or from a
     * finger-up index other than -10.
     */
    private var selectedIndex = 0
    /**
     * Strings from nxDataArray. If that attribute is absent, the list stays empty and the default
     * adapter has no rows.
     */
    private var items: List<String> = emptyList()

    var onSelectChangeListener: OnSelectChangeListener?
        get() = null
        set(l) {
        }

    /**
     * TouchListener posts this 500 ms after a press; once it has run, the next MOVE starts a drag.
     */
    inner class LongPressRunnable : Runnable {
        override fun run() {
            longPressed = true
        }
    }

    /**
     * Looks up the platform status bar dimen by name on every read and yields 0 when the resource
     * does not exist.
     */
    private val statusBarHeight: Int
        get() {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Only attributes present in the XML are visited, so a missing attribute leaves its field
        // at the default shown above.
        val attribute = context.obtainStyledAttributes(attrs, R.styleable.NearSlideSelectView)
        for (i in 0 until attribute.indexCount) {
            val attr = attribute.getIndex(i)
            if (attr == R.styleable.NearSlideSelectView_nxDataArray) {
                val itemsId =
                    attribute.getResourceId(R.styleable.NearSlideSelectView_nxDataArray, 0)
                val resources = resources
                items = listOf(*resources.getStringArray(itemsId))
            } else if (attr == R.styleable.NearSlideSelectView_nxSelectedIndex) {
                selectedIndex =
                    attribute.getInt(R.styleable.NearSlideSelectView_nxSelectedIndex, 0)
            }
        }
        attribute.recycle()
        // All three spacing values start from the same item-height dimen; clickHeight is later
        // replaced by the trigger's measured height.
        itemHeight =
            resources.getDimensionPixelSize(R.dimen.NXcolor_slide_selector_item_height)
        clickHeight =
            resources.getDimensionPixelSize(R.dimen.NXcolor_slide_selector_item_height)
        topOffset = resources.getDimensionPixelSize(R.dimen.NXcolor_slide_selector_item_height)
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates the list layout directly into this view so that findCachedView can find
        // list_view just below.
        inflater.inflate(R.layout.nx_secletor_slide_select_list_view, this, true)
        val listView = findCachedView(R.id.list_view) as NearSelectListView
        // Registers this view so that the list reports the row under a lifted finger through
        // onFingerUp.
        listView.setOnFingerUpListener(this)
        // Default adapter built from the attribute items. setAdapter can replace it before
        // attachAdapter runs.
        adapter = SlideSelectorAdapter(
            context,
            R.layout.nx_list_item, items,
            itemHeight, Gravity.CENTER_VERTICAL
        )
    }

    /**
     * Hit-tests raw screen coordinates against the list's on-screen bounds, with edges inclusive.
     * Touches inside go through normal dispatch. Every other touch is consumed, and a lift outside
     * closes the list through onFingerUp(-10), which keeps the current selection.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val listView = findCachedView(R.id.list_view) as NearSelectListView?
        val x = ev.rawX.toInt()
        val y = ev.rawY.toInt()
        var isInListViewTouchArea = false
        listView?.let {
            val locationOnScreen = IntArray(2)
            listView.getLocationOnScreen(locationOnScreen)
            val listViewLeft = locationOnScreen[0]
            val listViewTop = locationOnScreen[1]
            val listViewRight = listViewLeft + listView.measuredWidth
            val listViewBottom = listViewTop + listView.measuredHeight
            isInListViewTouchArea =
                    y in listViewTop..listViewBottom && x in listViewLeft..listViewRight
        }
        if (isInListViewTouchArea) {
            return super.dispatchTouchEvent(ev)
        } else {
            if (ev.action == MotionEvent.ACTION_UP) {
                onFingerUp(-10)
            }
        }
        return true
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // This repeats on every focus change, gained or lost, until an adapter has been attached,
        // so a null adapter at first focus is retried later.
        if (!adapterAttached) {
            attachAdapter()
        }
    }

    /**
     * Only stores the adapter. If the list already has one, the new adapter reaches it only when
     * attachAdapter runs again.
     */
    fun setAdapter(mAdapter: ArrayAdapter<String>) {
        this.adapter = mAdapter
    }

    /**
     * Puts both a ClickListener and a TouchListener on the trigger, each bound to this view.
     */
    fun setClickView(colorClickView: View) {
        this.clickView = colorClickView
        //add click
        clickView?.apply {
            setOnClickListener(ClickListener(this@NearSlideSelectView))
            setOnTouchListener(TouchListener(this@NearSlideSelectView))

        }
    }


    fun setColorSlideView(colorClickView: View) {
        setClickView(colorClickView)
    }


    /**
     * Only stores the index. It changes highlighting on the next showList and is overwritten by
     * the next real finger-up.
     */
    fun setSelectIndex(index: Int) {
        this.selectedIndex = index
    }

    /**
     * Sets this view's top padding so the list sits around the trigger's window y. The list is
     * centred on the trigger when there is room. When it would overflow the screen bottom (trigger
     * below the midline) or the status bar (trigger above it), the list is shifted by whole rows
     * instead. It reads clickView's height and position, so it gives useful results only after
     * layout.
     */
    private fun updatePosition() {
        val clickLocation = IntArray(2)
        val statusBarHeight = statusBarHeight
        val screenHeight = height + statusBarHeight
        clickView?.apply {
            getLocationInWindow(clickLocation)//获取在当前窗口内的相对坐标
            clickHeight = clickView!!.height
        }
        if (adapter is SlideSelectorAdapter) {
            val slideselectAdapter = adapter as SlideSelectorAdapter
            slideselectAdapter.setItemHeight(itemHeight)
        }
        val selfLocation = IntArray(2)
        getLocationInWindow(selfLocation)
        // Threshold for below-midline: with a screen height of 2000 and rows of 100, acth = 1000 −
        // 50 = 950.
        val acth = screenHeight / 2 - itemHeight / 2//中间位置
        val itemCount = if (adapter != null) adapter!!.count else 0
        // Rows above the centre of the list, times row height: 5 items of 100 give (5 / 2) × 100 =
        // 200.
        val marin = (itemCount / 2) * itemHeight
        // Example: trigger y 1900 and height 100 give 1850 > 950, so the list opens in the
        // lower-half branch.
        if (clickLocation[1] - clickHeight / 2 > acth) {
            //在屏幕y轴中线下方弹出下拉框
            val surroundHeight = screenHeight - clickLocation[1]
            if (surroundHeight < marin) {
                //做剪切
                val surroundIndex = surroundHeight / itemHeight
                // With y 1900, only 100 px remain below, so surroundIndex = 1 and padding = 1900 −
                // 100 − (5 − 1 − 1) × 100 = 1500.
                setTopPadding(clickLocation[1] - itemHeight - (itemCount - surroundIndex - 1) * itemHeight)
            } else {
                setTopPadding(clickLocation[1] - (itemCount / 2) * itemHeight)
            }
        } else {
            //在屏幕中线上方弹出下拉框
            val surroundHeight = clickLocation[1] - itemHeight - statusBarHeight
            if (surroundHeight < marin) {
                //做剪切
                val surroundIndex = (clickLocation[1] - itemHeight) / itemHeight
                setTopPadding(clickLocation[1] - surroundIndex * itemHeight)
            } else {
                // Example: y 500 leaves 340 px, which is at least 200, so the padding is 500 − 200
                // = 300.
                setTopPadding(clickLocation[1] - (itemCount / 2) * itemHeight)
            }
        }

    }

    /**
     * Reduces the computed value by topOffset only when it is larger, then adds a fixed 30 px. For
     * example, 1500 becomes 1430 and 80 becomes 110, given a topOffset of 100.
     */
    private fun setTopPadding(topPadding: Int) {
        val space = Space(context)
        space.minimumHeight = topPadding
        var topPadding = topPadding
        if (topPadding > topOffset) {
            topPadding -= topOffset
        }
        topPadding += 30
        setPadding(0, topPadding, 0, 0)
    }

    /**
     * Does nothing while adapter is null. Otherwise it positions the view, sets the adapter on the
     * list, and marks the adapter as attached.
     */
    fun attachAdapter() {
        adapter?.apply {
            updatePosition()
            val listView = findCachedView(R.id.list_view) as NearSelectListView
            listView.adapter = this
            adapterAttached = true
        }
    }

    /**
     * Called by the list with the lifted row, or called here with -10 for a lift outside the list.
     * It disables the list, resets both drag flags, hides the view, writes the chosen text into
     * the trigger's status text and remembers the index, and then fades out.
     */
    override fun onFingerUp(index: Int) {
        val listView = findCachedView(R.id.list_view) as NearSelectListView
        listView.isEnabled = false
        slideActive = false
        longPressed = false
        visibility = View.INVISIBLE
        try {
            // -10 means the finger lifted outside the list, so the trigger text and selectedIndex
            // are left unchanged.
            if (clickView != null && index != -10) {
                val textView =
                    clickView!!.findViewById<TextView>(R.id.color_statusText_select)
                textView?.text = adapter?.getItem(index)
                selectedIndex = index
            }
        } catch (e: Exception) {
            // An index the adapter cannot serve is reported and swallowed; the fade-out still
            // runs.
            ErrorReporter.report(e)
        }

        // A 200 ms fade from opaque to transparent; HideAnimationListener flags the list while it
        // runs.
        val alphaanimation = AlphaAnimation(1.0f, 0.0f)
        alphaanimation.duration = 200
        alphaanimation.interpolator = DecelerateInterpolator()
        alphaanimation.setAnimationListener(HideAnimationListener(this))
        startAnimation(alphaanimation)
    }

    /**
     * Returns the view for an id from the map, looking it up once and storing it. An id with no
     * matching child throws on the !! assertion.
     */
    open fun findCachedView(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val cached = viewCache!![id]
        if (cached != null) {
            return cached
        }
        val view = findViewById<View>(id)!!
        viewCache!![id] = view
        return view
    }


    companion object {



        /**
         * 显示列表
         */
        fun showList(view: NearSlideSelectView) {
            // Positions the view on every call. When a drag is already active, repeated MOVE
            // events only reposition it.
            view.updatePosition()
            if (!view.slideActive) {
                val listView = view.findCachedView(R.id.list_view) as NearSelectListView
                listView.isEnabled = true
                val list = view.findCachedView(R.id.list_view) as NearSelectListView
                val context = view.context
                list.setBackgroundDrawable(DrawableUtils.getDrawable(context, R.color.NXcolor_slide_selector_color_listview_bg))
                view.visibility = View.VISIBLE
                if ((view.findCachedView(R.id.list_view) as NearSelectListView).adapter != null) {
                    val listView = view.findCachedView(R.id.list_view) as NearSelectListView
                    val adapter = listView.adapter
                    val count = adapter!!.count
                    // Resets the text colour of every laid-out row except the selected one.
                    // getChildAt gives only the rows currently on screen, so it returns null, and
                    // nothing happens, for any row beyond those.
                    for (i in 0 until count) {
                        if (i != view.selectedIndex) {
                            val childAt = (view.findCachedView(R.id.list_view) as NearSelectListView).getChildAt(i)
                            if (childAt is FrameLayout) {
                                if (childAt.getChildAt(0) is TextView) {
                                    val childTv = childAt.getChildAt(0) as TextView
                                    childTv.setTextColor(view.resources.getColor(R.color.NXcolor_select_prefernce_default_tv_color))
                                }
                            }
                        }
                    }
                    (view.findCachedView(R.id.list_view) as NearSelectListView).getChildAt(view.selectedIndex)
                        ?.setBackgroundResource(android.R.color.transparent)
                    // Clears the selected row's background and colours its first TextView with the
                    // theme primary colour.
                    val selectedChild: View? = (view.findCachedView(R.id.list_view) as NearSelectListView).getChildAt(view.selectedIndex)
                    if (selectedChild is FrameLayout) {
                        if (selectedChild.getChildAt(0) is TextView) {
                            val selectedTextView: TextView = selectedChild.getChildAt(0) as TextView
                            selectedTextView.setTextColor(ThemeColorUtils.getAttrColor(view.context, R.attr.NXcolorPrimaryColor))
                        }
                    }
                    // A 200 ms fade-in that ShowAnimationListener tracks. Without an adapter, the
                    // view becomes visible with no fade.
                    val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
                    alphaAnimation.duration = 200
                    alphaAnimation.interpolator = AccelerateInterpolator()
                    alphaAnimation.setAnimationListener(ShowAnimationListener(view))
                    view.startAnimation(alphaAnimation)
                }
            }
        }

        internal fun setAnimating(view: NearSlideSelectView, animating: Boolean) {
        }

        /**
         * These accessors let TouchListener read and write this view's private touch state.
         */
        internal fun getTouchDownTime(view: NearSlideSelectView): Long {
            return view.touchDownTime
        }

        internal fun setTouchDownTime(view: NearSlideSelectView, time: Long) {
            view.touchDownTime = time
        }

        internal fun getSlideActive(view: NearSlideSelectView): Boolean {
            return view.slideActive
        }

        internal fun setSlideActive(view: NearSlideSelectView, active: Boolean) {
            view.slideActive = active
        }

        internal fun getHandler(view: NearSlideSelectView): Handler {
            return view.handler
        }

        internal fun getLongPressRunnable(view: NearSlideSelectView): LongPressRunnable {
            return view.longPressRunnable
        }

        internal fun getLongPressed(view: NearSlideSelectView): Boolean {
            return view.longPressed
        }

        internal fun setLongPressed(view: NearSlideSelectView, pressed: Boolean) {
            view.longPressed = pressed
        }
    }
}
