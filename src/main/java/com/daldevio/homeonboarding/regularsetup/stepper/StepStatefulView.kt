/*
 * A stepper circle that shows one of four states by swapping four inflated children: a number
 * label, a circular progress bar, a success icon and a fail icon. The init block reads the XML
 * attributes, then initViews inflates the layout, applies the starting state through the stepState
 * setter and sizes the children. After that, each stepState assignment fades the label and icons
 * in or out over 200 ms, while the progress bar is shown or hidden at once. The shared fadeOuts
 * map lets a view that is asked to reappear cancel its running fade-out.
 */
package com.daldevio.homeonboarding.regularsetup.stepper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import at.grabner.circleprogress.CircleProgressView
import com.daldevio.base.utility.dpToPx
import com.daldevio.base.R
import unnamed.animateTextChange

class StepStatefulView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var textView: TextView
    private lateinit var progressBar: CircleProgressView
    private lateinit var successImage: ImageView
    private lateinit var failImage: ImageView

    private lateinit var state: StepState
    private val initialState: StepState
    private var stepText: String
    private var stepProgress: Float
    private var indeterminateProgress: Boolean
    /**
     * Taken from layout_height, with 58 dp as the fallback. A match_parent or wrap_content height
     * comes back as its negative constant and is copied into the label and progress bar params as
     * that same mode.
     */
    private val stepSize: Int
    // Fade-outs still running, so a view shown again before its fade ends is not hidden by it.
    private val fadeOuts = mutableMapOf<View, Animator>()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.StepStatefulView, 0, 0)
        try {
            // An unset attribute falls back to WAITING, and fromValue indexes the enum, so the
            // stored integer must be 0 to 3.
            val i = array.getInt(R.styleable.StepStatefulView_stepState, StepState.WAITING.value)
            initialState = StepState.fromValue(i)
            stepText = if (array.hasValue(R.styleable.StepStatefulView_stepText)) array.getString(R.styleable.StepStatefulView_stepText)!! else "1"
            stepProgress = array.getFloat(R.styleable.StepStatefulView_stepProgress, 0f)
            indeterminateProgress = array.getBoolean(R.styleable.StepStatefulView_indeterminateProgress, false)
        } finally {
            array.recycle()
        }

        val sizeArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_height))
        try {
            stepSize = sizeArray.getLayoutDimension(0, dpToPx(58))
        } finally {
            sizeArray.recycle()
        }

        // This call must come after both attribute reads and after fadeOuts is initialized,
        // because it applies initialState through the setter, which reaches animateVisibility.
        initViews(context)
    }

    // No listener is stored; the setter ignores its value.
    var stepStateChangedListener: StepStateChangedListener?
        get() = null
        set(value) {}

    var stepState: StepState
        get() = state
        set(value) {
            state = value

            animateVisibility(textView, value == StepState.WAITING || value == StepState.RUNNING)


            // Unlike the label and icons, the progress bar switches visibility at once with no
            // fade, and it starts or stops spinning only in indeterminate mode.
            if (value == StepState.RUNNING) {
                progressBar.visibility = View.VISIBLE
                if (indeterminateProgress)
                    progressBar.spin()
            } else {
                progressBar.visibility = View.INVISIBLE
                if (indeterminateProgress)
                    progressBar.stopSpinning()
            }

            animateVisibility(successImage, value == StepState.SUCCESS)
            animateVisibility(failImage, value == StepState.FAIL)
        }

    fun setIndeterminateProgress(indeterminate: Boolean) {
        // This only stores the flag, so spinning starts or stops at the next stepState assignment.
        indeterminateProgress = indeterminate
        invalidate()
    }

    fun setStepProgress(progress: Float) {
        // Animates to the new value over 50 ms on the 0 to 100 scale that initViews sets.
        progressBar.setValueAnimated(progress, 50L)
    }

    fun setStepText(text: String) {
        if (textView.text != text) {
            animateTextChange(textView, text)
        }
    }

    private fun initViews(context: Context) {
        View.inflate(context, R.layout.step_layout, this@StepStatefulView).apply {
            textView = findViewById<TextView>(R.id.step_number)!!
            progressBar = findViewById<CircleProgressView>(R.id.progress_bar)!!
            successImage = findViewById<ImageView>(R.id.success_image)!!
            failImage = findViewById<ImageView>(R.id.fail_image)!!
        }

        // Any child that the inflated layout shows but the initial state hides fades out over 200
        // ms instead of vanishing at once.
        stepState = initialState

        textView.text = stepText
        textView.layoutParams.apply {
            width = stepSize
            height = stepSize
        }.also {
            textView.layoutParams = it
        }

        progressBar.setValue(stepProgress)
        progressBar.maxValue = 100f

        progressBar.layoutParams.apply {
            width = stepSize
            height = stepSize
        }.also {
            progressBar.layoutParams = it
        }

        if (indeterminateProgress)
            progressBar.spin()

        // Both icons share one params object, fixed at 45 dp and centred, whatever stepSize is.
        LayoutParams(dpToPx(45), dpToPx(45)).apply {
            gravity = Gravity.CENTER
        }.also {
            successImage.layoutParams = it
            failImage.layoutParams = it
        }
    }

    private fun animateVisibility(view: View, visible: Boolean) {
        if (visible) {
            // Cancelling ends the fade-out at once, leaving the view INVISIBLE for the fade-in below.
            fadeOuts.remove(view)?.cancel()
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
                // The fade-in below starts from 0. For example, moving from SUCCESS to RUNNING
                // fades the label in while the success icon fades out.
                view.alpha = 1f

                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
                    duration = 200
                }.also {
                    it.start()
                }
            }
        } else {
            // A view that is already fading out is left alone, so repeated hide calls never start
            // a second animator.
            if (view.visibility == View.VISIBLE && view !in fadeOuts) {

                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
                    duration = 200
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        // Android also calls this after cancel(), which is how a cancelled
                        // fade-out ends with its entry removed and the view INVISIBLE.
                        override fun onAnimationEnd(animation: Animator) {
                            fadeOuts.remove(view)
                            view.visibility = View.INVISIBLE
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }

                    })
                }.also {
                    // It is registered before start, so a show request that arrives during the
                    // fade can find it and cancel it.
                    fadeOuts[view] = it
                    it.start()
                }
            }
        }
    }

    enum class StepState(val value: Int) {
        WAITING(0), RUNNING(1), SUCCESS(2), FAIL(3)
    ;

        companion object {
            /**
             * The lookup is by ordinal, which matches value only because the values follow
             * declaration order; any other integer throws IndexOutOfBoundsException.
             */
            fun fromValue(i: Int) = entries[i]
        }
    }

    interface StepStateChangedListener
}
