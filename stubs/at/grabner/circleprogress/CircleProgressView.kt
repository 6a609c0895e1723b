// Stand-in for at.grabner CircleProgressView: a plain ring view drawing value/maxValue as an arc, or a turning arc while spinning.
package at.grabner.circleprogress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * This stub has only three states; the library's enum also has end-of-spinning states, which a
 * listener here never receives.
 */
enum class AnimationState { IDLE, ANIMATING, SPINNING }

fun interface AnimationStateChangedListener {
    fun onAnimationStateChanged(animationState: AnimationState)
}

class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * The bar width is fixed at 4 dp and cannot be changed here, while the library lets it be set.
     */
    val barWidth: Int = (4 * resources.displayMetrics.density).toInt()
    var maxValue: Float = 100f
        set(value) { field = value; invalidate() }

    private var value = 0f
    private var spinAngle = 0f
    private var animator: ValueAnimator? = null
    private var listener: AnimationStateChangedListener? = null
    private var state = AnimationState.IDLE
        set(value) { if (field != value) { field = value; listener?.onAnimationStateChanged(value) } }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = barWidth.toFloat()
        strokeCap = Paint.Cap.ROUND
        color = Color.DKGRAY
    }
    private val oval = RectF()

    fun setValue(value: Float) {
        stopAnimator()
        this.value = value
        state = AnimationState.IDLE
        invalidate()
    }

    fun setValueAnimated(value: Float, durationMillis: Long) {
        stopAnimator()
        state = AnimationState.ANIMATING
        animator = ValueAnimator.ofFloat(this.value, value).apply {
            duration = durationMillis
            addUpdateListener { this@CircleProgressView.value = it.animatedValue as Float; invalidate() }
            doOnEnd { state = AnimationState.IDLE }
            start()
        }
    }

    fun spin() {
        stopAnimator()
        state = AnimationState.SPINNING
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { spinAngle = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    fun stopSpinning() {
        if (state != AnimationState.SPINNING) return
        stopAnimator()
        state = AnimationState.IDLE
        invalidate()
    }

    /** The bar takes the first colour (no gradient). */
    fun setBarColor(vararg barColors: Int) {
        paint.color = barColors.first()
        invalidate()
    }

    fun setOnAnimationStateChangedListener(listener: AnimationStateChangedListener) {
        this.listener = listener
    }

    private fun stopAnimator() {
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
    }

    private fun ValueAnimator.doOnEnd(action: () -> Unit) = addListener(object : android.animation.AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: android.animation.Animator) = action()
    })

    /**
     * Only the bar arc is drawn, with no rim and no value text, unlike the library view, which by
     * default also shows the value as text.
     */
    override fun onDraw(canvas: Canvas) {
        val inset = barWidth / 2f
        oval.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        if (state == AnimationState.SPINNING) {
            canvas.drawArc(oval, spinAngle - 90f, 90f, false, paint)
        } else if (maxValue > 0f) {
            canvas.drawArc(oval, -90f, 360f * (value / maxValue).coerceIn(0f, 1f), false, paint)
        }
    }
}
