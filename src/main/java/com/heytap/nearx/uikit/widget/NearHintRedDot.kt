/*
 * Draws a hint dot or badge whose look, text placement and size all come from a TextDrawer
 * delegate. Setting the mode or text requests a new layout. onMeasure then asks the delegate for a
 * size unless a fixed width and height are both set. onDraw hands the delegate the full view
 * bounds, plus the offsets when either is non-zero.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.DelegateFactory
import com.heytap.nearx.uikit.internal.widget.TextDrawer

open class NearHintRedDot @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.NearHintRedDotStyle
) : View(context, attrs, defStyleAttr) {

    /**
     * onMeasure uses these only when both are non-zero; otherwise the delegate measures the
     * current mode and text.
     */
    private var fixedHeight: Int = 0
    private var fixedWidth: Int = 0
    private var offsetX: Int = 0
    private var offsetY: Int = 0

    private val bounds: RectF
    private val delegate: TextDrawer = DelegateFactory.createNearHintRedDotDelegate()

    private var mode = 0
    var pointMode: Int
        get() = mode
        set(value) {
            mode = value
            requestLayout()
        }

    /**
     * Every assignment, including the one made through pointNumber, calls requestLayout so the
     * badge is remeasured for the new text.
     */
    var pointText = ""
        set(value) {
            field = value
            requestLayout()
        }

    private var number = 0
    var pointNumber: Int
        get() = number
        set(value) {
            number = value
            // Zero clears the text, and any other number is shown in decimal, so 12 becomes "12"
            // and -3 becomes "-3".
            pointText = if (value == 0) "" else pointNumber.toString()
        }

    override fun onDraw(canvas: Canvas) {
        // One RectF is reset to the view's size on every draw rather than allocated each time.
        bounds.apply {
            left = 0F
            top = 0F
            right = this@NearHintRedDot.width.toFloat()
            bottom = this@NearHintRedDot.height.toFloat()
            if (offsetX != 0 || offsetY != 0) {
                delegate.drawTextWithPadding(canvas, pointMode, pointText, this, offsetX, offsetY)
            } else {
                delegate.drawText(canvas, pointMode, pointText, this)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth: Int
        val measuredHeight: Int
        if (fixedWidth != 0 && fixedHeight != 0) {
            measuredWidth = fixedWidth
            measuredHeight = fixedHeight
        } else {
            measuredWidth = delegate.measureText(pointMode, pointText)
            measuredHeight = delegate.measureTextHeight(pointMode, pointText)
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    init {
        val t = context.obtainStyledAttributes(attrs, R.styleable.NearHintRedDot, defStyleAttr, 0)
        // These write the backing fields directly, so no layout is requested and nxHintRedPointNum
        // produces no text; only nxHintRedPointText sets pointText here.
        mode = t.getInteger(R.styleable.NearHintRedDot_nxHintRedPointMode, 0)
        number = t.getInteger(R.styleable.NearHintRedDot_nxHintRedPointNum, 0)
        if (t.hasValue(R.styleable.NearHintRedDot_nxHintRedPointText)) {
            pointText = "${t.getString(R.styleable.NearHintRedDot_nxHintRedPointText)}"
        }
        delegate.initFromAttributes(
            context, attrs, R.styleable.NearHintRedDot,
            defStyleAttr, 0
        )
        t.recycle()
        bounds = RectF()
    }
}
