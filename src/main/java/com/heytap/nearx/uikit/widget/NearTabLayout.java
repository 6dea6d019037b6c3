/*
 * Horizontally scrolling tab bar. Each Tab is shown by a TabView inside one SlidingTabStrip child,
 * and this view draws the bottom background band, the selection indicator and any end-side button
 * drawables over the tabs. Selection arrives from tab clicks or from a bound ViewPager, goes
 * through selectTab, and reaches the registered OnTabSelectedListener list. Tab and TabView
 * objects come from pools through createTab and go back through removeAllTabs, so addTab accepts
 * only tabs this layout created. With a ViewPager bound, TabLayoutOnPageChangeListener feeds page
 * offsets into setScrollPositionInternal, which moves the scroll, the indicator and the text
 * colours, while ViewPagerOnTabSelectedListener sends tab selections back to the pager. The
 * strip's onMeasure chooses spacing and whether to use small text, its onLayout sets the indicator
 * bounds that dispatchDraw reads, and many branches differ on AppThemeManager.isTypeTwo().
 */
package com.heytap.nearx.uikit.widget;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pools;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.heytap.nearx.uikit.utils.DisplayUtils;

import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.animation.IntEvaluatorUtils;
import com.heytap.nearx.uikit.animation.TextStyleHelper;
import com.heytap.nearx.uikit.internal.widget.DelegateFactory;
import com.heytap.nearx.uikit.internal.widget.TabItem;
import com.heytap.nearx.uikit.internal.widget.TextDrawer;
import com.heytap.nearx.uikit.utils.RtlUtils;
import com.heytap.nearx.uikit.utils.ThemeColorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * NearTabLayout 是一个用于展示与切换不同视图的水平布局组件， 切换视图的交互形式有两种，一种是通过设置 ViewPager 以供左滑或右滑进行切换，另一种是通过手指点击不同的标签视图来完成切换。
 * 属性{@code nxTabIndicatorColor}可以配置指示器的颜色 <br>
 * 属性{@code nxTabIndicatorDisableColor}可以配置不可用时指示器的颜色 <br>
 * 属性{@code nxTabIndicatorHeight}可以配置指示器的高度 <br>
 * 属性{@code nxTabIndicatorBackgroundHeight}可以配置指示器背景矩形的高度 <br>
 * 属性{@code nxTabIndicatorBackgroundColor}可以配置指示器背景矩形的颜色 <br>
 * 属性{@code nxTabIndicatorBackgroundPaddingLeft}可以配置指示器背景矩形的左边距 <br>
 * 属性{@code nxTabIndicatorBackgroundPaddingRight}可以配置指示器背景矩形的右边距 <br>
 * 属性{@code nxTabIndicatorWidthRatio}可以配置指示器自身宽度占Tab总宽度的比例 <br>
 * 属性{@code nxTabMode}可以配置NxTabLayout的布局模式：所有Tab均匀分布，或所有Tab可滑动，可滑动模式下，Tab子项之间由{@code nxTabMinDivider}属性指定间距。<br>
 * 属性{@code nxTabMinMargin}可以配置NxTabLayout的Tab布局内容着NxTabLayout的间距(最小值，当Tab数量满时，该属性无效) <br>
 * 属性{@code nxTabMinDivider}配置NxTabLayout的tab子项的间距(最小值，当Tab数量满时，该属性无效，当滑动模式时，该属性有效) <br>
 * 属性{@code nxTabTextColor}可以配置文字未选中时候的颜色 <br>
 * 属性{@code nxTabSelectedTextColor}可以配置文字选中时候的颜色 <br>
 * 属性{@code nxTabTextSize}配置文字字号大小 <br>
 * 属性{@code nxTabTextAppearance}配置文字的appearance <br>
 * 属性{@code nxTabPadding}可以配置TabLayout内容边距 <br>
 * 属性{@code nxTabPaddingStart}可以配置TabLayout内容左边距 <br>
 * 属性{@code nxTabPaddingEnd}可以配置TabLayout内容右边距 <br>
 * 属性{@code nxTabPaddingTop}可以配置TabLayout内容上边距 <br>
 * 属性{@code nxTabPaddingBottom}可以配置TabLayout内容底边距 <br>
 * 属性{@code nxTabMinWidth}可以配置NxTabLayout的Tab子项最小宽度 <br>
 * 属性{@code nxTabMaxWidth}可以配置NxTabLayout的Tab子项最大宽度 <br>
 * 属性{@code nxTabTextIsAnimator}指定文字颜色过渡动画是否开启 <br>
 * 属性{@code nxTabBackground}指定背景 <br>
 */
public class NearTabLayout extends HorizontalScrollView {

    /**
     * 设置监听器用于选择标签的回调
     * <p>
     * 建议通过{@link #addOnTabSelectedListener(OnTabSelectedListener)} 进行添加
     */
    @Nullable
    private OnTabSelectedListener onTabSelectedListener;
    /**
     * Pager bound by setupWithViewPagerInternal, or null when none is bound; onAttachedToWindow
     * adopts a ViewPager parent only while this is still null.
     */
    ViewPager viewPager;
    /**
     * Colour that tabTextColors gives for the enabled+selected state, falling back to the theme's
     * nxTintControlNormal colour; it is one end of the text cross-fade in
     * setScrollPositionInternal and of the indicator animation.
     */
    int selectedTextColor;
    /**
     * Default colour of tabTextColors, the other end of the text cross-fade; it is refreshed
     * whenever the colour state list is replaced.
     */
    int normalTextColor;
    // Pool we use as a simple RecyclerBin
    private static final Pools.Pool<Tab> TAB_POOL = new Pools.SynchronizedPool<>(16);
    /**
     * Tabs in display order. configureTab renumbers them after every insert so each tab's position
     * equals its index here, and the strip child at the same index is that tab's TabView.
     */
    private final ArrayList<Tab> tabs = new ArrayList<>();
    /**
     * Button icons drawn near the end edge by dispatchDraw; an entry with a click listener takes
     * touches that land inside its drawable bounds. The list size also sets the extra end padding
     * when setTabMode leaves fixed mode under isTypeTwo.
     */
    private ArrayList<TabDrawableInfo> tabDrawables = new ArrayList<>();
    /**
     * Listeners called by the dispatch methods from last added to first; addOnTabSelectedListener
     * ignores a listener that is already present.
     */
    private final ArrayList<OnTabSelectedListener> tabSelectedListeners = new ArrayList<>();
    /**
     * The only real child of this scroll view. It is created and added in the constructor through
     * super.addView, because the addView overrides here accept only TabItem children.
     */
    private final SlidingTabStrip tabStrip;
    /**
     * 当前选中的标签
     */
    private Tab selectedTab;
    /**
     * Padding for each tab's TextView. The constructor reads nxTabPadding and the per-side
     * attributes, then clamps all four values to at least 0.
     */
    int tabPaddingStart;
    int tabPaddingTop;
    int tabPaddingEnd;
    int tabPaddingBottom;
    /**
     * Style resource whose textSize and textColor seed tabTextSize and tabTextColors in the
     * constructor before explicit attributes override them.
     */
    int tabTextAppearance;
    /**
     * Text size in pixels used by updateTab and by strip measuring; fixed-mode measuring sets it
     * to smallTextSize when tabs do not fit.
     */
    float tabTextSize;
    /**
     * Full text size that fixed-mode measuring tries first before it falls back to smallTextSize;
     * setTabTextSizeInternal decides when it moves.
     */
    private float baseTextSize;
    /**
     * When built by createTextColorStateList it holds three entries: selected+enabled, neither
     * selected nor enabled, and a default for every other state.
     */
    ColorStateList tabTextColors;
    /**
     * Reduced text size from resources, used when fixed-mode tabs overflow at the base size.
     */
    float smallTextSize;
    /**
     * Created on first use by ensureScrollAnimator; it animates scrollX toward the centred offset
     * of a newly selected tab.
     */
    private ValueAnimator scrollAnimator;
    /**
     * 1 is fixed (tabs share the view width) and 0 is scrollable; the constructor defaults to 1.
     */
    int tabMode;
    /**
     * Read from attributes and returned by getTabGravity; setTabGravity leaves it unchanged.
     */
    int tabGravity;
    /**
     * -1 means no minimum, for which getTabMinWidth returns 0. Fixed mode under isTypeTwo
     * overwrites both this and tabMaxWidth with the width divided by the tab count.
     */
    private int tabMinWidth;
    private int tabMaxWidth;
    /**
     * 0 means TabViews get no background drawable.
     */
    final int tabBackgroundResId;
    /**
     * Minimum gap between neighbouring tabs; strip measuring splits it in half on each inner side
     * of a tab.
     */
    private int tabMinDivider;
    /**
     * Start and end padding of this view, and the threshold distributeTabsEvenly compares each
     * spare gap against.
     */
    private int tabMinMargin;
    /**
     * Height cap that onMeasure applies to the strip while small-text mode is on.
     */
    private int defaultResizeHeight;
    /**
     * Height given to each tab's TextView when fixed-mode measuring switches to small text.
     */
    private int longTextViewHeight;
    /**
     * Adapter the tabs are currently built from; setPagerAdapterInternal unregisters pagerObserver
     * from it before switching.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Created once and reused across adapters; it is registered only when auto-refresh is
     * requested, and rebuilds tabs on data changes.
     */
    private DataSetObserver pagerObserver;
    /**
     * Created once and reused across pager bindings; reset clears the scroll states left from an
     * earlier pager.
     */
    private TabLayoutOnPageChangeListener pageChangeListener;
    private AdapterChangeListener adapterChangeListener;
    /**
     * True only when the pager was adopted from a ViewPager parent in onAttachedToWindow;
     * onDetachedFromWindow then undoes that binding.
     */
    private boolean pagerLinked;
    /**
     * Tab listener that drives the bound pager; setupWithViewPagerInternal removes and recreates
     * it, so at most one is registered at a time.
     */
    private OnTabSelectedListener pagerTabListener;
    /**
     * Attribute values kept so setTabMode can restore the min and max tab widths when leaving
     * fixed mode under isTypeTwo.
     */
    private int initialMinWidth;
    private int initialMaxWidth;
    /**
     * Attribute value kept here as well as in the strip, because fixed-mode measuring resets the
     * strip's copy from this field and may override that copy with 1.0.
     */
    private float indicatorWidthRatio;
    /**
     * Attribute values kept before fixed mode under isTypeTwo sets divider and margin to 0, so
     * setTabMode can restore them.
     */
    private int initialMinDivider;
    private int initialMinMargin;
    /**
     * Extra width added on each side of the tab text to form the indicator, and the distance the
     * indicator may reach past the visible padding edges in dispatchDraw.
     */
    private int indicatorPadding;
    /**
     * Per-instance pool of up to 12 TabViews, filled by removeAllTabs and drained by createTab; a
     * reused view keeps the icon and text children it already inflated.
     */
    private final Pools.Pool<TabView> tabViewPool = new Pools.SimplePool<>(12);
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Tab treated as fully selected while dragging; it is re-based when the offset jumps by more
     * than 0.5 or returns to 0.
     */
    private int lastSelectedPosition = 0;
    /**
     * Offset of the previous scroll callback, compared against the new one to detect a page
     * boundary crossing.
     */
    private float lastPositionOffset = 0f;
    /**
     * When false, or under isTypeTwo, text colour changes by selected state only, with no
     * cross-fade during drags.
     */
    boolean textAnimationEnabled = true;
    private Paint textPaint = new Paint();
    /**
     * Theme disabled colour that createTextColorStateList uses for tabs that are neither selected
     * nor enabled.
     */
    private int disabledTextColor;
    /**
     * -1 means button drawables use their default end margin; the value is also ignored under
     * isTypeTwo.
     */
    private int tabButtonMarginEnd;
    /**
     * Measures and draws tab badges; created by DelegateFactory and set up from the NearHintRedDot
     * attributes in the constructor.
     */
    private TextDrawer hintRedDot;
    /**
     * Subtracted from each badge's horizontal offset in onDraw and added to the badge room
     * reserved at a tab's end while measuring.
     */
    private int dotHorizontalOffset;
    /**
     * setEnabled switches the strip's indicator paint between this colour and
     * disabledIndicatorColor; setSelectedTabIndicatorColor also updates it.
     */
    private int selectedIndicatorColor;
    private int disabledIndicatorColor;
    /**
     * Set by the strip's onLayout and cleared by removeAllTabs and configuration changes. While
     * true, fixed-mode measuring keeps the chosen text size instead of deciding small text again.
     */
    private boolean indicatorLaidOut;
    /**
     * Reused rectangle for badge bounds, filled and passed to hintRedDot once per badge in the
     * strip's onDraw.
     */
    private RectF indicatorRect;
    /**
     * Resource offset used as the badge's horizontal shift for every badge style except 1.
     */
    private int dotOffset;

    /**
     * Top margin given to each default tab TextView when isTypeTwo is false.
     */
    int tabMarginTop;

    /**
     * Chains to the three-argument constructor with no attributes and default style 0.
     */
    public NearTabLayout(Context context) {
        this(context, null, 0);
    }

    @SuppressLint("RestrictedApi")
    public NearTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Near tab layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    @SuppressLint("RestrictedApi")
    public NearTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);

        // The strip is created before any attribute is read because the indicator setters below
        // write straight into it.
        tabStrip = new SlidingTabStrip(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // START|CENTER_VERTICAL keeps the strip at the start edge and centred vertically when it
        // is narrower or shorter than this view.
        lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // super.addView goes around this class's addView overrides, which would reject a
        // non-TabItem child.
        super.addView(tabStrip, 0, lp);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.NearTabLayout, defStyle, 0);
        // isTypeTwo selects a 2 dp indicator with a resource colour; otherwise the default is 1.3
        // dp in the theme primary colour. An explicit nxTabIndicatorHeight or nxTabIndicatorColor
        // wins in both cases.
        if (AppThemeManager.isTypeTwo()) {
            final float defaultIndicatorHeight = DisplayUtils.applyDimension(
                    this, TypedValue.COMPLEX_UNIT_DIP, 2.0f);
            tabStrip.setIndicatorHeight(a.getDimension(
                    R.styleable.NearTabLayout_nxTabIndicatorHeight, defaultIndicatorHeight));
            selectedIndicatorColor = a.getColor(
                    R.styleable.NearTabLayout_nxTabIndicatorColor, getResources()
                            .getColor(R.color.nx_tab_text_indicator_color));
        } else {
            final float defaultIndicatorHeight = DisplayUtils.applyDimension(
                    this, TypedValue.COMPLEX_UNIT_DIP, 1.3f);
            tabStrip.setIndicatorHeight(a.getDimension(
                    R.styleable.NearTabLayout_nxTabIndicatorHeight, defaultIndicatorHeight));
            selectedIndicatorColor = a
                    .getColor(R.styleable.NearTabLayout_nxTabIndicatorColor,
                            ThemeColorUtils.getAttrColor(context,
                                    R.attr.NXcolorPrimaryColor, 0));
        }

        //用不激活颜色
        disabledIndicatorColor = a.getColor(
                R.styleable.NearTabLayout_nxTabIndicatorDisableColor,
                getResources().getColor(R.color.nx_tab_indicator_disable_color));
        // The enabled colour is applied first; setEnabled(false) later swaps in
        // disabledIndicatorColor and setEnabled(true) restores this one.
        tabStrip.setIndicatorColor(selectedIndicatorColor);

        // The band defaults to height 0 and colour 0, so a visible band needs both its height and
        // colour attributes.
        setIndicatorBackgroundHeight(a.getDimensionPixelSize(R.styleable.
                NearTabLayout_nxTabIndicatorBackgroundHeight, 0));
        setIndicatorBackgroundColor(a.getColor(R.styleable.NearTabLayout_nxTabIndicatorBackgroundColor, 0));

        setIndicatorBackgroundPaddingLeft(a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabIndicatorBackgroundPaddingLeft, 0));
        setIndicatorBackgroundPaddingRight(a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabIndicatorBackgroundPaddingRight, 0));
        // Ratio defaults to 0 and is stored both here and in the strip.
        setIndicatorWidthRatio(a.getFloat(R.styleable.NearTabLayout_nxTabIndicatorWidthRatio, 0));

        defaultResizeHeight = getResources().getDimensionPixelOffset(R.dimen.nx_tab_layout_default_resize_height);
        longTextViewHeight = getResources().getDimensionPixelOffset(R.dimen.nx_tab_layout_long_text_view_height);
        // Gap between tabs defaults to 16 dp, converted to whole pixels.
        tabMinDivider = a.getDimensionPixelOffset(R.styleable.NearTabLayout_nxTabMinDivider, (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 16));
        // Outer margin defaults to 18 dp under isTypeTwo and 24 dp otherwise.
        if (AppThemeManager.isTypeTwo()) {
            tabMinMargin = a.getDimensionPixelOffset(R.styleable.NearTabLayout_nxTabMinMargin, (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 18));
        } else {
            tabMinMargin = a.getDimensionPixelOffset(R.styleable.NearTabLayout_nxTabMinMargin, (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 24));
        }
        // Saved before fixed mode under isTypeTwo zeroes both values further down, so setTabMode
        // can restore them.
        initialMinDivider = tabMinDivider;
        initialMinMargin = tabMinMargin;
        indicatorPadding = getResources().getDimensionPixelOffset(R.dimen.nx_tab_layout_indicator_padding);
        // This view's start and end padding equal the outer margin; the tabs scroll inside it.
        ViewCompat.setPaddingRelative(this, tabMinMargin, 0, tabMinMargin, 0);

        // -1 marks the shared padding as not given, so each per-side attribute can fall back to it
        // and the clamps below turn any remaining -1 into 0. For example, only nxTabPaddingStart
        // of 8 px gives start 8 and the other three sides 0.
        int tabPadding = a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabPadding, -1);
        this.tabPaddingBottom = tabPadding;
        this.tabPaddingEnd = tabPadding;
        this.tabPaddingTop = tabPadding;
        this.tabPaddingStart = tabPadding;
        tabPaddingStart = a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabPaddingStart, tabPaddingStart);
        tabPaddingTop = a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabPaddingTop, tabPaddingTop);
        tabPaddingEnd = a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabPaddingEnd, tabPaddingEnd);
        tabPaddingBottom = a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabPaddingBottom, tabPaddingBottom);

        // Badge offset and text top margin both default to 0.
        dotHorizontalOffset = a.getDimensionPixelSize(R.styleable.NearTabLayout_nxDotHorizontalOffset, 0);
        tabMarginTop = a.getDimensionPixelSize(R.styleable.NearTabLayout_nxTabMarginTop, 0);

        tabPaddingStart = Math.max(0, tabPaddingStart);
        tabPaddingTop = Math.max(0, tabPaddingTop);
        tabPaddingEnd = Math.max(0, tabPaddingEnd);
        tabPaddingBottom = Math.max(0, tabPaddingBottom);

        // When no appearance attribute is given, the library's tab text appearance style is used.
        tabTextAppearance = a.getResourceId(
                R.styleable.NearTabLayout_nxTabTextAppearance,
                R.style.NXTextAppearance_Design_ColorTab);
        // Reads only size and colour from the appearance; recycling in finally releases the array
        // even if a read throws.
        TypedArray ta = context.obtainStyledAttributes(tabTextAppearance,
                R.styleable.TextAppearance);
        try {
            tabTextSize = ta.getDimensionPixelSize(
                    R.styleable.TextAppearance_android_textSize, 0);
            baseTextSize = tabTextSize;
            tabTextColors = ta.getColorStateList(R.styleable.TextAppearance_android_textColor);
        } finally {
            ta.recycle();
        }

        if (a.hasValue(R.styleable.NearTabLayout_nxTabTextColor)) {
            // If we have an explicit text color set, use it instead
            tabTextColors = a.getColorStateList(R.styleable.NearTabLayout_nxTabTextColor);
        }
        //获取禁用状态文字颜色
        disabledTextColor = ThemeColorUtils.getAttrColor(getContext(), R.attr.NXcolorTintControlDisabled, 0);
        // The explicit selected colour is merged with the current default colour and the theme
        // disabled colour. getDefaultColor is called on tabTextColors here, so the appearance or
        // nxTabTextColor must have supplied a colour list.
        if (a.hasValue(R.styleable.NearTabLayout_nxTabSelectedTextColor)) {
            // We have an explicit selected text color set, so we need to
            // merge it with the current colors.
            final int selected = a.getColor(
                    R.styleable.NearTabLayout_nxTabSelectedTextColor, 0);
            tabTextColors = createTextColorStateList(tabTextColors.getDefaultColor(), disabledTextColor, selected);
        }
        // An explicit size replaces both the working and the base size.
        if (a.hasValue(R.styleable.NearTabLayout_nxTabTextSize)) {
            tabTextSize = a.getDimension(
                    R.styleable.NearTabLayout_nxTabTextSize, 0);
            baseTextSize = tabTextSize;
        }

        // -1 for either bound means it was not set.
        tabMinWidth = a.getDimensionPixelSize(
                R.styleable.NearTabLayout_nxTabMinWidth, -1);
        tabMaxWidth = a.getDimensionPixelSize(
                R.styleable.NearTabLayout_nxTabMaxWidth, -1);
        initialMinWidth = tabMinWidth;
        initialMaxWidth = tabMaxWidth;
        tabBackgroundResId = a.getResourceId(R.styleable.NearTabLayout_nxTabBackground, 0);
        // Mode defaults to 1 (fixed) and gravity to 0.
        tabMode = a.getInt(R.styleable.NearTabLayout_nxTabMode, 1);
        tabGravity = a.getInt(R.styleable.NearTabLayout_nxTabGravity, 0);
        // Under isTypeTwo, colours and size are read again with resource defaults (13 sp text),
        // overriding the appearance values above, and setNormalAndSelectedTextColors rebuilds the
        // colour state list.
        if (AppThemeManager.isTypeTwo()) {
            int normalTextColor = a.getColor(R.styleable.NearTabLayout_nxTabTextColor, getResources()
                    .getColor(R.color.nx_tab_text_hint_color));
            int selectedTextColor = a.getColor(R.styleable.NearTabLayout_nxTabSelectedTextColor, getResources()
                    .getColor(R.color.nx_tab_text_selected_color));
            tabTextSize = a.getDimension(R.styleable.NearTabLayout_nxTabTextSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
            setNormalAndSelectedTextColors(normalTextColor, selectedTextColor);
            baseTextSize = tabTextSize;
            // fixed mode
            if (tabMode == 1) {
                // Fixed mode under isTypeTwo has no divider and no outer margin; the initial
                // copies saved above keep the attribute values.
                tabMinDivider = 0;
                tabMinMargin = 0;
                ViewCompat.setPaddingRelative(this, tabMinMargin, 0, tabMinMargin, 0);
            }
        }
        // Attribute defaults to true, so cross-fading is on unless a style turns it off.
        textAnimationEnabled = a.getBoolean(R.styleable.NearTabLayout_nxTabTextIsAnimator, true);

        // -1 when absent, which dispatchDraw treats as "use the default margin".
        tabButtonMarginEnd = a.getDimensionPixelOffset(R.styleable.NearTabLayout_nxTabButtonMarginEnd, -1);

        a.recycle();
        // Small size used by fixed-mode measuring when tabs overflow.
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.nx_tab_layout_small_text_size);
        // Start in full-size text; the strip's first fixed-mode measure decides whether small text
        // is needed.
        tabStrip.useSmallText = false;
        updateTabPadding(true);

        // Fallback for the selected colour when the colour list has no entry matching
        // enabled+selected.
        int normalTextColor = ThemeColorUtils.getAttrColor(getContext(), R.attr.nxTintControlNormal, 0);
        selectedTextColor = tabTextColors.getColorForState(
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, normalTextColor);
        this.normalTextColor = tabTextColors.getDefaultColor();

        // The badge drawer is set up from this view's own attributes with the small red-dot style
        // as default.
        hintRedDot = DelegateFactory.createNearHintRedDotDelegate();
        hintRedDot.initFromAttributes(context, attrs, R.styleable.NearHintRedDot, 0, R.style.NX_Widget_ColorHintRedDot_Small);
        indicatorRect = new RectF();
        // Resource offset for badges whose style is not 1.
        dotOffset = context.getResources().getDimensionPixelSize(R.dimen.nx_dot_horizontal_offset);
    }

    @SuppressWarnings("ConstantConditions")
    private int getDefaultHeight() {
        boolean hasIconAndText = false;

        int i = 0;
        for (int count = tabs.size(); i < count; i++) {
            Tab tab = tabs.get(i);
            if (tab != null && tab.getIcon() != null
                    && !TextUtils.isEmpty(tab.getText())) {
                hasIconAndText = true;
                break;
            }
        }
        return hasIconAndText ? 72 : 48;
    }

    /**
     * Indicator position as a fractional tab index, e.g. selected position 2 with offset 0.25
     * gives 2.25.
     */
    private float getScrollPosition() {
        return tabStrip.selectedPosition + tabStrip.positionOffset;
    }

    /**
     * Every addView variant turns the child into a tab, so only TabItem views are accepted, from
     * XML or code; index and layout params are ignored and the tab goes to the end.
     */
    @Override
    public void addView(View child) {
        addTabFromView(child);
    }

    @Override
    public void addView(View child, int index) {
        addTabFromView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addTabFromView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        addTabFromView(child);
    }

    /**
     * XML layout attributes of children are ignored and default params are returned.
     */
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return generateDefaultLayoutParams();
    }

    /**
     * Runs after the children draw, so the band, indicator and button drawables sit on top of the
     * tab views. Coordinates are content coordinates, so items meant to stay fixed on screen add
     * getScrollX, while the indicator uses strip positions and moves with the tabs.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabStrip != null) {


            //背景dispatchDraw
            if (tabStrip != null && tabStrip.backgroundPaint != null) {
                // The band spans the visible width minus its left and right padding and ends at
                // the bottom edge.
                final float startDrawHeight = getHeight() - tabStrip.backgroundHeight;
                canvas.drawRect(getScrollX() + tabStrip.backgroundPaddingLeft, startDrawHeight
                        , getScrollX() + getWidth() - tabStrip.backgroundPaddingRight,
                        getHeight(), tabStrip.backgroundPaint);
            }


            //指示器dispatchDraw
            if (tabStrip != null && tabStrip.indicatorPaint != null && tabStrip.indicatorRight > tabStrip.indicatorLeft) {
                // Strip-relative bounds are shifted by the left padding to get this view's content
                // coordinates.
                int indicatorLeft = getPaddingLeft() + tabStrip.indicatorLeft;
                int indicatorRight = getPaddingLeft() + tabStrip.indicatorRight;
                // Drawn only when part of it falls within the visible range widened by
                // indicatorPadding on each side.
                boolean isInVP = indicatorRight > getScrollX() + getPaddingLeft() - indicatorPadding
                        && indicatorLeft < getScrollX() + getWidth() - getPaddingRight() + indicatorPadding;
                if (isInVP) {
                    // Clamped to that widened range, e.g. scrollX 100, paddingLeft 24 and
                    // indicatorPadding 4 give a limit of 120, so a left of 90 becomes 120.
                    indicatorLeft = (indicatorLeft < getScrollX() + getPaddingLeft() - indicatorPadding)
                            ? getScrollX() + getPaddingLeft() - indicatorPadding : indicatorLeft;
                    indicatorRight = (indicatorRight > getScrollX() + getWidth() - getPaddingRight() + indicatorPadding)
                            ? getScrollX() + getWidth() - getPaddingRight() + indicatorPadding : indicatorRight;
                    // In small-text mode the indicator sits 4 dp above the bottom edge, otherwise
                    // flush with it; its height is indicatorHeight in both cases.
                    if (tabStrip.useSmallText) {
                        final float startDrawHeightSmall = getHeight()
                                - DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 4);
                        canvas.drawRect(indicatorLeft, startDrawHeightSmall - tabStrip.indicatorHeight, indicatorRight,
                                startDrawHeightSmall, tabStrip.indicatorPaint);
                        canvas.drawText(" ", 0, 0, textPaint);

                    } else {
                        canvas.drawRect(indicatorLeft, getHeight() - tabStrip.indicatorHeight, indicatorRight,
                                getHeight(), tabStrip.indicatorPaint);
                        canvas.drawText(" ", 0, 0, textPaint);
                    }
                }
            }
        }
        // Each button drawable is 24 dp wide and 24 dp tall, centred vertically.
        int dotWidth = (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 24);


        // A single drawable sits marginEndValue (default 24 dp) in from the end edge, measured
        // from the left edge in RTL. Bounds are set on every draw and reused by the touch handlers
        // for hit-testing.
        if (tabDrawables.size() == 1) {
            Drawable drawable = tabDrawables.get(0).drawable;
            int marginEndValue = (tabButtonMarginEnd != -1 && (!AppThemeManager.isTypeTwo()))
                    ? tabButtonMarginEnd : (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 24);
            if (RtlUtils.isRtl(this)) {
                drawable.setBounds(getScrollX() + marginEndValue, getHeight() / 2
                                - (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 12),
                        getScrollX() + marginEndValue + dotWidth, getHeight() / 2 + (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 12));
            } else {
                drawable.setBounds(getWidth() - (marginEndValue + dotWidth) + getScrollX(), getHeight() / 2
                                - (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 12),
                        getWidth() - marginEndValue + getScrollX(), getHeight()
                                / 2 + (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 12));
            }
            drawable.draw(canvas);
        } else if (tabDrawables.size() >= 2) {
            for (int i = 0; i < tabDrawables.size(); i++) {
                int marginEndValue = (tabButtonMarginEnd != -1 && (!AppThemeManager
                        .isTypeTwo())) ? tabButtonMarginEnd : (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 20);
                int left, right;
                if (RtlUtils.isRtl(this)) {
                    left = (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 42) * i + marginEndValue
                            + getScrollX();
                } else {
                    left = getWidth() - ((int) DisplayUtils
                            .applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 42)
                            * i + (marginEndValue + dotWidth)) + getScrollX();
                }
                right = (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 24) + left;

                Drawable proDrawable = tabDrawables.get(i).drawable;
                proDrawable.setBounds(left, getHeight() / 2
                                - (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 12), right,
                        getHeight() / 2 + (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 12));
                proDrawable.draw(canvas);
            }
        }
    }

    /**
     * Binds to a ViewPager parent only when no pager was set explicitly; implicitSetup=true sets
     * pagerLinked so the binding is removed again on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager == null) {
            final ViewParent vp = getParent();
            if (vp instanceof ViewPager) {
                // If we have a ViewPager parent and we've been added as part of
                // its decor, let's
                // assume that is our ViewPager.
                final ViewPager viewPager = (ViewPager) vp;
                setupWithViewPagerInternal(viewPager, true, true);
            }
        }
    }

    /**
     * Clearing the flag makes the next fixed-mode measure decide the text size and spacing again
     * for the new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        indicatorLaidOut = false;
    }

    /**
     * Only an implicit binding is undone; a pager set through setupWithViewPager stays bound
     * across detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pagerLinked) {
            // If we've been added to a ViewPager, remove ourselves from it
            setupWithViewPager(null);
            pagerLinked = false;
        }
    }

    /**
     * Claims the gesture at ACTION_DOWN when it lands on a clickable button drawable, so the tabs
     * and scrolling under it do not get the press. scrollX is added to x because drawable bounds
     * are in content coordinates.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < tabDrawables.size(); i++) {
                if (tabDrawables.get(i).clickListener != null && tabDrawables
                        .get(i).drawable.getBounds()
                        .contains((int) ev.getX() + getScrollX(), (int) ev.getY())) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Height: AT_MOST is capped at the default height plus vertical padding and made exact,
     * UNSPECIFIED takes that height, EXACTLY is kept. E.g. at density 2 with text-only tabs and no
     * padding, AT_MOST 200 becomes exactly 96.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int nextHeight = dpToPx(getDefaultHeight()) + getPaddingTop()
                + getPaddingBottom();

        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.min(nextHeight,
                                MeasureSpec.getSize(heightMeasureSpec)),
                        MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(nextHeight,
                        MeasureSpec.EXACTLY);
                break;
        }

        // Only an EXACTLY width is supported; any other width mode measures this view as 0×0 and
        // skips measuring the strip.
        final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Fixed mode gives the strip exactly this width. Scrollable mode lets it take its natural
        // width under a large AT_MOST bound, and the strip's own measure then sets it to the sum
        // of the tab widths.
        switch (tabMode) {
            case 1:
                // fixed mode
                final int childWidthMeasureSpec;
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        specWidth,
                        MeasureSpec.EXACTLY);
                getChildAt(0).measure(childWidthMeasureSpec,
                        heightMeasureSpec);
                break;
            case 0:
                // scrollable mode
                getChildAt(0).measure(MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST),
                        heightMeasureSpec);
                break;
        }

        // Height is 46 dp under isTypeTwo, otherwise the strip's measured height. In small-text
        // mode it is the spec height capped at defaultResizeHeight, and the strip is measured
        // again at that capped height.
        if (tabStrip == null || !tabStrip.useSmallText) {
            if (AppThemeManager.isTypeTwo()) {
                setMeasuredDimension(specWidth, (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 46));
            } else {
                setMeasuredDimension(specWidth, getChildAt(0).getMeasuredHeight());
            }
        } else {
            View callView = getChildAt(0);
            int childSpec = MeasureSpec.getSize(heightMeasureSpec);
            if (childSpec > defaultResizeHeight) {
                int resize = defaultResizeHeight;
                callView.measure(MeasureSpec.makeMeasureSpec(specWidth,
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(resize,
                        MeasureSpec.EXACTLY));
                childSpec = resize;
            }
            setMeasuredDimension(specWidth, childSpec);
        }
        // Runs after the strip has been measured, so the equal per-tab width computed from this
        // measured width takes effect on the next measure pass.
        if (AppThemeManager.isTypeTwo() && tabMode == 1) {
            updateFixedTabWidths();
        }
    }

    /**
     * Fires the listener of the first drawable whose bounds hold the ACTION_UP point and consumes
     * the event; every other event goes to normal scroll handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < tabDrawables.size(); i++) {
                if (tabDrawables.get(i).clickListener != null && tabDrawables
                        .get(i).drawable.getBounds()
                        .contains((int) ev.getX() + getScrollX(), (int) ev.getY())) {
                    tabDrawables.get(i).clickListener.onClick(this);
                    return true;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Also switches the indicator colour and enables or disables every TabView, which passes the
     * state to its text, icon and custom view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        int color = enabled ? selectedIndicatorColor : disabledIndicatorColor;
        tabStrip.setIndicatorColor(color);

        for (int i = 0; i < getTabCount(); i++) {
            setTabEnabled(i, enabled);
        }
    }

    /**
     * 设置指示器的动画时间
     */
    public void setIndicatorAnimTime(int time) {
        // The default -1 lets animateIndicatorToPosition use computeScrollDuration; any other
        // value overrides it for text tabs.
        if (tabStrip != null) {
            tabStrip.animationDuration = time;
        }
    }

    /**
     * 指示器背景颜色
     */
    public void setIndicatorBackgroundColor(@ColorInt int color) {
        if (tabStrip == null) {
            return;
        }
        // Stored on the paint only; the colour shows on the next draw of this view.
        tabStrip.backgroundPaint.setColor(color);
    }

    /**
     * 指示器背景高度
     */
    public void setIndicatorBackgroundHeight(int height) {
        if (tabStrip == null) {
            return;
        }
        tabStrip.backgroundHeight = height;
    }

    /**
     * 指示器背景左margin
     */
    public void setIndicatorBackgroundPaddingLeft(int paddingLeft) {
        if (tabStrip == null) {
            return;
        }
        tabStrip.backgroundPaddingLeft = paddingLeft;
    }

    /**
     * 指示器背景右margin
     */
    public void setIndicatorBackgroundPaddingRight(int paddingRight) {
        if (tabStrip == null) {
            return;
        }
        tabStrip.backgroundPaddingRight = paddingRight;
    }

    /**
     * 设置指示器宽占Tab(标签)的百分比
     */
    public void setIndicatorWidthRatio(float indicatorWidthRatio) {
        if (tabStrip == null) {
            return;
        }
        // Stored in both places: the strip's copy is reset from this field on each full fixed-mode
        // measure and may be set to 1.0 in small-text mode.
        this.indicatorWidthRatio = indicatorWidthRatio;
        tabStrip.indicatorWidthRatio = indicatorWidthRatio;
    }

    /**
     * 返回指示器背景高度
     */
    public int getIndicatorBackgroundHeight() {
        // -1 is returned only when the strip is absent.
        if (tabStrip == null) {
            return -1;
        }
        return tabStrip.backgroundHeight;
    }

    /**
     * 返回指示器背景左margin
     */
    public int getIndicatorBackgroundPaddingLeft() {
        if (tabStrip == null) {
            return -1;
        }
        return tabStrip.backgroundPaddingLeft;
    }

    /**
     * 返回指示器右margin
     */
    public int getIndicatorBackgroundPaddingRight() {
        if (tabStrip == null) {
            return -1;
        }
        return tabStrip.backgroundPaddingRight;
    }

    /**
     * 返回指示器宽占Tab(标签 )的百分比
     */
    public float getIndicatorWidthRatio() {
        if (tabStrip == null) {
            return -1;
        }
        return tabStrip.indicatorWidthRatio;
    }

    /**
     * 设置TabLayout的监听，建议通过{@link #addOnTabSelectedListener(OnTabSelectedListener)}
     * 替换
     */
    @Deprecated
    public void setOnTabSelectedListener(
            @Nullable OnTabSelectedListener listener) {
        // Replaces only the listener set earlier through this method; listeners added with
        // addOnTabSelectedListener stay registered.
        if (onTabSelectedListener != null) {
            removeOnTabSelectedListener(onTabSelectedListener);
        }
        onTabSelectedListener = listener;
        if (listener != null) {
            addOnTabSelectedListener(listener);
        }
    }

    /**
     * Creates the shared scroll animator if needed; the listener stays attached for all later tab
     * scroll animations.
     */
    void setScrollAnimatorListener(Animator.AnimatorListener listener) {
        ensureScrollAnimator();
        scrollAnimator.addListener(listener);
    }

    /**
     * Sets the color of the indicator used in NearTabLayout
     */
    public void setSelectedTabIndicatorColor(@ColorInt int color) {
        // Also stored as the enabled colour, so a later setEnabled(true) restores this colour and
        // not the attribute one.
        tabStrip.setIndicatorColor(color);
        selectedIndicatorColor = color;
    }

    /**
     * Sets the height of the indicator used in NearTabLayout in pixels.
     */
    public void setSelectedTabIndicatorHeight(int height) {
        // Only a changed height causes a redraw, as checked in the strip.
        tabStrip.setIndicatorHeight((float) height);
    }

    /**
     * 设置tapLayout的模型 Set the scrolling behavior for tabs within this NearTabLayout.
     * <p>
     * This can be 0 (scrollable) or 1 (fixed).
     * </p>
     */
    public void setTabMode(int mode) {
        // Under isTypeTwo, switching to fixed equalises widths and removes divider and margins.
        // Switching back restores the initial values and adds end padding for button drawables: 48
        // dp for one, 44 dp plus 42 dp per extra one, e.g. three give 44 + 2×42 = 128 dp.
        if (mode != tabMode) {
            tabMode = mode;

            if (AppThemeManager.isTypeTwo()) {
                if (tabMode == 1) {
                    updateFixedTabWidths();
                    tabMinDivider = 0;
                    tabMinMargin = 0;
                    ViewCompat.setPaddingRelative(this, tabMinMargin, 0, tabMinMargin, 0);
                } else {
                    tabMinWidth = initialMinWidth;
                    tabMaxWidth = initialMaxWidth;
                    tabMinDivider = initialMinDivider;
                    tabMinMargin = initialMinMargin;
                    if (tabDrawables.size() == 0) {
                        ViewCompat.setPaddingRelative(this, tabMinMargin, 0, tabMinMargin, 0);
                    } else if (tabDrawables.size() == 1) {
                        this.setPaddingRelative(tabMinMargin, getPaddingTop(),
                                tabMinMargin + (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 48), getPaddingBottom());
                    } else {
                        this.setPaddingRelative(tabMinMargin, getPaddingTop(),
                                tabMinMargin + (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 44)
                                        + ((tabDrawables.size() - 1) * (int) DisplayUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 42)), getPaddingBottom());
                    }
                    // Scroll and indicator are synced to the selected tab at offset 0 without
                    // touching text state.
                    setScrollPosition(tabStrip.selectedPosition, 0, false);
                }
            }

            // Any mode change leaves small-text mode and applies padding and minimum width to
            // every TabView again.
            tabStrip.useSmallText = false;
            updateTabPadding(true);
        }
    }

    /**
     * 设置tapLayout标签重力，当前不生效
     *
     * @param gravity the gravity
     */
    public void setTabGravity(int gravity) {
    }

    /**
     * Setter: The colors which should be used for the text within the taps
     *
     * @param textColor the textColor
     */
    public void setTabTextColors(@Nullable ColorStateList textColor) {
        // Compares by identity, so passing the same object again does nothing. Null keeps the
        // previous selected and normal colours; the tab views are still refreshed, but updateTab
        // leaves their text colours as they were.
        if (tabTextColors != textColor) {
            tabTextColors = textColor;
            if (tabTextColors != null) {
                final int normalColor = ThemeColorUtils.getAttrColor(getContext(), R.attr.nxTintControlNormal, 0);
                selectedTextColor = tabTextColors.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, normalColor);
                this.normalTextColor = tabTextColors.getDefaultColor();
            }

            for (int i = 0, count = tabs.size(); i < count; i++) {
                tabs.get(i).updateView();
            }
        }
    }

    /**
     * Setter: The colors which should be used for the text within the taps
     * 直接设置文字颜色，不刷新标签视图
     *
     * @param textColor the textColor
     */
    public void setTabTextColorsUnRefresh(@Nullable ColorStateList textColor) {
        // Unlike setTabTextColors, null returns right after being stored, and a non-null list is
        // set straight on each existing text view without rebuilding the tab views.
        if (this.tabTextColors != textColor) {
            this.tabTextColors = textColor;
            if (tabTextColors == null) {
                return;
            }
            final int normalColor = ThemeColorUtils.getAttrColor(getContext(), R.attr.nxTintControlNormal, 0);
            selectedTextColor = tabTextColors.getColorForState(
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, normalColor);
            this.normalTextColor = tabTextColors.getDefaultColor();

            // Walks strip children, which this class only fills with TabViews.
            for (int i = 0, count = tabStrip.getChildCount(); i < count; i++) {
                TabView child = (TabView) tabStrip.getChildAt(i);
                if (child.textView != null) {
                    child.textView.setTextColor(tabTextColors);
                    child.textView.setSelected(child.textView.isSelected());
                }
            }
        }
    }

    /**
     * The default selected color for the text within the ta.
     *
     * @param normalTextColor   the normal textColor
     * @param selectedTextColor the selected textColor
     */
    public void setNormalAndSelectedTextColors(@ColorInt int normalTextColor,
                                               @ColorInt int selectedTextColor) {
        // The disabled colour is the theme value read in the constructor, so only the normal and
        // selected entries come from the caller.
        setTabTextColors(createTextColorStateList(normalTextColor, disabledTextColor, selectedTextColor));
    }

    /**
     * Setter: The size of the text within the taps
     *
     * @param textSize the textSize
     */
    public void setTabTextSize(float textSize) {
        // refreshBaseSize=true means a size above the current base is ignored unless small-text
        // mode is on or no base has been set.
        setTabTextSizeInternal(textSize, true);
    }

    @Deprecated
    public void setTabsFromPagerAdapter(@Nullable PagerAdapter adapter) {
        // No observer is registered, so later data changes in the adapter do not rebuild the tabs.
        setPagerAdapterInternal(adapter, false);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Child pressed state is delayed only when the strip is wider than the visible area, that
        // is when a touch could turn into a scroll.
        return getTabScrollRange() > 0;
    }


    /**
     * -1 when nothing is selected, e.g. before the first tab is added or after removeAllTabs.
     */
    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.getPosition() : -1;
    }


    public int getTabCount() {
        return tabs.size();
    }


    public int getTabGravity() {
        return tabGravity;
    }


    public int getTabMode() {
        return tabMode;
    }

    /**
     * Getter: The Colors which should be used for the text within the taps
     */

    @Nullable
    public ColorStateList getTabTextColors() {
        return tabTextColors;
    }

    public float getTabTextSize() {
        return tabTextSize;
    }

    /**
     * Unset the current SelectedTab listener
     */
    public void removeOnTabSelectedListener(
            @NonNull OnTabSelectedListener listener) {
        tabSelectedListeners.remove(listener);
    }


    @NonNull
    public Tab createTab() {
        // Reuses a pooled Tab when one is free; the tab belongs to this layout from here on but
        // shows nothing until addTab.
        Tab tab = TAB_POOL.acquire();
        if (tab == null) {
            tab = new Tab();
        }
        tab.parent = this;

        TabView tabView = tabViewPool != null ? tabViewPool.acquire() : null;
        if (tabView == null) {
            tabView = new TabView(getContext());
        }

        // setTab rebuilds the view's children from the tab, which is blank at this point unless
        // the caller already filled it.
        tabView.setTab(tab);
        tabView.setFocusable(true);
        // Minimum width follows the current tabMinWidth, which is 0 when unset.
        tabView.setMinimumWidth(getTabMinWidth());

        tab.view = tabView;
        return tab;
    }

    private void onTabViewSelected(TabView tabView) {
        if (tabView == null) {
            return;
        }
        if (tabView.textView == null) {
        }
    }


    /**
     * Add a tab; it is selected when it is the first one.
     *
     * @param tab the tap
     */

    public void addTab(@NonNull Tab tab) {

        // The new tab is selected only if the list was empty, so the first tab added becomes
        // selected.
        addTab(tab, tabs.isEmpty());
    }

    /**
     * add the tap with text
     *
     * @param tab         the tap
     * @param setSelected tap选中
     */

    public void addTab(@NonNull Tab tab, boolean setSelected) {

        addTab(tab, tabs.size(), setSelected);

    }

    /**
     * Add a tab at the given position.
     *
     * @param tab         the tap
     * @param position    index自定义标签在tabLayout
     * @param setSelected whether select this tap
     */

    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        // Only tabs from this layout's createTab pass; a tab reset by removeAllTabs has a null
        // parent and also fails here.
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        // The tab goes into the list and is renumbered first, so its position is correct before
        // its view is inserted at that index.
        configureTab(tab, position);
        addTabView(tab);

        if (setSelected) {
            NearTabLayout parent = tab.parent;
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(tab);
        }
    }

    private void addTabFromView(View child) {
        if (child instanceof TabItem) {
            addTabFromItemView((TabItem) child);
        } else {
            throw new IllegalArgumentException(
                    "Only TabItem instances can be added to TabLayout");
        }

    }

    /**
     * Inserts at the given index and renumbers every tab so positions equal list indices; e.g.
     * inserting at 1 into [A, B] gives A=0, new=1, B=2. Fixed-mode widths are recomputed first so
     * every view's minimum width reflects the new count.
     */
    private void configureTab(Tab tab, int position) {
        tab.setPosition(position);
        tabs.add(position, tab);

        if (AppThemeManager.isTypeTwo()) {
            if (tabMode == 1) {
                updateFixedTabWidths();
            }
        }

        final int count = tabs.size();
        for (int i = 0; i < count; i++) {
            tabs.get(i).setPosition(i);
            tabs.get(i).view.setMinimumWidth(getTabMinWidth());
        }
    }

    private void addTabView(Tab tab) {
        final TabView tabView = tab.view;
        // The view goes in at the same index as the tab so list and strip order match.
        tabStrip.addView(tabView, tab.getPosition(),
                createLayoutParamsForTabs());
    }

    private LinearLayout.LayoutParams createLayoutParamsForTabs() {
        // Tabs wrap their width; their height matches the strip, except under isTypeTwo where it
        // wraps too.
        int layoutFlex = AppThemeManager.isTypeTwo() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, layoutFlex);
        return lp;
    }

    private void addTabFromItemView(TabItem tabItem) {
        // Only values the TabItem actually set are copied; setCustomLayout needs the tab's parent,
        // which createTab has already set.
        final Tab tab = createTab();

        if (tabItem.text != null) {
            tab.setText(tabItem.text);
        }
        if (tabItem.icon != null) {
            tab.setIcon(tabItem.icon);
        }
        if (tabItem.customLayout != 0) {
            tab.setCustomLayout(tabItem.customLayout);
        }
        if (!TextUtils.isEmpty(tabItem.getContentDescription())) {
            tab.setContentDescription(tabItem.getContentDescription());
        }

        addTab(tab);
    }

    /**
     * Add tapLayout OnTabSelectedListener
     */
    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!tabSelectedListeners.contains(listener)) {
            tabSelectedListeners.add(listener);
        }
    }

    /**
     * Rounds density times dp, e.g. 48 dp at density 2.75 gives 132 px.
     */
    int dpToPx(int dps) {
        return Math.round(getResources().getDisplayMetrics().density * dps);
    }

    private void ensureScrollAnimator() {
        // 300 ms animator whose TabScrollListener is attached once; later tab scrolls only change
        // its start and end values.
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.setInterpolator(IntEvaluatorUtils.getInterpolator());
            scrollAnimator.setDuration(300);
            scrollAnimator
                    .addUpdateListener(new TabScrollListener(this));
        }
    }

    /**
     * 均分宽度给每个标签
     */
    private void updateFixedTabWidths() {
        // Sets both the min and max tab width to the available width divided by the tab count,
        // using the screen width before the first measure; e.g. 1080 px and 4 tabs give 270. With
        // no tabs nothing changes.
        int count = tabs.size();
        if (count != 0) {
            int measuredWidth = getMeasuredWidth();
            tabMaxWidth = tabMinWidth = (measuredWidth == 0
                    ? getResources().getDisplayMetrics().widthPixels : measuredWidth) / count;
        }
    }

    public void setScrollPosition(int position, float positionOffset,
                                  boolean updateSelectedText) {
        // Always moves the indicator too; updateSelectedText controls whether tab text state
        // follows.
        setScrollPositionInternal(position, positionOffset,
                updateSelectedText, true);
    }

    /**
     * 滑动页面居中回调
     */
    void setScrollPositionInternal(int position, float positionOffset,
                                   boolean updateSelectedText, boolean updateIndicatorPosition) {

        // position and positionOffset follow ViewPager's convention (left page and fraction toward
        // the next); rounding picks the tab more than half shown, and a rounded value outside the
        // tabs is ignored.
        final int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0
                || roundedPosition >= tabStrip.getChildCount()) {
            return;
        }
        // Update the indicator position, if enabled
        if (updateIndicatorPosition) {
            // Skipped when the pager is idle, as TabLayoutOnPageChangeListener passes false then.
            tabStrip.setIndicatorPositionFromTabPosition(position,
                    positionOffset);
        }

        // Now update the scroll position, canceling any running animation
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            // A running tab-click scroll animation is cancelled so it does not fight this direct
            // scroll.
            scrollAnimator.cancel();
        }

        // Scrolls to centre the tab, moved part way toward the next one by the offset.
        scrollTo(calculateScrollXForTab(position, positionOffset), 0);

        // Update the 'selected state' view as we scroll, if enabled
        if (updateSelectedText) {
            // Without cross-fade, the selected flags simply follow the rounded position.
            if (AppThemeManager.isTypeTwo() || !textAnimationEnabled) {
                setSelectedTabView(roundedPosition);
            } else {
                // lastSelectedPosition is re-based when the offset jumps by more than 0.5, as when
                // a page boundary is crossed, or when the pager rests at 0; e.g. moving from 0.9
                // at position 0 to 0.05 at position 1 re-bases to 1.
                if (Math.abs(positionOffset - lastPositionOffset) > 0.5 || positionOffset == 0f) {
                    lastSelectedPosition = roundedPosition;
                }
                lastPositionOffset = positionOffset;
                // While the rounded tab differs from lastSelectedPosition, the rounded tab fades
                // toward the selected colour and its neighbour away from it; the neighbour is the
                // left tab when the offset is at least 0.5, otherwise the right one.
                if (roundedPosition != lastSelectedPosition) {
                    TabView oldView = (TabView) tabStrip.getChildAt(roundedPosition);

                    TabView tabView;
                    //进行文本颜色变化
                    float textColorOffset;
                    if (positionOffset >= 0.5f) {
                        tabView = (TabView) tabStrip.getChildAt(roundedPosition - 1);
                        textColorOffset = (positionOffset - 0.5f);
                    } else {
                        tabView = (TabView) tabStrip.getChildAt(roundedPosition + 1);
                        textColorOffset = (0.5f - positionOffset);
                    }

                    // fraction is 0 at offset 0.5 and 1 at offset 0 or 1; e.g. offset 0.75 gives
                    // 0.5, an even mix of the two colours.
                    float fraction = textColorOffset / 0.5f;
                    if (tabView.textView != null) {
                        tabView.textView.setTextColor((Integer) argbEvaluator.evaluate(fraction, selectedTextColor, normalTextColor));
                    }

                    if (oldView.textView != null) {
                        oldView.textView.setTextColor((Integer) argbEvaluator.evaluate(fraction, normalTextColor, selectedTextColor));
                    }

                }
                // At rest the colour state list goes back onto every tab and the selected flags
                // are set, replacing the plain interpolated colours.
                if (positionOffset == 0f && roundedPosition < getTabCount()) {
                    for (int i = 0; i < getTabCount(); i++) {
                        View view = tabStrip.getChildAt(i);
                        TabView tabView = (TabView) view;
                        if (tabView.textView != null && tabTextColors != null) {
                            tabView.textView.setTextColor(tabTextColors);
                        }
                        view.setSelected(i == roundedPosition);
                    }
                }
            }

        }
    }


    @Nullable
    public Tab getTabAt(int index) {
        // Out-of-range indices give null instead of throwing.
        return (index < 0 || index >= getTabCount()) ? null : tabs.get(index);
    }

    /**
     * 用于让tab(标签)选中，e.g.  tabLayout.selectTab(tabLayout.getTabAt(1));
     */
    public void selectTab(Tab tab) {
        selectTab(tab, true);
    }

    /**
     * Selects the given tab.
     */
    public void selectTab(Tab tab, boolean updateIndicator) {
        // Selecting the current tab only reports reselection. Otherwise listeners hear unselect
        // for the old tab before select for the new one, and null clears the selection with no
        // selected callback.
        final Tab currentTab = selectedTab;

        if (currentTab == tab) {
            if (currentTab != null) {
                dispatchTabReselected(tab);
            }
        } else {
            final int newPosition = tab != null ? tab.getPosition()
                    : -1;
            if (updateIndicator) {
                // With no previous selection the indicator and scroll jump; otherwise animateToTab
                // animates them.
                if ((currentTab == null || currentTab.getPosition() == -1)
                        && newPosition != -1) {
                    // If we don't currently have a tap, just draw the
                    // indicator
                    setScrollPosition(newPosition, 0f, true);
                } else {
                    animateToTab(newPosition);
                }

                if (newPosition != -1) {
                    setSelectedTabView(newPosition);
                }
                // Marks the new tab as fully selected for later drag cross-fades.
                if (!AppThemeManager.isTypeTwo() && textAnimationEnabled) {
                    lastSelectedPosition = newPosition;
                }
            }


            //设置现在选中的tab
            if (currentTab != null) {
                // selectedTab changes only after the indicator work above, so animations started
                // there still see the old tab as selected.
                dispatchTabUnselected(currentTab);
            }
            selectedTab = tab;
            if (tab != null) {
                dispatchTabSelected(tab);
            }
        }
    }

    private void dispatchTabSelected(@NonNull final Tab tab) {
        // Backward iteration means a listener may remove itself during its callback without
        // another listener being skipped.
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabSelected(tab);
        }
    }

    private void dispatchTabUnselected(@NonNull final Tab tab) {
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabUnselected(tab);
        }
    }

    private void dispatchTabReselected(@NonNull final Tab tab) {
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabReselected(tab);
        }
    }

    private void animateToTab(int newPosition) {
        // Nothing to animate toward when the position is -1.
        if (newPosition == -1) {
            return;
        }

        // A tab with no width yet means positions are not final, so the code below jumps instead
        // of animating.
        boolean childrenNeedLayout = false;
        for (int i = 0, count = tabStrip.getChildCount(); i < count; i++) {
            if (tabStrip.getChildAt(i).getWidth() <= 0) {
                childrenNeedLayout = true;
                break;
            }
        }

        if (getWindowToken() == null || !ViewCompat.isLaidOut(this)
                || childrenNeedLayout) {
            // If we don't have a window token, or we haven't been laid out
            // yet just draw the new
            // position now
            setScrollPosition(newPosition, 0f, true);
            return;
        }

        // The scroll is animated only when it has to move; the indicator then animates over 300 ms
        // in either case.
        final int startScrollX = getScrollX();
        final int targetScrollX = calculateScrollXForTab(newPosition, 0f);

        if (startScrollX != targetScrollX) {
            ensureScrollAnimator();
            scrollAnimator.setIntValues(startScrollX, targetScrollX);
            scrollAnimator.start();
        }

        // Now animate the indicator
        tabStrip.animateIndicatorToPosition(newPosition, 300);
    }

    /**
     * 设置指定索引选中tap(标签)
     */
    private void setSelectedTabView(int position) {
        // A position past the last tab leaves every selected flag unchanged.
        final int tabCount = tabStrip.getChildCount();
        if (position < tabCount) {
            for (int i = 0; i < tabCount; i++) {
                final View child = tabStrip.getChildAt(i);
                child.setSelected(i == position);
            }
        }
    }


    /**
     * Bring NearTabLayout and ViewPager linkage.
     * <pre>
     * 通过ViewPager联动上页面滚动回调(选择TAB或上左右滚动)
     * 标签文本取自 {@link PagerAdapter#getPageTitle(int)}
     * </pre>
     */
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // Auto-refresh is on, so adapter data changes rebuild the tabs.
        setupWithViewPagerInternal(viewPager, true);
    }


    /**
     * Bring NearTabLayout and ViewPager linkage(When using ViewPager adapter)
     */
    public void setupWithViewPagerInternal(@Nullable ViewPager viewPager, boolean autoRefresh) {
        setupWithViewPagerInternal(viewPager, autoRefresh, false);
    }

    private void setupWithViewPagerInternal(@Nullable ViewPager viewPager,
                                            boolean autoRefresh,
                                            boolean implicitSetup) {
        // Listeners on any earlier pager are removed first so it stops driving this layout.
        if (this.viewPager != null) {
            // If we've already been setup with a ViewPager, remove us from it
            if (pageChangeListener != null) {
                // 如果我们之前关联过ViewPager就移除掉listener
                this.viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            if (adapterChangeListener != null) {
                // Remove our AdapterChangeListener to, if there is one
                this.viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            }
        }

        // The old tab-to-pager listener is dropped even when the new pager is null.
        if (pagerTabListener != null) {
            removeOnTabSelectedListener(pagerTabListener);
            pagerTabListener = null;
        }

        if (viewPager != null) {
            this.viewPager = viewPager;

            // Add our custom OnPageChangeListener to the ViewPager
            if (pageChangeListener == null) {
                // Holds this layout weakly; reset clears scroll states left from an earlier pager.
                pageChangeListener = new TabLayoutOnPageChangeListener(this);
            }
            pageChangeListener.reset();
            viewPager.addOnPageChangeListener(pageChangeListener);

            // Now we'll add a tab selected listener to set ViewPager's current
            // item
            pagerTabListener = new ViewPagerOnTabSelectedListener(viewPager);
            addOnTabSelectedListener(pagerTabListener);

            // An adapter set later is picked up through adapterChangeListener registered below.
            final PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                // Now we'll populate ourselves from the pager adapter, adding an
                // observer if
                // autoRefresh is enabled
                setPagerAdapterInternal(adapter, autoRefresh);
            }
            // Add a listener so that we're notified of any adapter changes
            if (adapterChangeListener == null) {
                adapterChangeListener = new AdapterChangeListener();
            }
            // Auto-refresh applies to later adapter swaps as well as to the current adapter.
            adapterChangeListener.setAutoUpdate(autoRefresh);
            viewPager.addOnAdapterChangeListener(adapterChangeListener);

            // Now update the scroll position to match the ViewPager's current
            // item
            setScrollPosition(viewPager.getCurrentItem(),
                    0f, true);
        } else {
            // We've been given a null ViewPager so we need to clear out the
            // internal state,
            // listeners and observers
            this.viewPager = null;
            setPagerAdapterInternal(null, false);
        }
        // Explicit calls pass false, so an earlier implicit link is no longer undone on detach.
        pagerLinked = implicitSetup;
    }

    /**
     * Build NearTabLayout from the ViewPager {@link PagerAdapter#getPageTitle(int)}
     * <p>
     * This is an internal call
     */
    void populateFromPagerAdapter() {
        // 从PagerAdapter获取Title 创建 Tab并添加
        removeAllTabs();

        // Tabs are always cleared first, so with no adapter the layout ends up empty. Titles come
        // from getPageTitle, and every tab is added unselected.
        if (pagerAdapter != null) {
            final int adapterCount = pagerAdapter.getCount();

            if (pagerAdapter instanceof FragmentStatePagerAdapter) {
                final FragmentStatePagerAdapter fsptAdapter = (FragmentStatePagerAdapter) pagerAdapter;
                for (int i = 0; i < adapterCount; i++) {
                    final Tab tab = createTab();
                    tab.setText(fsptAdapter.getPageTitle(i));
                    addTab(tab, false);
                }

            } else {
                for (int i = 0; i < adapterCount; i++) {
                    final Tab tab = createTab();
                    tab.setText(pagerAdapter.getPageTitle(i));
                    addTab(tab, false);
                }
            }

            // Make sure we reflect the currently set ViewPager item
            if (viewPager != null && adapterCount > 0) {
                // After the clear nothing is selected, so this selects the pager's current item
                // whenever it is within the new tab range.
                final int curItem = viewPager.getCurrentItem();
                if (curItem != getSelectedTabPosition()
                        && curItem < getTabCount()) {
                    selectTab(getTabAt(curItem));
                }
            }
        }
    }

    /**
     * This method is to update bindViewPager callback state
     */
    void setPagerAdapterInternal(@Nullable PagerAdapter adapter, boolean addObserver) {
        // The observer is detached from the old adapter before the switch, whether or not the new
        // adapter will be observed.
        if (pagerAdapter != null && pagerObserver != null) {
            // If we already have a PagerAdapter, unregister our observer
            pagerAdapter.unregisterDataSetObserver(pagerObserver);
        }

        pagerAdapter = adapter;

        // The new adapter is observed only when addObserver is true; either way the tabs are
        // rebuilt from it below.
        if (addObserver && adapter != null) {
            // Register our observer on the new adapter
            if (pagerObserver == null) {
                pagerObserver = new PagerDataSetObserver();
            }
            adapter.registerDataSetObserver(pagerObserver);
        }

        // Finally make sure we reflect the new adapter
        populateFromPagerAdapter();
    }

    /**
     * Remove all Tab(tap)
     * <p>
     * 移除全部Tab（移除上次加载）
     */
    public void removeAllTabs() {
        // Views are removed from the end so the remaining indices stay valid; each is unbound from
        // its tab, unselected and returned to the view pool.
        for (int i = tabStrip.getChildCount() - 1; i >= 0; i--) {
            final TabView tabView = (TabView) tabStrip.getChildAt(i);
            tabStrip.removeViewAt(i);

            if (tabView != null) {
                tabView.setTab(null);
                tabView.setSelected(false);
                tabViewPool.release(tabView);
            }

            requestLayout();
        }

        // Tabs are reset and pooled too, so Tab references kept by callers become blank and
        // unattached.
        for (final Iterator<Tab> i = tabs.iterator(); i.hasNext(); ) {
            final Tab tab = i.next();
            i.remove();
            tab.reset();
            TAB_POOL.release(tab);
        }

        // Selection is cleared without listener callbacks, and clearing indicatorLaidOut lets the
        // next measure decide small text again.
        selectedTab = null;
        tabStrip.useSmallText = false;
        indicatorLaidOut = false;

        if (AppThemeManager.isTypeTwo()) {
            if (tabMode == 1) {
                updateFixedTabWidths();
            }
        }
    }

    private int getTabMinWidth() {
        // -1 (unset) maps to 0.
        if (tabMinWidth != -1) {
            return tabMinWidth;
        }
        return 0;
    }

    private int getTabScrollRange() {
        // Strip width beyond the visible content width, never negative; e.g. strip 1500, view 1080
        // and padding 24+24 give 372.
        return Math.max(0, tabStrip.getWidth() - getWidth() - getPaddingLeft()
                - getPaddingRight());
    }

    /**
     * 计算TAB(选项卡)中间滚动X值
     */
    private int calculateScrollXForTab(int position, float positionOffset) {
        // Before the first layout there is no width to centre in, so 0 is returned.
        if (getWidth() == 0) {
            return 0;
        }
        // Widths include horizontal margins, which hold the spacing under isTypeTwo.
        final View selectedChild = tabStrip.getChildAt(position);
        final View nextChild = position + 1 < tabStrip.getChildCount() ? tabStrip
                .getChildAt(position + 1) : null;
        int selWidth = 0;
        int nextWidth = 0;
        if (selectedChild != null) {
            ViewGroup.MarginLayoutParams selLp = (ViewGroup.MarginLayoutParams) selectedChild.getLayoutParams();
            selWidth = (selectedChild.getWidth() + selLp.leftMargin + selLp.rightMargin);
        }
        if (nextChild != null) {
            ViewGroup.MarginLayoutParams nextLp = (ViewGroup.MarginLayoutParams) nextChild.getLayoutParams();
            nextWidth = (nextChild.getWidth() + nextLp.leftMargin + nextLp.rightMargin);
        }
        // base on selWidth 计算中选择(标签)
        int scrollBase = selWidth / 2 - getWidth() / 2;

        // The base centres the tab: half its width minus half the view width plus its left edge in
        // LTR (or right edge in RTL), adjusted by half of each padding. E.g. LTR, view 1000, no
        // padding, tab at 600 and 200 wide: 100 − 500 + 600 = 200.
        if (selectedChild != null) {
            ViewGroup.MarginLayoutParams slp = (ViewGroup.MarginLayoutParams) selectedChild.getLayoutParams();
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR) {
                //ltr
                scrollBase += (selectedChild.getLeft() - slp.leftMargin) + getPaddingLeft() / 2 + getPaddingRight() / 2;
            } else {
                //rtl
                scrollBase += (selectedChild.getRight() + slp.rightMargin) - getPaddingLeft() / 2 - getPaddingRight() / 2;
            }
        }

        // Moves by half the combined widths of this and the next tab times the offset; continuing
        // the example with a 200-wide next tab at offset 0.5 adds 100, giving 300.
        int paddingCount = (int) (0.5f * (selWidth + nextWidth) * positionOffset);
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR ? scrollBase + paddingCount
                : scrollBase - paddingCount;
    }

    void updateTabPadding(boolean requestLayout) {
        // Applies minimum width and text padding to every existing TabView; padding goes on the
        // text view, not the TabView.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TabView tabView = (TabView) tabStrip.getChildAt(i);
            tabView.setMinimumWidth(getTabMinWidth());
            if (tabView.textView != null) {
                ViewCompat.setPaddingRelative(tabView.textView, tabPaddingStart, tabPaddingTop, tabPaddingEnd, tabPaddingBottom);
            }

            if (requestLayout) {
                tabView.requestLayout();
            }
        }
    }

    private static ColorStateList createTextColorStateList(int defaultColor,
                                                           int disEnableColor, int selectedColor) {
        // The first matching state wins: selected+enabled, then neither selected nor enabled, then
        // the empty set as catch-all. A selected but disabled tab, or an unselected enabled one,
        // gets the default colour.
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        states[0] = new int[]{android.R.attr.state_selected,
                android.R.attr.state_enabled};
        colors[0] = selectedColor;

        states[1] = new int[]{-android.R.attr.state_selected,
                -android.R.attr.state_enabled};
        colors[1] = disEnableColor;

        states[2] = HorizontalScrollView.EMPTY_STATE_SET;
        colors[2] = defaultColor;

        return new ColorStateList(states, colors);
    }

    /**
     * 设置字体大小
     */
    public void setTabTextSizeInternal(float textSize, boolean refreshBaseSize) {
        // With refreshBaseSize, the base moves only in small-text mode or when unset, otherwise
        // the size may only shrink, e.g. base 42 ignores 48 but accepts 36. Without it both are
        // replaced. Neither path touches the views; measuring and updateTab read tabTextSize.
        if (refreshBaseSize) {
            if (tabStrip != null) {
                if (isSmallTextMode()) {
                    baseTextSize = textSize;
                    tabTextSize = textSize;
                } else if (baseTextSize <= 0f) {
                    baseTextSize = textSize;
                    tabTextSize = textSize;
                } else if (textSize <= baseTextSize) {
                    tabTextSize = textSize;
                }
            }
        } else {
            if (tabStrip != null) {
                baseTextSize = textSize;
                tabTextSize = textSize;
            }
        }
    }

    /**
     * 当前是否是小字体模式
     */
    public boolean isSmallTextMode() {
        // False whenever the strip is absent.
        if (tabStrip == null) {
            return false;
        }
        return tabStrip.useSmallText;
    }

    /**
     * 是否使能tab(标签)点击true
     */
    public boolean setTabEnabled(int index, boolean enable) {
        // Returns false for an out-of-range index; the TabView passes the state on to its text,
        // icon and custom view.
        Tab tab = getTabAt(index);
        if (tab != null) {
            TabView tabView = tab.view;
            if (tabView != null) {
                tabView.setEnabled(enable);
                return true;
            }
        }
        return false;
    }

    /**
     * 根据原始距离计算滑动范围
     */
    protected int computeScrollDuration(int from, int to) {
        // Called with tab indices: 150 ms plus 50 ms per tab of distance, capped at 300; e.g. one
        // tab apart gives 200 ms, three or more give 300 ms.
        final int distance = Math.abs(from - to);
        return Math.min(300, 150 + distance * 50);
    }

    /**
     * 设置标签滑动监听
     */
    public interface OnTabSelectedListener {

        /***
         * (选择标签时调用)
         */
        void onTabSelected(Tab tab);

        /**
         * (tab标签时调用 从选中变为未选中)
         */
        void onTabUnselected(Tab tab);

        /**
         * (当选择的标签再次被选择时，发出回调)
         */
        void onTabReselected(Tab tab);
    }

    /**
     * {@link PagerAdapter#registerDataSetObserver} using
     */
    private class PagerDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Any data change or invalidation rebuilds every tab from the adapter.
            populateFromPagerAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromPagerAdapter();
        }
    }

    /**
     * Reacts to adapter swaps only on the pager currently bound, rebuilding tabs from the new
     * adapter and observing it when auto-refresh is on.
     */
    private class AdapterChangeListener implements
            ViewPager.OnAdapterChangeListener {
        private boolean shouldUpdateAdapter;

        AdapterChangeListener() {
        }

        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager,
                                     @Nullable PagerAdapter oldAdapter,
                                     @Nullable PagerAdapter newAdapter) {
            // Events from a pager this layout has since left are ignored.
            if (NearTabLayout.this.viewPager == viewPager) {
                setPagerAdapterInternal(newAdapter, shouldUpdateAdapter);
            }
        }

        /**
         * Set shouldUpdateAdapter indicates whether auto-refresh is enabled
         */
        void setAutoUpdate(boolean autoUpdate) {
            shouldUpdateAdapter = autoUpdate;
        }
    }

    /**
     * Turns ViewPager callbacks into tab scrolling and selection, keeping the last two scroll
     * states to tell a user drag from a settle the pager started itself.
     */
    public static class TabLayoutOnPageChangeListener implements
            ViewPager.OnPageChangeListener {
        /**
         * Held weakly so the listener, once added to a pager, does not keep this layout alive by
         * itself.
         */
        private final WeakReference<NearTabLayout> tabLayoutRef;
        /**
         * Current and previous ViewPager scroll states, updated in onPageScrollStateChanged.
         */
        private int scrollState;
        private int previousScrollState;

        public TabLayoutOnPageChangeListener(NearTabLayout tabLayout) {
            tabLayoutRef = new WeakReference<>(tabLayout);
        }

        void reset() {
            // Both states start idle for a fresh pager binding.
            previousScrollState = scrollState = ViewPager.SCROLL_STATE_IDLE;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The previous state is kept so onPageScrolled and onPageSelected can check where a
            // settle came from.
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int pPosition, float pPositionOffset,
                                   int pPositionOffsetPixels) {
            // Text state follows the scroll unless the pager is settling without a drag before it;
            // the indicator follows unless the pager is idle.
            NearTabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                tabLayout.setScrollPositionInternal(pPosition, pPositionOffset,
                        scrollState != ViewPager.SCROLL_STATE_SETTLING
                                || previousScrollState == ViewPager.SCROLL_STATE_DRAGGING,
                        scrollState != ViewPager.SCROLL_STATE_IDLE);
            }
        }

        @Override
        public void onPageSelected(int pPosition) {
            // Skipped when that tab is already selected or does not exist.
            NearTabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null
                    && tabLayout.getSelectedTabPosition() != pPosition
                    && pPosition < tabLayout.getTabCount()) {
                // selectTab animates the indicator only when idle or when settling straight from
                // idle; during a drag onPageScrolled has already moved it.
                final boolean updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE
                        || (scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState == ViewPager.SCROLL_STATE_IDLE);
                tabLayout.selectTab(tabLayout.getTabAt(pPosition),
                        updateIndicator);
            }
        }
    }

    /**
     * A {@link NearTabLayout.OnTabSelectedListener} that sets the current item of the bound
     * {@link ViewPager}, formed by {@link #setupWithViewPager}
     */
    public static class ViewPagerOnTabSelectedListener implements
            OnTabSelectedListener {
        /**
         * The pager whose current item follows tab selection.
         */
        private final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager pViewPager) {
            viewPager = pViewPager;
        }

        @Override
        public void onTabSelected(Tab pTab) {
            // Jumps the pager to the tab's index without smooth scrolling.
            viewPager.setCurrentItem(pTab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }

    /**
     * The view of a tab shown by {@link NearTabLayout}.
     */
    class TabView extends LinearLayout {
        /**
         * The Text view 标签介绍
         */
        TextView textView;
        /**
         * 包含的ImageView icon
         */
        private ImageView iconView;
        /**
         * 自定义视图
         */
        private View customView;
        /**
         * Views with ids text1 and icon inside the custom view; updateTab fills them from the tab
         * like the default text and icon.
         */
        private TextView customTextView;
        private ImageView customIconView;
        private Tab tab;
        /**
         * Copied from whichever text view was set up so updateTabViews can apply it again when
         * text is shown.
         */
        private int maxLines = 1;

        //初始化
        public TabView(Context context) {
            super(context);

            // Background only when a tab background resource was given.
            if (tabBackgroundResId != 0) {
                ViewCompat.setBackground(
                        this,
                        ResourcesCompat.getDrawable(context.getResources(),
                                tabBackgroundResId, null));
            }
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            setClickable(true);

            // Shows a hand pointer over the tab on devices with a mouse.
            ViewCompat.setPointerIcon(this, PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
        }

        @SuppressLint("NewApi")
        @Override
        public void onInitializeAccessibilityEvent(
                AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            // Reported under ActionBar.Tab's class name so accessibility services treat the view
            // as a tab.
            event.setClassName(ActionBar.Tab.class.getName());
        }

        @SuppressLint("NewApi")
        @Override
        public void onInitializeAccessibilityNodeInfo(
                AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            info.setClassName(ActionBar.Tab.class.getName());
        }

        /**
         * Selects the tab of this view when clicked
         */
        @Override
        public boolean performClick() {
            // A click on a view bound to a tab always selects it through the owning layout, which
            // reports reselection when it is already selected; the click sound plays only if no
            // OnClickListener handled the click.
            boolean handled = super.performClick();
            if (tab != null) {
                if (!handled) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
                final Tab clickedTab = tab;
                NearTabLayout parent = clickedTab.parent;
                if (parent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                parent.selectTab(clickedTab);
                return true;
            } else {
                return handled;
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Passes the state to text, icon and custom view, whichever exist.
            super.setEnabled(enabled);

            if (textView != null) {
                textView.setEnabled(enabled);
            }
            if (iconView != null) {
                iconView.setEnabled(enabled);
            }
            if (customView != null) {
                customView.setEnabled(enabled);
            }
        }

        @Override
        public void setSelected(final boolean selected) {
            // Passes the selected flag to the children so their colour state lists resolve to the
            // selected entry.
            super.setSelected(selected);

            onTabViewSelected(this);
            if (textView != null) {
                textView.setSelected(selected);
            }
            if (iconView != null) {
                iconView.setSelected(selected);
            }
            if (customView != null) {
                customView.setSelected(selected);
            }
        }

        void setTab(@Nullable Tab tab) {
            // Rebuilds only when the tab object changes; removeAllTabs passes null to unbind a
            // pooled view.
            if (tab != this.tab) {
                this.tab = tab;
                updateTab();
            }
        }

        final void updateTab() {
            final Tab tap = this.tab;
            // A custom view is moved under this TabView, removed from any old parent first, and
            // the default text and icon are hidden. Otherwise any earlier custom view is removed
            // and the default views are shown again.
            final View custom = tap != null ? tap.getCustomView() : null;
            if (custom != null) {
                final ViewParent customParent = custom.getParent();
                // Adding it again is skipped when it is already a child here.
                if (customParent != this) {
                    if (customParent != null) {
                        ((ViewGroup) customParent).removeView(custom);
                    }
                    addView(custom, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                customView = custom;
                if (textView != null) {
                    textView.setVisibility(GONE);
                }
                if (iconView != null) {
                    iconView.setVisibility(GONE);
                    iconView.setImageDrawable(null);
                }

                // Either lookup may be null when the custom layout has no such id.
                customTextView = (TextView) custom.findViewById(android.R.id.text1);
                if (customTextView != null) {
                    maxLines = TextViewCompat.getMaxLines(customTextView);
                }
                customIconView = (ImageView) custom.findViewById(android.R.id.icon);
            } else {
                if (customView != null) {
                    removeView(customView);
                    customView = null;
                }
                customTextView = null;
                customIconView = null;
            }

            if (customView == null) {
                if (iconView == null) {
                    // Index 0 puts the icon above the text in this vertical layout.
                    ImageView iconView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.nx_design_layout_tab_icon, this, false);

                    addView(iconView, 0);

                    this.iconView = iconView;
                }
                if (textView == null) {
                    TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.nx_design_layout_tab_text, this, false);
                    // Under isTypeTwo the text fills the tab width; otherwise it gets the
                    // configured top margin.
                    if (AppThemeManager.isTypeTwo()) {
                        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                        layoutParams.width = LayoutParams.MATCH_PARENT;
                        textView.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                        layoutParams.topMargin = tabMarginTop;
                        textView.setLayoutParams(layoutParams);
                    }
                    addView(textView);

                    this.textView = textView;
                    ViewCompat.setPaddingRelative(this.textView, tabPaddingStart, tabPaddingTop, tabPaddingEnd, tabPaddingBottom);
                    maxLines = TextViewCompat.getMaxLines(this.textView);

                    // 字体设置
                    TextStyleHelper.setBold(textView, true);

                }
                // Size, font padding and colours are applied on every update so changes to
                // tabTextSize or tabTextColors reach existing views.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                textView.setIncludeFontPadding(false);
                if (tabTextColors != null) {
                    textView.setTextColor(tabTextColors);
                }
                updateTabViews(textView, iconView);
            } else {
                // A detached TextView is assigned when none exists yet; it is not added to this
                // layout.
                if (textView == null) {
                    textView = new TextView(getContext());
                }
                if (customTextView != null || customIconView != null) {
                    updateTabViews(customTextView, customIconView);
                }
            }
            // tap.isSelected throws when the tab has no parent; a null tab, as during pooling,
            // just leaves the view unselected.
            setSelected(tap != null && tap.isSelected());
        }

        private void updateTabViews(@Nullable TextView textView,
                                    @Nullable ImageView iconView) {
            // A null tab hides both views and clears their content.
            final Drawable icon = tab != null ? tab.getIcon() : null;
            final CharSequence text = tab != null ? tab.getText() : null;
            final CharSequence contentDesc = tab != null ? tab
                    .getContentDescription() : null;

            if (iconView != null) {
                if (icon != null) {
                    iconView.setImageDrawable(icon);
                    iconView.setVisibility(VISIBLE);
                    setVisibility(VISIBLE);
                } else {
                    iconView.setVisibility(GONE);
                    iconView.setImageDrawable(null);
                }
                iconView.setContentDescription(contentDesc);
            }

            // Empty text counts as no text; this flag controls text visibility, the icon spacing
            // and the tooltip.
            final boolean textIconLayouter = !TextUtils.isEmpty(text);
            if (textView != null) {
                if (textIconLayouter) {
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                    textView.setMaxLines(maxLines);
                    setVisibility(VISIBLE);
                } else {
                    textView.setVisibility(GONE);
                    textView.setText(null);
                }
                textView.setContentDescription(contentDesc);
            }

            // With both icon and text shown the icon gets an 8 dp bottom margin, and layout is
            // requested only when that margin changes.
            if (iconView != null) {
                MarginLayoutParams lp = ((MarginLayoutParams) iconView
                        .getLayoutParams());
                int bottomMargin = 0;
                if (textIconLayouter && iconView.getVisibility() == VISIBLE) {
                    // Calculate ImageView's bottom margin
                    bottomMargin = dpToPx(8);
                }
                if (bottomMargin != lp.bottomMargin) {
                    lp.bottomMargin = bottomMargin;
                    iconView.requestLayout();
                }
            }
            // The content description becomes a tooltip only for tabs without text.
            TooltipCompat.setTooltipText(this, textIconLayouter ? null
                    : contentDesc);


        }

    }

    /**
     * A tab in this layout. Instances can be created via {@link
     * NearTabLayout#createTab()}.
     */
    public static final class Tab {

        /**
         * Passed to hintRedDot as the first argument when measuring and drawing the badge; 0 means
         * no badge, and the strip treats the values 1 and 2 in special ways.
         */
        private int textResId = 0;
        /**
         * Badge number; setBadge derives badgeText from it.
         */
        private int badgeCount = 0;
        /**
         * String form of the badge count, empty when the count is 0.
         */
        private String badgeText = "";


        /**
         * 标签图标({@link Drawable})
         */
        private Drawable icon;
        /**
         * 标签文本的({@link CharSequence})
         */
        private CharSequence text;
        /**
         * 辅助功能使用内容描述({@link CharSequence}).
         */
        private CharSequence contentDescription;
        /**
         * Custom view of the tab.
         */
        private View customView;
        /**
         * 标签的当前位置，未添加时为-1
         */
        private int position = -1;
        /**
         * The layout containing this tab.
         */
        NearTabLayout parent;
        /**
         * View of the tab.
         */
        TabView view;

        Tab() {

        }

        /**
         * Setter: 标签(Tab)的文本
         *
         * @param text the text
         * @return object of type TAB which can be able to chaining
         */
        @NonNull
        public Tab setText(@Nullable CharSequence text) {
            // Every setter refreshes the bound TabView straight away when there is one, and
            // returns this tab for chaining.
            this.text = text;
            updateView();
            return this;
        }

        /**
         * Setter: 标签(Tab)的图标
         *
         * @param icon the icon
         * @return object of type TAB which can be able to chaining
         */
        @NonNull
        public Tab setIcon(@Nullable Drawable icon) {
            this.icon = icon;
            updateView();
            return this;
        }

        /**
         * Setter: 设置标签(Tab)的内容描述
         *
         * @return object of {@link Tab}
         */
        @NonNull
        public Tab setContentDescription(@Nullable CharSequence contentDesc) {
            this.contentDescription = contentDesc;
            updateView();
            return this;
        }

        /**
         * Getter: The icon of the tab
         *
         * @return the icon
         */
        @Nullable
        public Drawable getIcon() {
            return icon;
        }

        /**
         * Getter: Return position to call for
         *
         * @return Tab position at this layout or -1 if it is unattached
         */
        public int getPosition() {
            return position;
        }

        /**
         * Returns a custom view that should be used for this tap.
         */
        @Nullable
        public View getCustomView() {
            return customView;
        }

        /**
         * @see #setContentDescription(CharSequence)
         */
        @Nullable
        public CharSequence getContentDescription() {
            return contentDescription;
        }

        /**
         * 用布局资源创建自定义视图
         */
        @NonNull
        public Tab setCustomLayout(@LayoutRes int resId) {
            // The tab must belong to a layout, whose context and layout params are used to inflate
            // the view. updateView then attaches it to the tab view.
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }

            customView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(resId, parent, false);
            updateView();
            return this;
        }

        /**
         * Returns the text of this tap.
         */
        @Nullable
        public CharSequence getText() {
            return text;
        }

        /**
         * Needs an attached tab because it reaches the parent's strip; the layout request makes
         * measuring reserve room for the badge.
         */
        public Tab setTextResId(int resId) {
            this.textResId = resId;
            parent.tabStrip.requestLayout();
            return this;
        }

        public int getTextResId() {
            return textResId;
        }

        /**
         * e.g. 5 gives "5" and 0 gives an empty string; like setTextResId it needs an attached
         * tab.
         */
        public Tab setBadge(int count) {
            this.badgeCount = count;
            if (badgeCount != 0) {
                badgeText = String.valueOf(count);
            } else {
                badgeText = "";
            }
            parent.tabStrip.requestLayout();
            return this;
        }

        public String getBadgeText() {
            return badgeText;
        }

        /**
         * Compares positions, so the answer follows the layout's current selection; it throws for
         * an unattached tab.
         */
        public boolean isSelected() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }

            return parent.getSelectedTabPosition() == position;
        }

        /**
         * Reset All field
         */
        void reset() {
            // Clears the parent as well, so a pooled tab must go through createTab again before
            // addTab accepts it.
            parent = null;
            view = null;
            icon = null;
            text = null;
            contentDescription = null;
            position = -1;
            customView = null;
            textResId = 0;
            badgeCount = 0;
            badgeText = "";
        }

        /**
         * updateView when property changed
         */
        void updateView() {
            // No-op until the tab is bound to a TabView.
            if (view != null) {
                view.updateTab();
            }
        }

        void setPosition(int position) {
            // Only the layout sets this, keeping it equal to the tab's index.
            this.position = position;
        }


    }

    /**
     * 承载标签视图，记录指示器位置并绘制红点
     */
    class SlidingTabStrip extends LinearLayout {

        /** The tab layout this strip belongs to. */
        final NearTabLayout tabLayout = NearTabLayout.this;

        /**
         * Paint for the bottom band; its colour comes from setIndicatorBackgroundColor and the
         * outer dispatchDraw uses it.
         */
        private final Paint backgroundPaint;
        /**
         * Offset seen at the previous indicator update, used to pick which interpolation formula
         * updateIndicatorForSelection applies.
         */
        float lastPositionOffset;
        /**
         * 底部背景的高度
         */
        private int backgroundHeight;
        /**
         * 指标左右的范围
         */
        private int indicatorLeft = -1;
        /**
         * With both -1, or any right not greater than left, dispatchDraw draws no indicator.
         */
        private int indicatorRight = -1;

        private int backgroundPaddingLeft;
        private int backgroundPaddingRight;
        float scrollFraction;
        private final Paint indicatorPaint;
        private ValueAnimator positionAnimator;
        private float indicatorHeight;
        /**
         * Set only by fixed-mode measuring; the outer onMeasure and dispatchDraw read it.
         */
        private boolean useSmallText;
        /**
         * -1 until the first scroll or selection update sets it.
         */
        int selectedPosition = -1;
        float positionOffset;
        private float indicatorWidthRatio;
        /**
         * Selected position recorded at the end of each animateIndicatorToPosition; a new
         * animation to this position cancels the running one instead of ending it.
         */
        private int lastTabPosition = 0;
        private int tabOffsetStart = -1;


        //默认指示器动画时长
        private int animationDuration = -1;

        SlidingTabStrip(Context context) {
            super(context);
            // Without this onDraw would not run, and no badges would be painted.
            setWillNotDraw(false);
            indicatorPaint = new Paint();
            backgroundPaint = new Paint();
            setGravity(Gravity.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Badges are drawn after the strip's own drawing, while tab views are painted later in
            // dispatchDraw.
            super.onDraw(canvas);
            // Draws a badge for each tab with a nonzero textResId, anchored at the top end of its
            // custom view or text, or of the TabView itself under isTypeTwo.
            for (int i = 0; i < getTabCount(); i++) {
                Tab tab = getTabAt(i);
                if (tab != null && tab.getTextResId() != 0
                        && (AppThemeManager.isTypeTwo() || tab.view.textView != null)) {
                    View anchorView;
                    if (tab.view.customView != null) {
                        anchorView = tab.view.customView;
                    } else {
                        anchorView = tab.view.textView;
                    }
                    int dotWidth = hintRedDot.measureText(tab.getTextResId(), tab.getBadgeText());
                    int dotHeight = hintRedDot.measureTextHeight(tab.getTextResId(), tab.getBadgeText());
                    // Style 1 shifts by half the badge width, other styles by dotOffset, minus the
                    // configured offset; e.g. a 20 px badge with offset 0 shifts by 10.
                    int horizontalOffset = (tab.getTextResId() == 1 ? dotWidth / 2 : dotOffset) - dotHorizontalOffset;
                    int halfDotHeight = dotHeight / 2;
                    float anchorY;
                    float anchorRight;
                    // Under isTypeTwo the anchor is the whole TabView, whose width is used as a
                    // right edge relative to the tab's own x.
                    if (!AppThemeManager.isTypeTwo()) {
                        anchorY = anchorView.getY();
                        anchorRight = anchorView.getX() + anchorView.getWidth();
                    } else {
                        anchorY = tab.view.getY();
                        anchorRight = tab.view.getWidth();
                    }
                    float dotRight;
                    float dotLeft;
                    if (isRtl()) {
                        float tabX = tab.view.getX();
                        dotRight = anchorView.getX() + tabX + horizontalOffset;
                        dotLeft = dotRight - dotWidth;
                    } else {
                        dotLeft = tab.view.getX() + anchorRight - horizontalOffset;
                        dotRight = dotWidth + dotLeft;
                    }
                    // Fixed mode under isTypeTwo anchors to the TabView's end edge, inset by twice
                    // the offset.
                    if (AppThemeManager.isTypeTwo() && tabMode == 1) {
                        if (isRtl()) {
                            dotRight = tab.view.getX() + horizontalOffset * 2;
                            dotLeft = dotRight - dotWidth;
                        } else {
                            dotLeft = tab.view.getX() + tab.view.getWidth() - horizontalOffset * 2;
                            dotRight = dotWidth + dotLeft;
                        }
                    }
                    // The badge is centred vertically on the anchor's top edge and moved down by
                    // about 1 dp when isTypeTwo is false.
                    float dotTop = anchorY - halfDotHeight;
                    if (!AppThemeManager.isTypeTwo()) {
                        dotTop += getResources().getDisplayMetrics().density * 1.0F + 0.5F;
                    }
                    float dotBottom = dotHeight + dotTop;
                    indicatorRect.left = dotLeft;
                    indicatorRect.top = dotTop;
                    indicatorRect.right = dotRight;
                    indicatorRect.bottom = dotBottom;
                    hintRedDot.drawText(canvas, tab.getTextResId(), tab.getBadgeText(), indicatorRect);
                }
            }
        }

        void setIndicatorColor(int color) {
            // The outer view draws the indicator, so it is invalidated rather than the strip.
            indicatorPaint.setColor(color);
            ViewCompat.postInvalidateOnAnimation(NearTabLayout.this);
        }

        void setIndicatorHeight(float height) {
            // Only a changed height causes a redraw.
            if (Float.compare(indicatorHeight, height) != 0) {
                this.indicatorHeight = height;
                ViewCompat.postInvalidateOnAnimation(NearTabLayout.this);
            }
        }

        /**
         * Set indicator state movement
         */
        void setIndicatorPositionFromTabPosition(int position, float positionOffset) {
            // A running tab-change animation is cancelled so the scroll-driven position wins.
            if (positionAnimator != null && positionAnimator.isRunning()) {
                positionAnimator.cancel();
            }
            this.selectedPosition = position;
            this.positionOffset = positionOffset;
            updateIndicatorForSelection();
        }

        @Override
        public void onRtlPropertiesChanged(int layoutDirection) {
            super.onRtlPropertiesChanged(layoutDirection);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With an UNSPECIFIED width this returns without measuring the children.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                return;
            }

            int width = MeasureSpec.getSize(widthMeasureSpec);
            @SuppressLint("RestrictedApi")
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            // With no tabs the normal LinearLayout measure runs.
            final int count = getChildCount();
            if (count == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Fixed mode tries the base size first. If any tab is wider than tabMaxWidth, or the
            // total exceeds the width minus margins and dividers, it switches to small text; if
            // still too wide, tabs are packed with half-divider gaps, otherwise spread evenly.
            if (tabMode == 1) {
                // After the first layout, fixed mode measures again with the text size already
                // chosen and skips the small-text decision until indicatorLaidOut is cleared.
                if (indicatorLaidOut) {
                    for (int i = 0; i < getChildCount(); i++) {
                        TabView child = (TabView) getChildAt(i);
                        if (child.textView != null) {
                            child.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                        }
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                    int childWidth = 0;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                        childWidth += child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
                    }
                    super.onMeasure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                    return;
                }
                // Each tab is measured at its natural width under a large AT_MOST bound before the
                // fit check.
                final int widthMeasureSpecOfModeFixed = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
                useSmallText = false;
                indicatorWidthRatio = NearTabLayout.this.indicatorWidthRatio;
                int childWidth = 0;
                for (int i = 0; i < count; i++) {
                    TabView child = (TabView) getChildAt(i);
                    layoutTabChild(child, 0, 0, LayoutParams.WRAP_CONTENT);
                    if (child.textView != null) {
                        child.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NearTabLayout.this.baseTextSize);
                    }
                    child.measure(widthMeasureSpecOfModeFixed, heightMeasureSpec);
                    int tabChildWidth = child.getMeasuredWidth();
                    // One tab wider than the per-tab maximum is enough to switch to small text,
                    // and the loop stops there.
                    if (tabChildWidth > tabMaxWidth) {
                        useSmallText = true;
                        break;
                    }
                    childWidth += tabChildWidth;
                }
                // Room needed for the margins and minimum dividers; e.g. 4 tabs, divider 16 and
                // margin 24 need 3×16 + 48 = 96 px, leaving width − 96 for tab content.
                int totalWidth = (count - 1) * tabMinDivider + tabMinMargin * 2;
                if (!useSmallText && childWidth > (width - totalWidth)) {
                    useSmallText = true;
                }
                // Small text also sets the working size and gives each text view the long-text
                // height and a 1.0 indicator ratio.
                if (useSmallText) {
                    tabTextSize = smallTextSize;
                    for (int i = 0; i < count; i++) {
                        TabView child = (TabView) getChildAt(i);
                        if (child.textView != null) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.textView.getLayoutParams();
                            lp.height = longTextViewHeight;
                            child.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                            indicatorWidthRatio = 1.0f;
                        }
                    }
                    final int width_small_child_spec = MeasureSpec.makeMeasureSpec(tabMaxWidth, MeasureSpec.AT_MOST);

                    int childWidthFinal = 0;
                    for (int i = 0; i < count; i++) {
                        View child = getChildAt(i);
                        child.measure(width_small_child_spec, heightMeasureSpec);
                        childWidthFinal += child.getMeasuredWidth();
                    }
                    // Still too wide in small text: tabs get half a divider on inner sides plus
                    // room for any badge at their end.
                    if (childWidthFinal > (width - (tabMinDivider * (count - 1)
                            + tabMinMargin * 2))) {
                        final int leftSpace = tabMinDivider / 2;
                        for (int i = 0; i < count; i++) {
                            View child = getChildAt(i);
                            int leftPadding;
                            int rightPadding;
                            if (i == 0) {
                                leftPadding = 0;
                                rightPadding = leftSpace;
                            } else if (i == count - 1) {
                                leftPadding = leftSpace;
                                rightPadding = 0;
                            } else {
                                leftPadding = leftSpace;
                                rightPadding = leftSpace;
                            }

                            // Tab与红点之间的距离
                            TabView childView = (TabView) child;
                            final Tab sonTab = childView.tab;
                            // Badge width plus the configured offset, never below 0; tabs without
                            // a badge get none.
                            int itemPadding = 0;
                            if (sonTab.getTextResId() != 0) {
                                itemPadding = hintRedDot.measureText(sonTab.getTextResId(), sonTab.getBadgeText()) + dotHorizontalOffset;
                                if (itemPadding < 0) {
                                    itemPadding = 0;
                                }
                            }

                            layoutTabChild(child, leftPadding, rightPadding + itemPadding, child.getMeasuredWidth());
                        }
                    } else {
                        distributeTabsEvenly(width, childWidthFinal);
                    }

                } else {
                    distributeTabsEvenly(width, childWidth);
                }
            } else {
                // Scrollable mode: each tab wraps up to tabMaxWidth and gets half a divider on
                // inner sides plus badge room.
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        tabMaxWidth, MeasureSpec.AT_MOST);

                final int leftSpace = tabMinDivider / 2;
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    layoutTabChild(child, 0, 0, LayoutParams.WRAP_CONTENT);
                    child.measure(childWidthMeasureSpec, heightMeasureSpec);
                    int leftPadding;
                    int rightPadding;
                    if (i == 0) {
                        leftPadding = 0;
                        rightPadding = leftSpace;
                    } else if (i == count - 1) {
                        leftPadding = leftSpace;

                        // The last tab with badge style 2 gets a full divider at its end.
                        if (((TabView) child).tab.getTextResId() == 2) {
                            rightPadding = tabMinDivider;
                        } else {
                            rightPadding = 0;
                        }
                    } else {
                        leftPadding = leftSpace;
                        rightPadding = leftSpace;
                    }


                    TabView childView = (TabView) child;
                    final Tab sonTab = childView.tab;
                    int itemPadding = 0;
                    if (sonTab.getTextResId() != 0) {
                        itemPadding = hintRedDot.measureText(sonTab.getTextResId(), sonTab.getBadgeText()) + dotHorizontalOffset;
                        if (itemPadding < 0) {
                            itemPadding = 0;
                        }
                    }


                    layoutTabChild(child, leftPadding, rightPadding + itemPadding, child.getMeasuredWidth());

                }
            }
            //Children Measure
            int childWidth = 0;
            // Under isTypeTwo spacing lives in margins and is added here; otherwise it is already
            // inside each child's measured width as padding.
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                childWidth += AppThemeManager.isTypeTwo()
                        ? child.getMeasuredWidth()
                        + (((LinearLayout.LayoutParams) child
                        .getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) child
                        .getLayoutParams()).rightMargin)
                        : child.getMeasuredWidth();
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Child positions are final only after this call, so indicator bounds are derived
            // afterwards.
            super.onLayout(changed, l, t, r, b);

            // Marks that fixed-mode measuring may reuse the chosen text size from now on.
            indicatorLaidOut = true;
            // A running indicator animation restarts for its remaining time from the new
            // positions, e.g. 30% into 300 ms resumes for 210 ms.
            if (positionAnimator != null && positionAnimator.isRunning()) {
                positionAnimator.cancel();
                final long duration = positionAnimator.getDuration();
                animateIndicatorToPosition(
                        selectedPosition,
                        Math.round((1f - positionAnimator.getAnimatedFraction())
                                * duration));
            } else {
                updateIndicatorForSelection();
            }

            if (!AppThemeManager.isTypeTwo() && textAnimationEnabled
                    && (positionAnimator == null || !positionAnimator.isRunning())) {
                // Reapplies the text colour state for the selected tab after each layout when
                // cross-fading text colours is on and no indicator animation is running.
                setScrollPositionInternal(selectedPosition, 0f, true, true);
            }

        }

        /**
         * Splits the spare width into count+1 gaps. If a gap is at least tabMinMargin, outer sides
         * get gap − tabMinMargin, since the view padding supplies the rest, and inner sides half a
         * gap. E.g. width 1000, tabs 700, 2 tabs, margin 24: gap 100, outer 76, inner 50 each.
         */
        private void distributeTabsEvenly(int totalWidth, int childWidth) {
            final int count = getChildCount();
            int width = totalWidth - childWidth;

            final int leftSpace = (width) / (count + 1);

            int leftPadding;
            int rigthPadding;
            // The check decides whether the outer margin fits inside an even gap.
            if (leftSpace >= tabMinMargin) {
                final int itemPadding = leftSpace / 2;
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);

                    if (i == 0) {
                        leftPadding = leftSpace - tabMinMargin;
                        rigthPadding = itemPadding;
                    } else if (i == count - 1) {
                        leftPadding = itemPadding;
                        rigthPadding = leftSpace - tabMinMargin;
                    } else {
                        leftPadding = itemPadding;
                        rigthPadding = itemPadding;
                    }

                    layoutTabChild(child, leftPadding, rigthPadding, child.getMeasuredWidth());
                }
            } else {
                // Otherwise the outer margins are taken out and the remainder is split over the
                // count − 1 inner gaps, with outer sides getting nothing.
                width -= tabMinMargin * 2;

                int tabs = count - 1;
                final int itemPadding = (width / tabs) / 2;

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);

                    if (i == 0) {
                        leftPadding = 0;
                        rigthPadding = itemPadding;
                    } else if (i == count - 1) {
                        leftPadding = itemPadding;
                        rigthPadding = 0;
                    } else {
                        leftPadding = itemPadding;
                        rigthPadding = itemPadding;
                    }
                    layoutTabChild(child, leftPadding, rigthPadding, child.getMeasuredWidth());
                }
            }
        }

        /**
         * 设置标签的宽度与起止间距
         *
         * @param child    the child
         * @param startPadding the start spacing
         * @param endPadding   the end spacing
         */
        private void layoutTabChild(View child, int startPadding,
                                    int endPadding, int childWidth) {
            // When isTypeTwo is false the spacing becomes padding inside a child widened to hold
            // it, which is measured again at once at that exact width and its current height.
            final LinearLayout.LayoutParams startLp = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (!AppThemeManager.isTypeTwo()) {
                startLp.width = childWidth + startPadding + endPadding;
                final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
                child.measure(MeasureSpec.makeMeasureSpec(startLp.width,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
                child.setPaddingRelative(startPadding, child.getPaddingTop(), endPadding, child.getPaddingBottom());
            } else {
                // Under isTypeTwo the spacing becomes margins, swapped for RTL, and the width is
                // left as given.
                startLp.width = childWidth;
                if (isRtl()) {
                    startLp.leftMargin = endPadding;
                    startLp.rightMargin = startPadding;
                } else {
                    startLp.leftMargin = startPadding;
                    startLp.rightMargin = endPadding;
                }
            }
        }

        boolean isRtl() {
            return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }

        private void updateIndicatorForSelection() {

            // The indicator spans the selected tab's text or custom view widened by
            // indicatorPadding; a tab whose content has no width yet gives -1,-1 and nothing is
            // drawn.
            View selectedTitle = getChildAt(selectedPosition);

            TabView selectedListener = (TabView) getChildAt(selectedPosition);
            final boolean isTitleVisibility = selectedListener != null && selectedListener.textView != null && selectedListener.customView == null;
            final boolean isCustomViewVisibility = selectedListener != null && selectedListener.customView != null;

            int left, right;
            if (isTitleVisibility) {
                final TextView selectedTitleView = selectedListener.textView;
                if (selectedTitleView.getWidth() <= 0) {
                    left = right = -1;
                } else {
                    left = selectedListener.getLeft() + selectedTitleView.getLeft() - indicatorPadding;
                    right = selectedListener.getLeft() + selectedTitleView.getRight() + indicatorPadding;

                    // While dragging, the span moves and resizes toward the next tab's content in
                    // proportion to the offset; both formulas give the current span at offset 0
                    // and the next one at 1. E.g. 100..200 toward 300..450 at 0.5 gives 200..325.
                    if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                        final TabView nextListener = (TabView) getChildAt(selectedPosition + 1);
                        View nextTitleView;
                        if (nextListener.customView != null) {
                            nextTitleView = nextListener.customView;
                        } else {
                            nextTitleView = nextListener.textView;
                        }

                        int nextTitleViewLeft;
                        int nextTitleViewRight;
                        if (nextTitleView != null) {
                            nextTitleViewLeft = nextListener.getLeft() + nextTitleView.getLeft() - indicatorPadding;
                            nextTitleViewRight = nextListener.getLeft() + nextTitleView.getRight() + indicatorPadding;
                        } else {
                            nextTitleViewLeft = nextListener.getLeft();
                            nextTitleViewRight = nextListener.getRight();
                        }
                        int nextTitleWidth = nextTitleViewRight - nextTitleViewLeft;
                        int currentTitleWidth = right - left;
                        int offsetTitleWidth = nextTitleWidth - currentTitleWidth;
                        int offsetTitleXDistance = nextTitleViewLeft - left;

                        // The first offset after rest seeds the comparison, so that call uses the
                        // second formula.
                        if (lastPositionOffset == 0f) {
                            lastPositionOffset = positionOffset;
                        }

                        // 滑动偏移大于0 则当前页面向左划，偏移小于0向右划
                        if ((positionOffset - lastPositionOffset) > 0) {

                            right = (int) (currentTitleWidth + offsetTitleWidth * positionOffset);
                            left = (int) (left + offsetTitleXDistance * positionOffset);
                        } else {
                            right = (int) (nextTitleWidth - offsetTitleWidth * (1 - positionOffset));
                            left = (int) (nextTitleViewLeft - offsetTitleXDistance * (1 - positionOffset));
                        }
                        right += left;
                        lastPositionOffset = positionOffset;
                    }
                    // In RTL, when the strip is narrower than the space inside the padding, both
                    // edges move by the leftover width.
                    left = adjustLeftForRtl(left);
                    right = adjustRightForRtl(right);
                }
            } else if (isCustomViewVisibility) {
                // Same calculation as the text branch, using the custom view's bounds.
                final View selectedCustomView = selectedListener.customView;
                if (selectedCustomView.getWidth() <= 0) {
                    left = right = -1;
                }else {
                    left = selectedListener.getLeft() + selectedCustomView.getLeft() - indicatorPadding;
                    right = selectedListener.getLeft() + selectedCustomView.getRight() + indicatorPadding;

                    if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                        final TabView nextListener = (TabView) getChildAt(selectedPosition + 1);
                        View nextCustomView;
                        if (nextListener.customView != null) {
                            nextCustomView = nextListener.customView;
                        } else {
                            nextCustomView = nextListener.textView;
                        }

                        int nextCustomViewLeft;
                        int nextCustomViewRight;
                        if (nextCustomView != null) {
                            nextCustomViewLeft = nextListener.getLeft() + nextCustomView.getLeft() - indicatorPadding;
                            nextCustomViewRight = nextListener.getLeft() + nextCustomView.getRight() + indicatorPadding;
                        } else {
                            nextCustomViewLeft = nextListener.getLeft();
                            nextCustomViewRight = nextListener.getRight();
                        }
                        int nextCustomWidth = nextCustomViewRight - nextCustomViewLeft;
                        int currentCustomWidth = right - left;
                        int offsetCustomWidth = nextCustomWidth - currentCustomWidth;
                        int offsetCustomXDistance = nextCustomViewLeft - left;

                        if (lastPositionOffset == 0f) {
                            lastPositionOffset = positionOffset;
                        }

                        // 滑动偏移大于0 则当前页面向左划，偏移小于0向右划
                        if ((positionOffset - lastPositionOffset) > 0) {

                            right = (int) (currentCustomWidth + offsetCustomWidth * positionOffset);
                            left = (int) (left + offsetCustomXDistance * positionOffset);
                        } else {
                            right = (int) (nextCustomWidth - offsetCustomWidth * (1 - positionOffset));
                            left = (int) (nextCustomViewLeft - offsetCustomXDistance * (1 - positionOffset));
                        }
                        right += left;
                        lastPositionOffset = positionOffset;
                    }
                    left = adjustLeftForRtl(left);
                    right = adjustRightForRtl(right);
                }
            } else if (selectedTitle == null || selectedTitle.getWidth() <= 0) {
                left = right = -1;
            } else {
                // Tabs with neither text nor custom view use the whole tab bounds, blended
                // linearly with the next tab by the offset.
                left = selectedTitle.getLeft();
                right = selectedTitle.getRight();

                if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = (int) (positionOffset * nextTitle.getLeft() + (1f - positionOffset)
                            * left);
                    right = (int) (positionOffset * nextTitle.getRight() + (1f - positionOffset)
                            * right);
                }
            }
            // Stores the bounds and requests a redraw only when they changed.
            setIndicatorBounds(left, right);
        }

        private int adjustLeftForRtl(int left) {
            if (isRtl()) {
                int scrollRange = NearTabLayout.this.getWidth() - NearTabLayout.this.getPaddingLeft()
                        - NearTabLayout.this.getPaddingRight() - getWidth();
                if (scrollRange > 0) {
                    left = left + scrollRange;
                }
            }
            return left;
        }

        private int adjustRightForRtl(int right) {
            if (isRtl()) {
                int scrollRange = NearTabLayout.this.getWidth() - NearTabLayout.this.getPaddingLeft()
                        - NearTabLayout.this.getPaddingRight() - getWidth();
                if (scrollRange > 0) {
                    right = right + scrollRange;
                }
            }
            return right;
        }

        void setIndicatorBounds(int left, int right) {
            // The bounds are rebuilt from the centre and half-width using integer division, so an
            // odd width loses one pixel, e.g. 100..205 becomes 100..204.
            int centerX = (left + right) / 2;
            int indicatorCenterXDistance = (right - left) / 2;

            final int newLeft = centerX - indicatorCenterXDistance;
            final int newRight = centerX + indicatorCenterXDistance;

            // Unchanged bounds cause no redraw.
            if (newLeft != indicatorLeft || newRight != indicatorRight) {
                // indicator的一小部分改变时更新
                indicatorLeft = newLeft;
                indicatorRight = newRight;
                ViewCompat.postInvalidateOnAnimation(NearTabLayout.this);
            }
        }

        void animateIndicatorToPosition(final int position, int duration) {

            // RTL decides on which side a distant target's collapsed indicator starts.
            final boolean isRtl = ViewCompat
                    .getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;

            boolean isLastPositionToCurrent = false;

            // A running animation toward the position recorded last time is cancelled, which makes
            // the colour fade start from the current text colours; any other running animation is
            // ended first so its final state applies.
            if (positionAnimator != null && positionAnimator.isRunning()) {
                if (position == lastTabPosition) {
                    positionAnimator.cancel();
                    isLastPositionToCurrent = true;
                } else {
                    positionAnimator.end();
                }
            }


            // A target index without a view just recomputes the indicator from the current
            // selection.
            final View targetView = getChildAt(position);
            if (targetView == null) {
                // If we don't have a view, just update the position now and return
                updateIndicatorForSelection();
                return;
            }
            final TabView targetListener = (TabView) targetView;
            // This is the tab selected before the change, because selectTab updates selectedTab
            // only after starting this animation.
            final TabView currentListener = (TabView) getChildAt(getSelectedTabPosition());
            final boolean isVisibility = targetListener.textView != null
                    && targetListener.customView == null;
            // Text tabs animate from the current indicator bounds to the target text span, and
            // cross-fade the old and new tab colours.
            if (isVisibility) {
                final TextView targetTitle = targetListener.textView;
                int startLeft = indicatorLeft;
                int startRight = indicatorRight;

                // Same padding resource as indicatorPadding, read again here.
                int padding = getResources().getDimensionPixelOffset(R.dimen.nx_tab_layout_indicator_padding);
                int targetLeft = adjustLeftForRtl(targetListener.getLeft() + targetTitle.getLeft() - padding);
                int targetRight = adjustRightForRtl(targetListener.getLeft() + targetTitle.getRight() + padding);

                int widthDiff = targetRight - targetLeft - (startRight - startLeft);
                int startDiff = targetLeft - startLeft;


                // animationDuration wins when set; otherwise the duration comes from
                // computeScrollDuration over the index distance.
                final int scrollDuration = computeScrollDuration(position, selectedPosition);
                positionAnimator = new ValueAnimator();
                positionAnimator.setDuration(animationDuration != -1 ? animationDuration : scrollDuration);
                // Fast-out-slow-in when colour cross-fade applies, otherwise a symmetric cubic
                // Bezier curve.
                if (!AppThemeManager.isTypeTwo() && textAnimationEnabled) {
                    positionAnimator.setInterpolator(new FastOutSlowInInterpolator());

                } else {
                    positionAnimator.setInterpolator(PathInterpolatorCompat
                            .create(0.33f, 0, 0.67f, 1));
                }

                positionAnimator.setIntValues(0, 1);
                // Colours start from the current values when reversing to the last position, else
                // from the plain normal and selected colours.
                final int startTextColor = isLastPositionToCurrent ? targetTitle.getCurrentTextColor() : normalTextColor;
                final int endTextColor = isLastPositionToCurrent ? currentListener.textView.getCurrentTextColor() : selectedTextColor;
                positionAnimator.addUpdateListener(new TabIndicatorUpdateListener(this,
                        targetTitle, startTextColor, currentListener, endTextColor, startRight, startLeft, widthDiff, startDiff, targetRight, targetLeft));
                positionAnimator.addListener(new TabSelectionResetListener(this, position, targetTitle, currentListener));


                positionAnimator.start();
            } else {
                // For other tabs startLeft and startRight are the target tab's bounds; the other
                // end is the current indicator for neighbouring moves, or a point 24 dp beyond the
                // tab on the side it is approached from for longer jumps.
                int startLeft = targetView.getLeft();
                int startRight = targetView.getRight();
                int targetLeft;
                int targetRight;
                // Neighbours differ by at most one index, e.g. 2 to 3 or 3 to 2.
                if (Math.abs(position - selectedPosition) <= 1) {

                    targetLeft = this.indicatorLeft;
                    targetRight = this.indicatorRight;
                } else {
                    final int offsetItem = dpToPx(24);
                    if (position < selectedPosition
                            ? !isRtl
                            : isRtl) {
                        // We're going end-to-start
                        targetLeft = startRight + offsetItem;
                        targetRight = targetLeft;
                    } else {
                        // We're going start-to-end
                        targetLeft = startLeft - offsetItem;
                        targetRight = targetLeft;
                    }
                }

                // The animator runs only when the two ends differ, using the duration passed in.
                if (targetLeft != startLeft || targetRight != startRight) {
                    ValueAnimator animator = positionAnimator = new ValueAnimator();
                    animator.setInterpolator(IntEvaluatorUtils.getInterpolator());
                    animator.setDuration(duration);
                    animator.setFloatValues(0, 1);
                    animator.addUpdateListener(new TabIndicatorInterpolator(this,
                            targetLeft, startLeft, targetRight, startRight));
                    animator.addListener(new TabColorResetListener(this, position,
                            targetListener, currentListener));
                    animator.start();
                }
            }
            // Recorded after the animation starts, so the next call can tell whether it heads back
            // to this position.
            lastTabPosition = getSelectedTabPosition();
        }

    }

    /**
     * 右侧按钮图标及其点击监听
     */
    private class TabDrawableInfo {
        /**
         * Bounds are set during each dispatchDraw and reused for hit-testing, so touches match
         * where the drawable was last drawn.
         */
        Drawable drawable;
        OnClickListener clickListener;

    }


}
