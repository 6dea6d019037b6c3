/*
 * Reads badge styling from theme attributes, then measures and paints a hint badge: either a plain
 * filled dot or a filled circle or pill with centered text. initFromAttributes must run before any
 * other method, because it creates both paints and sets the lateinit and notNull fields that the
 * others read; a call made earlier throws. The measure methods return sizes from the same text
 * paint, and the draw methods fill whatever rectangle they are handed. Mode 1 means a plain dot;
 * modes 2 and 3 draw text; any other mode draws nothing and measures as 0.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import com.heytap.nearx.uikit.R
import kotlin.properties.Delegates

/**
 *
 * RedDot draw logic
 */
class HintRedDotPainter : TextDrawer{

    /**
     * Holds the text color and the text size; measureText results depend on this size, so
     * measuring and drawing stay consistent.
     */
    private lateinit var mTextPaint: TextPaint
    private lateinit var mBgPaint: Paint
    private lateinit var mContext: Context
    /**
     * The text size in pixels, taken from the attribute or defaulting to 10dp; a value of 0 leaves
     * the paint's size unchanged in drawTextWithPadding.
     */
    private var textSize: Int = 0
    private var mBgColor by Delegates.notNull<Int>()
    private var mTextColor by Delegates.notNull<Int>()
    /**
     * The size returned for mode 1 by both measure methods; it defaults to 8dp.
     */
    private var mDotDiameter by Delegates.notNull<Int>()
    /**
     * The height returned by measureTextHeight when the text is wider than "99"; it defaults to
     * 14dp.
     */
    private var mViewHeight by Delegates.notNull<Int>()


    override fun initFromAttributes(context: Context, attributeSet: AttributeSet?, attrs: IntArray, defStyleAttr: Int, defStyleRes: Int) {
        this.mContext = context
        // The caller supplies attrs, so the NearHintRedDot indexes used below must match positions
        // in that array.
        val array = mContext.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes)

        mBgColor = array.getColor(R.styleable.NearHintRedDot_nxHintRedDotColorV2, Color.parseColor("#EB0028"))
        mTextColor = array.getColor(R.styleable.NearHintRedDot_nxHintRedDotTextColorV2, Color.WHITE)
        // Each default dp value is converted to pixels and truncated to an Int; for example, 10dp
        // at density 2.5 gives 25.
        textSize = array.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHintRedDotTextSizeV2, mContext.resources.run {
            displayMetrics
        }.run {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, this)
        }.toInt())
        mDotDiameter = array.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHintRedDotDiameterV2, mContext.resources.run {
            displayMetrics
        }.run {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, this)
        }.toInt())
        mViewHeight = array.getDimensionPixelSize(R.styleable.NearHintRedDot_nxHintRedDotHeightV2, mContext.resources.run {
            displayMetrics
        }.run {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, this)
        }.toInt())

        // Recycled only after every attribute has been read, because reading after recycle is not
        // allowed.
        array.recycle()

        mTextPaint = TextPaint()
        mTextPaint.run {
            isAntiAlias = true
            color = mTextColor
            // The qualified this is needed because TextPaint has its own textSize property inside
            // run.
            textSize = this@HintRedDotPainter.textSize.toFloat()
        }

        mBgPaint = Paint()
        mBgPaint.run {
            isAntiAlias = true
            color = mBgColor
            style = Paint.Style.FILL
        }
    }

    // Modes: 1 draws a plain red dot, 2 and 3 draw a number
    override fun drawText(canvas: Canvas, redDotMode: Int, pointText: String, rectF: RectF) {
        // Empty text in modes 2 and 3 draws nothing at all, not even the background.
        when (redDotMode) {
            2, 3 -> {
                if (!TextUtils.isEmpty(pointText)) {
                    val textWidth = mTextPaint.measureText(pointText).toInt()
                    val maxTextWidth = mTextPaint.measureText("99").toInt()
                    // Any text wider than "99" gets a pill with a corner radius of half the rect
                    // height; "99" or narrower gets a circle whose radius is also half the height,
                    // centred in the rect.
                    if (textWidth > maxTextWidth) {
                        canvas.drawRoundRect(rectF.left, rectF.top, rectF.right, rectF.bottom, rectF.height() / 2, rectF.height() / 2, mBgPaint)
                    } else {
                        canvas.drawCircle((rectF.left + rectF.right) / 2f, (rectF.top + rectF.bottom) / 2f, rectF.height() / 2f, mBgPaint)
                    }

                    val fontMetrics = mTextPaint.fontMetricsInt
                    // Puts the vertical middle of the glyphs at the rect centre. For top 0, bottom
                    // 28, ascent -22 and descent 6: (0 + 28 + 22 - 6) / 2 = 22.
                    val baseLineY = (rectF.top + rectF.bottom - fontMetrics.ascent - fontMetrics.descent).toInt() / 2
                    // Centres the measured text width horizontally, truncated to whole pixels.
                    val baseLineX = ((rectF.left + (rectF.right - rectF.left - textWidth) / 2).toInt()).toInt()
                    canvas.drawText(pointText, baseLineX.toFloat(), baseLineY.toFloat(), mTextPaint)
                }
            }
            1 -> {
                canvas.drawCircle((rectF.left + rectF.right) / 2f, (rectF.top + rectF.bottom) / 2f, rectF.height() / 2f, mBgPaint)        }
        }
    }

    /**
     * Draws the same shapes and text as drawText after reapplying textSize to the paint; maxWidth
     * and minWidth do not take part in the drawing.
     */
    override fun drawTextWithPadding(canvas: Canvas, redDotMode: Int, pointText: String, rectF: RectF, maxWidth: Int, minWidth: Int) {
        if (textSize != 0) {
            textSize = textSize
            mTextPaint.textSize = textSize.toFloat()
        }

        when (redDotMode) {
            2, 3 -> {
                if (!TextUtils.isEmpty(pointText)) {
                    val textWidth = mTextPaint.measureText(pointText).toInt()
                    val maxTextWidth = mTextPaint.measureText("99").toInt()
                    if (textWidth > maxTextWidth) {
                        canvas.drawRoundRect(rectF.left, rectF.top, rectF.right, rectF.bottom, rectF.height() / 2, rectF.height() / 2, mBgPaint)
                    } else {
                        canvas.drawCircle((rectF.left + rectF.right) / 2f, (rectF.top + rectF.bottom) / 2f, rectF.height() / 2f, mBgPaint)
                    }

                    val fontMetrics = mTextPaint.fontMetricsInt
                    val baseLineY = (rectF.top + rectF.bottom - fontMetrics.ascent - fontMetrics.descent).toInt() / 2
                    val baseLineX = ((rectF.left + (rectF.right - rectF.left - textWidth) / 2).toInt()).toInt()
                    canvas.drawText(pointText, baseLineX.toFloat(), baseLineY.toFloat(), mTextPaint)
                }
            }
            1 -> {
                canvas.drawCircle((rectF.left + rectF.right) / 2f, (rectF.top + rectF.bottom) / 2f, rectF.height() / 2f, mBgPaint)
            }
        }
    }

    /**
     * In modes 2 and 3, text wider than "99" returns mViewHeight; otherwise the result matches
     * measureText. Mode 1 returns mDotDiameter, and any other mode returns 0.
     */
    override fun measureTextHeight(redDotMode: Int, pointNumber: String): Int {
        when (redDotMode) {
            2, 3 -> {
                val textWidth = mTextPaint.measureText(pointNumber).toInt()
                val maxTextWidth = mTextPaint.measureText("99").toInt()
                if (textWidth > maxTextWidth) {
                    return mViewHeight
                }else{
                    // This branch is entered only from modes 2 and 3, so it always resolves
                    // through the 2, 3 case.
                    return when (redDotMode) {
                        1 -> mDotDiameter
                        2, 3 -> {
                            val textWidth = mTextPaint.measureText(pointNumber).toInt()
                            val singleNumberWidth = mTextPaint.measureText("9").toInt()
                            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, mContext.resources.displayMetrics)
                            if (textWidth <= singleNumberWidth) {
                                return textWidth * 2 + padding.toInt()
                            } else {
                                return textWidth + padding.toInt()
                            }
                        }
                        else -> 0
                    }
                }
            }
            else -> return when (redDotMode) {
                1 -> mDotDiameter
                2, 3 -> {
                    val textWidth = mTextPaint.measureText(pointNumber).toInt()
                    val singleNumberWidth = mTextPaint.measureText("9").toInt()
                    val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, mContext.resources.displayMetrics)
                    if (textWidth <= singleNumberWidth) {
                        return textWidth * 2 + padding.toInt()
                    } else {
                        return textWidth + padding.toInt()
                    }
                }
                else -> 0
            }
        }
    }

    /**
     * For modes 2 and 3, the width is the text width plus 6dp of padding, and a single-digit-wide
     * text counts twice its width. At density 2 (12px padding), "5" at 6px gives 6*2+12 = 24, and
     * "12" at 12px gives 12+12 = 24.
     */
    override fun measureText(redDotMode: Int, pointNumber: String): Int {
        when (redDotMode) {
            1 -> return mDotDiameter
            2, 3 -> {
                val textWidth = mTextPaint.measureText(pointNumber).toInt()
                val singleNumberWidth = mTextPaint.measureText("9").toInt()
                val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, mContext.resources.displayMetrics)
                // Doubling narrow text keeps a one-digit badge wide enough to form a circle rather
                // than a thin oval.
                if (textWidth <= singleNumberWidth) {
                    return textWidth * 2 + padding.toInt()
                } else {
                    return textWidth + padding.toInt()
                }
            }
        }
        // Reached for any mode other than 1, 2 or 3.
        return 0
    }

}
