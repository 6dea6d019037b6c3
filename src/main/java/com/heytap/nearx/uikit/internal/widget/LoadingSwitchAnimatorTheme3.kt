package com.heytap.nearx.uikit.internal.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.LoadingSwitchDelegate
import com.heytap.nearx.uikit.internal.widget.LoadingState
import nearx.uikit.animation.ext.createAnimator

/**
 * Animates a loading switch between its circle and its spinning loading drawable and paints that
 * drawable. initAnimator builds the show and hide AnimatorSets on the target view and has to run
 * before show or hide, which only start those sets. Each of show and hide cancels the other's
 * running set, so the shared loadingAlpha and circleScale properties are never driven by both.
 * draw reads scale, rotation, alpha and drawable from the passed LoadingState.
 */
class LoadingSwitchAnimatorTheme3 : LoadingSwitchDelegate {
  /**
   * Because its rotation repeats forever, this set never finishes on its own; hide ends it by
   * cancelling.
   */
  private val showAnimator = AnimatorSet()
  private val hideAnimator = AnimatorSet()
  /**
   * The state argument is ignored; only the view given to initAnimator is animated.
   */
  override fun show(bean: LoadingState) {
    if (hideAnimator.isRunning) {
      hideAnimator.cancel()
    }
    showAnimator.start()
  }

  override fun hide(bean: LoadingState) {
    if (showAnimator.isRunning) {
      showAnimator.cancel()
    }
    hideAnimator.start()
  }

  override fun getStyleResId(): Int = R.style.NearLoadingSwitchStyleTheme1

  /**
   * ObjectAnimator.ofFloat resolves setters by property name, so the target must have setters such
   * as setLoadingRotation and setCircleScale.
   */
  override fun <T : View> initAnimator(target: T) {

    val interpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f)

    //show动画
    //背景动画
    val showCircleScale = target.createAnimator(
        "circleScale",
        floatArrayOf(1.0f, 0.0f),
        "circleScaleAnimator",
        interpolator,
        433
    )

    //onload动画
    val showLoadingScale = target.createAnimator(
        "loadingScale",
        floatArrayOf(0.5f, 1.0f),
        "loadingScaleAnimator",
        interpolator,
        550
    )

    //渐变动画
    val showLoadingAlpha = target.createAnimator(
        "loadingAlpha",
        floatArrayOf(0.0f, 1.0f),
        "loadingAlphaAnimator",
        interpolator,
        550
    )

    //旋转动画
    val showLoadingRotate = ObjectAnimator.ofFloat(
        target, "loadingRotation", 0f, 360f
    ).apply {
      // Endless linear spin: 360 degrees every 800 ms.
      repeatCount = ObjectAnimator.INFINITE
      duration = 2 * 400
      this.interpolator = LinearInterpolator()
    }

    showAnimator.play(showCircleScale)
        .with(showLoadingAlpha)
        .with(showLoadingScale)
        .with(showLoadingRotate)

    //hide动画

    val hideInterpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f)

    //渐变动画
    val hideLoadingAlpha = target.createAnimator(
        "loadingAlpha",
        floatArrayOf(1.0f, 0.0f),
        "loadingAlphaAnimator",
        hideInterpolator,
        100
    )

    // Delayed 50 ms and run for 200 ms, so the circle scale reaches 1 at 250 ms after hide starts.
    val hideCircleScale = ObjectAnimator.ofFloat(
        target, "circleScale", 0f, 1f
    ).apply {
      this.interpolator = hideInterpolator
      startDelay = 50
      duration = 200
    }

    hideAnimator.play(hideLoadingAlpha)
        .with(hideCircleScale)
  }

  override fun draw(canvas: Canvas, bean: LoadingState, circleRectF: RectF) {
    // save and restore stop the scale and rotation about the rect center from affecting later
    // canvas drawing.
    canvas.save()
    canvas.scale(bean.scale, bean.scale, circleRectF.centerX(), circleRectF.centerY())
    canvas.rotate(bean.rotation, circleRectF.centerX(), circleRectF.centerY())
    bean.drawable?.setBounds(
        circleRectF.left.toInt(),
        circleRectF.top.toInt(),
        circleRectF.right.toInt(),
        circleRectF.bottom.toInt()
    )

    // Alpha 0..1 is scaled to 0..255 and truncated, e.g. 0.5 gives 127; a null drawable skips
    // drawing.
    bean.drawable?.alpha = (bean.alpha * 255).toInt()
    bean.drawable?.draw(canvas)
    canvas.restore()
  }
}
