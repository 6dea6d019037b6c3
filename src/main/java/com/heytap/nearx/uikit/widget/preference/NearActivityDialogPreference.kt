/*
 * Defines a list preference whose row shows up to three status texts, an assignment text and a
 * jump-mark widget, with its list dialog drawn from a fixed layout. The constructor reads two
 * styled attribute sets and passes each value through the matching setter. Each setter stores its
 * value and calls notifyChanged only when the value differs. onBindViewHolder later reads the
 * stored fields to fill or hide the row's views, choose the row background and, under the type-two
 * theme, adjust padding, margins, sizes and text colors.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.internal.widget.preference.PreferenceBackgrounds

/**
 * Preference for showing an activity dialog
 *
 * There are three mapping of jump status, which is nxJumpStatus1, nxJumpStatus2 and nxJumpStatus3.
 * nxJumpStatus1 is a string of 1st state of activity, nxJumpStatus2 is a string of 2nd state of activity
 * and nxJumpStatus3 is a string of 3rd state of activity.
 *
 *
 * Another mapping attribute is nxJumpMark, the drawable of the jump mark.
 * The default style of Preference mapped by NearActivityDialogPreferenceStyle.
 */
open class NearActivityDialogPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.NearActivityDialogPreferenceStyle,
    defStyleRes: Int = 0
) : ListPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Row slot for the background; only 0 to 3 index PreferenceBackgrounds.backgrounds, and any
     * other value falls back to the selector drawable when bound.
     */
    private var position: Int = 3
    private var showDivider: Boolean = true
    private var dividerDrawable: Drawable? = null
    /**
     * This initial false never reaches a bind, because the constructor overwrites it with the
     * attribute value, whose default is true.
     */
    private var groupMode: Boolean = false

    private var assignment: CharSequence? = null

    private var jumpStatus1: CharSequence? = null
    private var jumpStatus2: CharSequence? = null
    private var jumpStatus3: CharSequence? = null

    init {

        // The jump attributes are resolved against defStyleAttr, so the theme's style can supply
        // the statuses and the jump mark when the XML does not.
        val jumpAttrs = context
            .obtainStyledAttributes(attrs, R.styleable.NXColorJumpPreference, defStyleAttr, 0)

        // The nxJumpMark drawable is what fills dividerDrawable, which onBindViewHolder later
        // paints as the jump widget's background.
        setDividerDrawable(
            DrawableUtils
                .getDrawable(context, jumpAttrs, R.styleable.NXColorJumpPreference_nxJumpMark)
        )
        setJumpStatus1(
            jumpAttrs.getText(
                R.styleable.NXColorJumpPreference_nxJumpStatus1
            )
        )
        setJumpStatus2(
            jumpAttrs.getText(
                R.styleable.NXColorJumpPreference_nxJumpStatus2
            )
        )
        setJumpStatus3(
            jumpAttrs.getText(
                R.styleable.NXColorJumpPreference_nxJumpStatus3
            )
        )
        // Values are read before recycle because the TypedArray must not be used afterwards; the
        // second attribute set is read in a new array.
        jumpAttrs.recycle()

        val preferenceAttrs = context
            .obtainStyledAttributes(attrs, R.styleable.NXColorPreference, defStyleAttr, 0)

        position = preferenceAttrs.getInt(
            R.styleable.NXColorPreference_nxPreferencePosition,
            3
        )
        // The current field value, true, is the default, so a missing attribute leaves the setter
        // with nothing to change.
        setShowDivider(preferenceAttrs.getBoolean(R.styleable.NXColorPreference_nxShowDivider, showDivider))

        // The default is true, so unless the XML sets nxIsGroupMode to false, the selector
        // background is used whatever the position.
        groupMode = preferenceAttrs.getBoolean(R.styleable.NXColorPreference_nxIsGroupMode, true)

        setAssignment(preferenceAttrs.getText(R.styleable.NXColorPreference_nxAssignment))
        // refreshDividerDrawable only notifies, so an nxDividerDrawable value is not stored and
        // the jump widget keeps the nxJumpMark drawable.
        refreshDividerDrawable(
            DrawableUtils.getDrawable(
                context, preferenceAttrs,
                R.styleable.NXColorPreference_nxDividerDrawable
            )
        )
        preferenceAttrs.recycle()
    }

    /**
     * Sets the first jump status text.
     *
     * @param status the status text
     */
    fun setJumpStatus1(status: CharSequence?) {
        // A refresh happens only on a real change: value to null, or a non-null value that is not
        // equal to the old one; null to null and equal texts are skipped.
        if (status == null && this.jumpStatus1 != null
            || status != null && status != this.jumpStatus1
        ) {
            this.jumpStatus1 = status
            notifyChanged()
        }
    }

    /**
     * Sets the second jump status text.
     *
     * @param status the status text
     */
    fun setJumpStatus2(status: CharSequence?) {
        // Same change test as setJumpStatus1, applied to the second status.
        if (status == null && this.jumpStatus2 != null
            || status != null && status != this.jumpStatus2
        ) {
            this.jumpStatus2 = status
            notifyChanged()
        }
    }

    /**
     * Sets the third jump status text.
     *
     * @param status the status text
     */
    fun setJumpStatus3(status: CharSequence?) {
        // Same change test as setJumpStatus1, applied to the third status.
        if (status == null && this.jumpStatus3 != null
            || status != null && status != this.jumpStatus3
        ) {
            this.jumpStatus3 = status
            notifyChanged()
        }
    }

    /**
     * set assignment
     *
     * @param assignment the assignment text
     */
    fun setAssignment(assignment: CharSequence?) {
        // The two branches together cover any change, including clearing to null, and skip a
        // repeat of the same text.
        if (assignment == null && this.assignment != null) {
            this.assignment = assignment
            notifyChanged()
        } else if (assignment != null && assignment != this.assignment) {
            this.assignment = assignment
            notifyChanged()
        }
    }

    @LayoutRes
    override fun getDialogLayoutResource(): Int {
        // The list dialog always uses this layout, whatever dialogLayout the attributes give.
        return R.layout.nx_color_preference_listview
    }

    override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)

        // With a drawable the widget shows it as its background; with none it becomes GONE so it
        // takes no space; a layout without this id is left alone.
        val dividerView = view.findViewById(R.id.nx_color_preference_widget_jump)
        if (dividerView != null && dividerDrawable != null) {
            dividerView.setBackgroundDrawable(dividerDrawable)
            dividerView.visibility = View.VISIBLE
        } else if (dividerView != null) {
            dividerView.visibility = View.GONE
        }

        val statusView1 = view.findViewById(R.id.color_statusText1)
        // Only a TextView with this id is touched, so layouts that lack the status view are
        // skipped.
        if (statusView1 is TextView) {
            val textView = statusView1 as TextView?
            val text1 = jumpStatus1
            // TextUtils.isEmpty is true for both null and "", so an unset or blank status hides
            // the view instead of showing an empty line.
            if (!TextUtils.isEmpty(text1)) {
                textView!!.text = text1
                textView.visibility = View.VISIBLE
            } else {
                textView!!.visibility = View.GONE
            }
        }

        val statusView2 = view.findViewById(R.id.color_statusText2)
        if (statusView2 is TextView) {
            val textView = statusView2 as TextView?
            val text2 = jumpStatus2
            if (!TextUtils.isEmpty(text2)) {
                textView!!.text = text2
                textView.visibility = View.VISIBLE
            } else {
                textView!!.visibility = View.GONE
            }
        }

        val statusView3 = view.findViewById(R.id.color_statusText3)
        if (statusView3 is TextView) {
            val textView = statusView3 as TextView?
            val text3 = jumpStatus3
            if (!TextUtils.isEmpty(text3)) {
                textView!!.text = text3
                textView.visibility = View.VISIBLE
            } else {
                textView!!.visibility = View.GONE
            }
        }

        //set up assignment
        val assignmentview = view.findViewById(R.id.assignment)
        if (assignmentview is TextView) {
            val textView = assignmentview as TextView?
            val assignmentText = assignment
            // Same rule as the statuses: a null or empty assignment hides the view.
            if (!TextUtils.isEmpty(assignmentText)) {
                textView!!.text = assignmentText
                textView.visibility = View.VISIBLE
            } else {
                textView!!.visibility = View.GONE
            }
        }

        // Initialize the background of the current view.
        var pos: Int = position
        // Example: groupMode false and position 2 gives backgrounds[2]; position 5 or -1, or
        // groupMode true, gives the selector.
        if (groupMode || pos < 0 || pos > 3) {
            view.itemView.setBackgroundResource(R.drawable.nx_color_preference_bg_selector)
        } else {
            view.itemView.setBackgroundResource(PreferenceBackgrounds.backgrounds[pos])
        }
        // The rest of binding runs only under the type-two theme and changes layout params and
        // colors on the bound views.
        if (AppThemeManager.isTypeTwo()) {
            // 20dp becomes 60px at density 3.0. endPadding is the container's end padding.
            val startPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, context.resources.displayMetrics).toInt()
            // Starts at 20dp but becomes 0 below when the widget frame holds children, so the
            // widget reaches the container's end edge.
            var endPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, context.resources.displayMetrics).toInt()
            val widgetFrame = view.findViewById(android.R.id.widget_frame)
            val container = view.findViewById(R.id.nx_theme1_preference)
            if (widgetFrame is LinearLayout) {
                if (widgetFrame.childCount > 0) {
                    // Both margins are set to 8dp, which is 24px at density 3.0.
                    if (widgetFrame.layoutParams is LinearLayout.LayoutParams) {
                        (widgetFrame
                            .layoutParams as LinearLayout.LayoutParams)
                            .marginStart = TypedValue.applyDimension(
                            1, 8.0f, widgetFrame.resources.displayMetrics
                        ).toInt()
                        (widgetFrame
                            .layoutParams as LinearLayout.LayoutParams)
                            .marginEnd = TypedValue.applyDimension(
                            1, 8.0f, widgetFrame.resources.displayMetrics
                        ).toInt()
                    }
                    // Gives the widget frame a minimum 45dp square, which is 135px at density 3.0,
                    // with its content centered.
                    widgetFrame.minimumWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0f, widgetFrame.resources.displayMetrics).toInt()
                    widgetFrame.minimumHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0f, widgetFrame.resources.displayMetrics).toInt()
                    widgetFrame.gravity = Gravity.CENTER
                    // With exactly one child, that child is centered and its margins cleared so
                    // the frame's own margins decide the spacing.
                    if (widgetFrame.childCount == 1) {
                        (widgetFrame.getChildAt(0)
                            .layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER
                        (widgetFrame.getChildAt(0)
                            .layoutParams as LinearLayout.LayoutParams).marginStart = 0
                        (widgetFrame.getChildAt(0)
                            .layoutParams as LinearLayout.LayoutParams).marginEnd = 0
                        if (widgetFrame.getChildAt(0) is LinearLayout) {
                            (widgetFrame.getChildAt(0) as LinearLayout).gravity = Gravity.CENTER
                        }
                    }
                    endPadding = 0
                }
            }
            // The jump widget's margins are cleared so the spacing comes only from the container
            // padding.
            val dividerView1 = view.findViewById(R.id.nx_color_preference_widget_jump)
            if (dividerView1 != null && dividerView1.layoutParams is LinearLayout.LayoutParams) {
                (dividerView1
                    .layoutParams as LinearLayout.LayoutParams).marginStart = 0
                (dividerView1.layoutParams as LinearLayout.LayoutParams).marginEnd = 0
            }
            // Example at density 3.0: 60px start and 60px end, or 60px start and 0 end when the
            // widget frame has children.
            container?.setPaddingRelative(startPadding, 0, endPadding, 0)

            if (container != null) {
                // 64dp is 192px at density 3.0.
                container.minimumHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f,
                    container.resources.displayMetrics).toInt()
            }
            val titleView = view.findViewById(android.R.id.title)
            if (titleView is TextView) {
                // Context.getColorStateList exists only from API 23, so older devices go through
                // the deprecated Resources call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    @Suppress("DEPRECATION")
                    val colorTitleStateList = context.resources
                        .getColorStateList(R.color.nx_color_preference_title_color_theme2)
                    titleView.setTextColor(colorTitleStateList)
                } else {
                    val colorTitleStateList = context
                        .getColorStateList(R.color.nx_color_preference_title_color_theme2)
                    titleView.setTextColor(colorTitleStateList)
                }
            }
            // Same version split as the title, for the secondary text color.
            val summaryView = view.findViewById(android.R.id.summary)
            if (summaryView is TextView) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    @Suppress("DEPRECATION")
                    val colorSummStateList = context.resources
                        .getColorStateList(R.color.nx_preference_secondary_text_color_theme2)
                    summaryView.setTextColor(colorSummStateList)
                } else {
                    val colorSummStateList = context
                        .getColorStateList(R.color.nx_preference_secondary_text_color_theme2)
                    summaryView.setTextColor(colorSummStateList)
                }
            }
        }
    }

    /**
     * Set the [Drawable] of [dividerDrawable].
     *
     * @param drawable
     * The [Drawable].
     */
    fun setDividerDrawable(drawable: Drawable?) {
        // Drawable keeps Object.equals, so this compares references and only a different instance
        // triggers a refresh.
        if (this.dividerDrawable != drawable) {
            this.dividerDrawable = drawable
            notifyChanged()
        }
    }

    /**
     * Notifies a change when a drawable is given; the drawable itself is not stored.
     *
     * @param drawable the divider drawable
     */
    fun refreshDividerDrawable(drawable: Drawable?) {
        // A null drawable leads to no notify, and a non-null one is not kept.
        if (drawable != null) {
            notifyChanged()
        }
    }

    /**
     * Whether or not to draw the divider drawable.
     *
     * @param showDivider
     * To draw the divider drawable or not.
     */
    fun setShowDivider(showDivider: Boolean) {
        // Only a real change stores the flag and triggers notifyChanged.
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider
            notifyChanged()
        }
    }

}
