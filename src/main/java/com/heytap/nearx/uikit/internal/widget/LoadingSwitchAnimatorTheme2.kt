/*
 * Animates a loading switch with theme 2 timing and paints its loading drawable. initAnimator must
 * run first to fill the show and hide AnimatorSets; show and hide only start them, each cancelling
 * the other's running set so loadingAlpha is never driven twice. Showing fades in, grows and spins
 * the loading drawable; hiding only fades it out. draw applies the LoadingState scale, rotation
 * and alpha around the rect center.
 */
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
 * @Description NearLoadingSwitch动画容器主题2
 *
 */
class LoadingSwitchAnimatorTheme2 : LoadingSwitchDelegate {
  /**
   * Holds an endless rotation, so it never ends by itself and stops only when hide cancels it.
   */
  private val showAnimator = AnimatorSet()
  private val hideAnimator = AnimatorSet()

  override fun getStyleResId(): Int = R.style.NearLoadingSwitchStyleTheme2

  /**
   * The state argument is not read here; the animators work on the view given to initAnimator.
   */
  override fun hide(bean: LoadingState) {
    if (showAnimator.isRunning) {
      showAnimator.cancel()
    }
    hideAnimator.start()
  }

  override fun show(bean: LoadingState) {
    if (hideAnimator.isRunning) {
      hideAnimator.cancel()
    }
    showAnimator.start()
  }

  override fun <T : View> initAnimator(target: T) {
    val interpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f)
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
      // One full turn every 800 ms at constant speed, repeated without end.
      repeatCount = ObjectAnimator.INFINITE
      duration = 2 * 400
      this.interpolator = LinearInterpolator()
    }

    showAnimator.play(showLoadingAlpha)
        ?.with(showLoadingScale)
        ?.with(showLoadingRotate)


    val hideInterpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f)

    //渐变动画
    val hideLoadingAlpha = target.createAnimator(
        "loadingAlpha",
        floatArrayOf(1.0f, 0.0f),
        "loadingAlphaAnimator",
        hideInterpolator,
        100
    )

    // Hiding has no circle scale step, only the loadingAlpha fade.
    hideAnimator.play(hideLoadingAlpha)
  }

  override fun draw(canvas: Canvas, bean: LoadingState, circleRectF: RectF) {
    // save and restore confine the scale and rotation about the rect center to this drawable.
    canvas.save()
    canvas.scale(bean.scale, bean.scale, circleRectF.centerX(), circleRectF.centerY())
    canvas.rotate(bean.rotation, circleRectF.centerX(), circleRectF.centerY())
    bean.drawable?.setBounds(
        circleRectF.left.toInt(),
        circleRectF.top.toInt(),
        circleRectF.right.toInt(),
        circleRectF.bottom.toInt()
    )

    // Maps alpha 0..1 to 0..255 with truncation, e.g. 0.5 gives 127; nothing is drawn if the
    // drawable is null.
    bean.drawable?.alpha = (bean.alpha * 255).toInt()
    bean.drawable?.draw(canvas)
    canvas.restore()
  }
}
