/*
 * Switch widget whose drawing and checked animation are delegated to a renderer chosen once from
 * the app theme type. The renderer and the widget share one SwitchBean that holds sizes, colors
 * and animated values. The constructor fills that bean from styled attributes, then resets the
 * renderer and binds its animators to this view. Setters write a bean field and invalidate.
 * onMeasure lets the renderer refresh the bean before sizing, and onDraw passes the bean together
 * with the checked, enabled and RTL state. setChecked animates only once the view is laid out and
 * attached; otherwise it snaps the bean to the new state.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DarkModeUtils
import com.heytap.nearx.uikit.utils.RtlUtils
import com.heytap.nearx.uikit.internal.widget.CircleSwitchRenderer
import com.heytap.nearx.uikit.internal.widget.ColorCircleSwitchRenderer
import com.heytap.nearx.uikit.internal.widget.ScaleSwitchDrawer
import com.heytap.nearx.uikit.internal.widget.SwitchBean
import com.heytap.nearx.uikit.internal.widget.SwitchDrawer
import com.heytap.nearx.uikit.internal.widget.TranslateSwitchDrawer
import kotlin.math.max

@Suppress("unused")
open class NearSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CompoundButton(context, attrs, defStyleAttr), Checkable {

    /**
     * Chosen in init and never replaced; it owns the animators that drive checked transitions.
     */
    private val renderer: SwitchDrawer
    /**
     * Shared state read by the renderer, and mutated by the setters, the renderer itself and
     * onMeasure.
     */
    private val switchStyle: SwitchBean
    /**
     * Set by markLaidOut so that setChecked can animate even while the platform isLaidOut flag is
     * still false; it is never cleared.
     */
    private var laidOut = false
    /**
     * Off by default. toggle fires haptic feedback only when this is true.
     */
    private var tactileFeedbackEnabled = false

    init {
        // The first matching theme check wins, and the color circle renderer is the fallback when
        // none match.
        renderer = when {
            AppThemeManager.isTypeOne() -> ScaleSwitchDrawer()
            AppThemeManager.isTypeTwo() -> TranslateSwitchDrawer()
            AppThemeManager.isTypeThree() -> CircleSwitchRenderer()
            else -> ColorCircleSwitchRenderer()
        }
        switchStyle = SwitchBean()

        // Values come from the XML attributes, then from the NearSwitchStyle theme attribute. Any
        // attribute still unset reads as 0 below.
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.NearSwitch, R.attr.NearSwitchStyle, 0
        )

        with(switchStyle) {
            trackWidth = typedArray.getDimensionPixelSize(R.styleable.NearSwitch_nxBarWidth, 0)
            trackHeight = typedArray.getDimensionPixelSize(R.styleable.NearSwitch_nxBarHeight, 0)
            outerCircleStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.NearSwitch_nxOuterCircleStrokeWidth, 0)
            uncheckedTrackColor = typedArray.getColor(R.styleable.NearSwitch_nxBarUncheckedColor, 0)
            checkedTrackColor = typedArray.getColor(R.styleable.NearSwitch_nxBarCheckedColor, 0)
            // Unlike the neighbouring sizes, this reads a pixel offset, so the dimension is
            // truncated rather than rounded.
            outerCircleWidth = typedArray.getDimensionPixelOffset(R.styleable.NearSwitch_nxOuterCircleWidth, 0)
            outerCircleColor = typedArray.getColor(R.styleable.NearSwitch_nxOuterCircleColor, 0)
            outerCircleUncheckedColor = typedArray.getColor(R.styleable.NearSwitch_nxOuterCircleUncheckedColor, 0)
            thumbWidth = typedArray.getDimensionPixelSize(R.styleable.NearSwitch_nxInnerCircleWidth, 0)
            thumbColor = typedArray.getColor(R.styleable.NearSwitch_nxInnerCircleColor, 0)
            thumbInset = typedArray.getDimensionPixelSize(R.styleable.NearSwitch_nxCirclePadding, 0)
            uncheckedDisabledTrackColor = typedArray.getColor(R.styleable.NearSwitch_nxBarUncheckedDisabledColor, 0)
            checkedDisabledTrackColor = typedArray.getColor(R.styleable.NearSwitch_nxBarCheckedDisabledColor, 0)
            // The inner-circle disabled colors are stored in uncheckedThumbColor and
            // checkedThumbColor, which are the fields the InnerCircle disabled-color accessors
            // read and write.
            uncheckedThumbColor = typedArray.getColor(R.styleable.NearSwitch_nxInnerCircleUncheckedDisabledColor, 0)
            checkedThumbColor = typedArray.getColor(R.styleable.NearSwitch_nxInnerCircleCheckedDisabledColor, 0)
            outerCircleUncheckedDisabledColor = typedArray.getColor(R.styleable.NearSwitch_nxOuterCircleUncheckedDisabledColor, 0)
            outerCircleCheckedDisabledColor = typedArray.getColor(R.styleable.NearSwitch_nxOuterCircleCheckedDisabledColor, 0)
            // barTranslation is what remains of the track after both insets and the outer circle;
            // e.g. trackWidth 40, thumbInset 2, outerCircleWidth 20 gives 40 - 4 - 20 = 16.
            barTranslation = trackWidth - thumbInset * 2 - outerCircleWidth
        }
        // Recycled only after every value has been copied into the bean; the array must not be
        // read after this call.
        typedArray.recycle()

        // Turns off the system's automatic dark recoloring for this view, so the supplied colors
        // are drawn as given.
        DarkModeUtils.setForceDarkAllowed(this, false)
        // The renderer is reset before its animators are bound to this view.
        renderer.reset()
        renderer.initAnimators(this)
    }

    /**
     * Callers can use this to make later setChecked calls animate before the platform reports a
     * completed layout.
     */
    fun markLaidOut() {
        laidOut = true
    }

    /** 获取外部圆的颜色 */
    fun getOuterCircleColor(): Int = switchStyle.outerCircleColor

    /** 设置外部圆的颜色 */
    fun setOuterCircleColor(@ColorInt color: Int) {
        // Each setter stores its value in the shared bean and invalidates, so the change shows on
        // the next onDraw. No value is range-checked.
        switchStyle.outerCircleColor = color
        invalidate()
    }

    /** 获取关闭状态的外部圆的颜色 */
    fun getOuterCircleUncheckedColor(): Int = switchStyle.outerCircleUncheckedColor

    /** 设置关闭状态的外部圆型的颜色 */
    fun setOuterCircleUncheckedColor(@ColorInt color: Int) {
        switchStyle.outerCircleUncheckedColor = color
        invalidate()
    }

    /** 获取开启状态的禁用状态外部圆的颜色 */
    fun getOuterCircleCheckedDisabledColor(): Int = switchStyle.outerCircleCheckedDisabledColor

    /** 设置开启状态的禁用状态外部圆型的颜色 */
    fun setOuterCircleCheckedDisabledColor(@ColorInt color: Int) {
        switchStyle.outerCircleCheckedDisabledColor = color
        invalidate()
    }

    /** 获取关闭状态的禁用状态外部圆的颜色 */
    fun getOuterCircleUncheckedDisabledColor(): Int = switchStyle.outerCircleUncheckedDisabledColor

    /** 设置关闭状态的禁用状态外部圆型的颜色 */
    fun setOuterCircleUncheckedDisabledColor(@ColorInt color: Int) {
        switchStyle.outerCircleUncheckedDisabledColor = color
        invalidate()
    }

    /** 滑块的缩放比例 */
    fun getCircleScale(): Float = switchStyle.scale

    /** 滑块的缩放比例 */
    fun setCircleScale(circleCheckedScale: Float) {
        switchStyle.scale = circleCheckedScale
        invalidate()
    }

    /** 滑块的颜色 */
    fun getCircleColor(): Int = switchStyle.circleColor

    /** 滑块的颜色 */
    fun setCircleColor(@ColorInt color: Int) {
        switchStyle.circleColor = color
        invalidate()
    }

    /** 滑块在x轴方向的缩放比例 */
    fun getCircleScaleX(): Float = switchStyle.barScaleX

    /** 滑块在x轴方向的缩放比例 */
    fun setCircleScaleX(circleCheckedScaleX: Float) {
        switchStyle.barScaleX = circleCheckedScaleX
        invalidate()
    }

    /** 内部圆的颜色 */
    fun getInnerCircleColor(): Int = switchStyle.thumbColor

    /** 内部圆的颜色 */
    fun setInnerCircleColor(@ColorInt color: Int) {
        switchStyle.thumbColor = color
        invalidate()
    }

    /** 内部圆的透明度 */
    fun getInnerCircleAlpha(): Float = switchStyle.innerCircleAlpha

    /** 内部圆的透明度 */
    fun setInnerCircleAlpha(circleCheckedAlpha: Float) {
        switchStyle.innerCircleAlpha = circleCheckedAlpha
        invalidate()
    }

    /** 开启状态的禁用状态内部圆的颜色 */
    fun getInnerCircleCheckedDisabledColor(): Int = switchStyle.checkedThumbColor

    /** 开启状态的禁用状态内部圆的颜色 */
    fun setInnerCircleCheckedDisabledColor(@ColorInt color: Int) {
        switchStyle.checkedThumbColor = color
        invalidate()
    }

    /** 关闭状态的禁用状态内部圆的颜色 */
    fun getInnerCircleUncheckedDisabledColor(): Int = switchStyle.uncheckedThumbColor

    /** 关闭状态的禁用状态内部圆的颜色 */
    fun setInnerCircleUncheckedDisabledColor(@ColorInt color: Int) {
        switchStyle.uncheckedThumbColor = color
        invalidate()
    }

    /** 滑块的x轴位移 */
    fun getCircleTranslation(): Int = switchStyle.circleTranslation

    /** 滑块的x轴位移 */
    fun setCircleTranslation(circleTranslation: Int) {
        switchStyle.circleTranslation = circleTranslation
        invalidate()
    }

    /** 滑块的边界 */
    fun getCircleRect(): RectF = renderer.getBounds()

    /** 轨道的颜色 */
    fun getBarColor(): Int = switchStyle.thumbSize

    /** 轨道的颜色 */
    fun setBarColor(@ColorInt color: Int) {
        switchStyle.thumbSize = color
        invalidate()
    }

    /**获取开启状态的禁用状态轨道的颜色*/
    fun getBarCheckedDisabledColor(): Int = switchStyle.checkedDisabledTrackColor

    /**设置开启状态的禁用状态轨道的颜色*/
    fun setBarCheckedDisabledColor(@ColorInt color: Int) {
        switchStyle.checkedDisabledTrackColor = color
        invalidate()
    }

    /**获取关闭状态的禁用状态轨道的颜色*/
    fun getBarUncheckedDisabledColor(): Int = switchStyle.uncheckedDisabledTrackColor

    /**设置关闭状态的禁用状态轨道的颜色*/
    fun setBarUncheckedDisabledColor(@ColorInt color: Int) {
        switchStyle.uncheckedDisabledTrackColor = color
        invalidate()
    }

    /** 开启状态轨道的颜色 */
    fun getBarCheckedColor(): Int = switchStyle.checkedTrackColor

    /** 开启状态轨道的颜色 */
    fun setBarCheckedColor(@ColorInt color: Int) {
        switchStyle.checkedTrackColor = color
        invalidate()
    }

    /** 关闭状态轨道的颜色 */
    fun getBarUnCheckedColor(): Int = switchStyle.uncheckedTrackColor

    /** 关闭状态轨道的颜色 */
    fun setBarUnCheckedColor(@ColorInt color: Int) {
        switchStyle.uncheckedTrackColor = color
        invalidate()
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Cancelling the renderer's animation here stops a running transition when the view jumps
        // to its current state without animating.
        renderer.cancelAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        // The checked, enabled and RTL flags are read fresh on every draw, so the renderer needs
        // no cached copy of them.
        renderer.draw(canvas, isChecked, isEnabled, RtlUtils.isRtl(this), switchStyle)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The renderer updates the bean for the current checked state before any size is computed
        // from it.
        renderer.updateBeanForView(isChecked, this, switchStyle)
        // 外部圆超出轨道高度的部分
        var topOffset = switchStyle.outerCircleWidth - switchStyle.trackHeight
        // Clamped to 0, so a thumb smaller than the track adds no extra space.
        if (topOffset < 0) topOffset = 0
        // Example: outerCircleWidth 24, trackHeight 20, outerPadding 3 and trackWidth 40 give
        // topOffset 4 and width 8 + 6 + 40 = 54.
        val width = topOffset * 2 + (switchStyle.outerPadding * 2 + switchStyle.trackWidth)
        val maxHeight = max(switchStyle.outerCircleWidth, switchStyle.trackHeight)
        // Continuing the example, the height is 6 + 24 + 4 = 34. The parent's measure specs are
        // overridden here, so the size depends only on the bean.
        setMeasuredDimension(width, switchStyle.outerPadding * 2 + maxHeight + topOffset)
    }

    override fun setChecked(checked: Boolean) {
        // An unchanged state returns early, which avoids restarting the animation and redundant
        // invalidates.
        if (checked == isChecked) {
            return
        }
        // The base class updates the checked state and notifies its checked-change listener before
        // the renderer is touched below.
        super.setChecked(checked)
        if (renderer != null) {
            // Either the manual flag or the platform flag counts as laid out.
            val isLayout = laidOut || isLaidOut
            val isCheckedFina = isChecked
            // Animating needs both a layout and a window. Otherwise updateBean moves the bean
            // straight to the final state.
            if (isLayout && isAttachedToWindow) {
                renderer.startAnimation(this, isCheckedFina, RtlUtils.isRtl(this), switchStyle)
            } else {
                renderer.updateBean(isCheckedFina, switchStyle)
            }
            invalidate()
        }
    }

    /** 设置是否启用触觉反馈，默认false */
    fun setTactileFeedbackEnabled(enable: Boolean) {
        tactileFeedbackEnabled = enable
    }

    override fun toggle() {
        // Goes through setChecked, so a toggle animates under the same laid-out and attached
        // rules.
        isChecked = !isChecked
        // Feedback fires after the state change, and only when it is enabled.
        if (tactileFeedbackEnabled) {
            // 触觉反馈类型
            performHapticFeedback(302)
        }
    }
}
