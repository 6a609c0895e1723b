/*
 * Builds a round power toggle from an inflated layout: a colored MaterialButton centered over a
 * pulsing halo image and a progress ring. Callers drive it through powerButtonState. The first
 * move out of INITIAL is applied at once, PROGRESS only reveals the spinning ring, and a return to
 * lastState just hides the ring again. Any other change runs animateToState, which fades the ring
 * out and reports start, cancel and end to buttonStateAnimationListener. While ACTIVATED with
 * pulsing enabled, the halo runs as a self-restarting AnimatorSet that is cancelled on window
 * detach and restarted on attach. Sizes, colors and texts come from XML attributes and are laid
 * out once during construction.
 */
package com.daldevio.baseui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import at.grabner.circleprogress.CircleProgressView
import com.google.android.material.button.MaterialButton
import com.daldevio.base.utility.dpToPx
import kotlin.math.round
import at.grabner.circleprogress.AnimationState
import unnamed.R

class PowerButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Setting the current value again does nothing. For example, ACTIVATED -> PROGRESS ->
     * ACTIVATED only shows and then hides the ring, with no animation or listener calls, while
     * ACTIVATED -> PROGRESS -> DEACTIVATED animates to DEACTIVATED.
     */
    var powerButtonState: Int
        get() = state
        set(value) {
            if (state != value) {
                val oldState = state
                state = value
                // Leaving INITIAL straight for ACTIVATED or DEACTIVATED is applied without
                // animation. INITIAL -> PROGRESS falls through instead, so lastState stays INITIAL
                // and the next settled state is animated.
                if (oldState == INITIAL && value != PROGRESS) {
                    lastState = value
                    applyStaticState(value)
                } else {
                    when (value) {
                        PROGRESS -> {
                            // Do not animate, just show progress
                            progressCircle.visibility = View.VISIBLE
                        }
                        // Matches when a progress phase ends on the state that was in force before
                        // it; the ring is hidden with no animation or listener call.
                        lastState -> {
                            progressCircle.visibility = GONE
                        }
                        else -> {
                            // Recorded before animating, so a later return from PROGRESS to this
                            // value takes the quiet branch above.
                            lastState = value
                            animateToState(value)
                        }
                    }
                }
            }
        }

    /**
     * Assigned by bindViews during init, before any other member touches them.
     */
    lateinit var progressCircle: CircleProgressView
    lateinit var button: MaterialButton
    lateinit var pulsingBackground: ImageView

    /**
     * Read on every state change, so assigning them later shows at the next change but does not
     * alter the current text.
     */
    var btnTurnedOnText: CharSequence = ""
    var btnTurnedOffText: CharSequence = ""

    var showPulsingAnim = false

    /**
     * Like buttonColor and animColor, these are only used by updateLayout, which runs once in
     * init, so changing them afterwards has no visual effect.
     */
    var buttonSize = 0f
    var animSize = 0f

    var pulsingAnimatorSet: AnimatorSet? = null
    /**
     * Set only once the state-change set actually starts; it stays null while waiting for the ring
     * to reach 100, and that null guards the deferred start.
     */
    var stateAnimatorSet: AnimatorSet? = null

    var buttonStateAnimationListener: ButtonStateAnimationListener? = null

    /**
     * state is the value last assigned; lastState is the last value set through powerButtonState
     * other than PROGRESS and is used to detect a return from progress.
     */
    var state = INITIAL
    var lastState = INITIAL

    var buttonColor = Color.WHITE
    var animColor = Color.parseColor("#CCFFFFFF")
    var textColor = Color.BLACK

    init {
        // Attributes must be read before bindViews and updateLayout, which size and color the
        // children from these fields; without attrs the field defaults stay.
        attrs?.let { readAttributes(context, it) }

        bindViews()

        updateLayout()
        // Only an ACTIVATED start launches the halo loop; INITIAL counts as on for text and halo
        // visibility in updateLayout but starts no animator.
        updatePulsingAnim(showPulsingAnim && state == ACTIVATED)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the halo after a detach cancelled it; the isStarted check keeps a running loop
        // from being restarted.
        pulsingAnimatorSet?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        // Cancelling flags LoopingAnimatorListener, so the end callback that follows does not
        // restart the loop while off-screen.
        pulsingAnimatorSet?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Absent attributes fall back to the field defaults, and the sizes default to 50dp and 70dp;
     * the TypedArray is recycled after reading.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.PowerButton).let {
            buttonSize = it.getDimension(R.styleable.PowerButton_powerButtonSize, dpToPx(50).toFloat())
            animSize = it.getDimension(R.styleable.PowerButton_powerButtonAnimSize, dpToPx(70).toFloat())

            state = it.getInt(R.styleable.PowerButton_powerButtonState, INITIAL)
            // Mirrors the XML state so the first setter call compares against it.
            lastState = state

            // A missing text attribute leaves that text empty.
            btnTurnedOnText = it.getText(R.styleable.PowerButton_powerButtonTextOn) ?: ""
            btnTurnedOffText = it.getText(R.styleable.PowerButton_powerButtonTextOff) ?: ""

            showPulsingAnim = it.getBoolean(R.styleable.PowerButton_powerButtonShowPulsingAnim, false)

            buttonColor = it.getColor(R.styleable.PowerButton_powerButtonColor, Color.WHITE)
            animColor = it.getColor(R.styleable.PowerButton_powerButtonAnimColor, Color.parseColor("#CCFFFFFF"))

            textColor = it.getColor(R.styleable.PowerButton_powerButtonTextColor, Color.BLACK)

            it.recycle()
        }
    }

    private fun bindViews() {
        // With attachToRoot true the children become direct children of this FrameLayout, which is
        // why their layoutParams can later be cast to FrameLayout.LayoutParams. The !! calls throw
        // if the layout lacks one of the ids.
        LayoutInflater.from(context).inflate(R.layout.widget_power_button, this, true).let {
            button = findViewById<MaterialButton>(R.id.btn_power)!!
            progressCircle = findViewById<CircleProgressView>(R.id.progress_circle)!!
            pulsingBackground = findViewById<ImageView>(R.id.pulsing_background)!!
        }
    }

    private fun updateLayout() {
        val turnedOn = lastState == ACTIVATED || lastState == INITIAL

        // The container is a square as large as the bigger of the two sizes so the halo is not
        // clipped; for example, 150px and 210px give a 210px square.
        val containerSize = maxOf(buttonSize, animSize).toInt()
        layoutParams = (layoutParams as? LayoutParams)?.let {
            it.width = containerSize
            it.height = containerSize
            it
        } ?: LayoutParams(containerSize, containerSize)

        (button.layoutParams as LayoutParams).let {
            it.gravity = Gravity.CENTER
            it.width = buttonSize.toInt()
            it.height = buttonSize.toInt()

            button.layoutParams = it
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10f)
        button.backgroundTintList = ColorStateList.valueOf(buttonColor)
        button.setTextColor(textColor)
        button.letterSpacing = 0.2f

        if (turnedOn) {
            button.isActivated = true
            button.text = btnTurnedOnText
        } else {
            button.isActivated = false
            button.text = btnTurnedOffText
        }
        // Shrinks the ring by half its bar width so it sits inside the button; for example,
        // buttonSize 150px and barWidth 10px give 145px.
        val progressCircleSize = (buttonSize - progressCircle.barWidth / 2).toInt()
        (progressCircle.layoutParams as LayoutParams).let {
            it.gravity = Gravity.CENTER
            it.width = progressCircleSize
            it.height = progressCircleSize

            progressCircle.layoutParams = it
        }
        progressCircle.setBarColor(textColor)
        progressCircle.visibility = if (state == PROGRESS) View.VISIBLE else View.GONE
        // Spinning starts even while hidden, so the ring already spins when PROGRESS makes it
        // visible.
        progressCircle.spin()

        (pulsingBackground.layoutParams as LayoutParams).let {
            it.gravity = Gravity.CENTER
            // The halo image is 80% of animSize, so 210px gives 168px; even at its peak scale of
            // 1.05 it measures about 176px and stays inside the container.
            it.width = round(animSize * 0.8).toInt()
            it.height = round(animSize * 0.8).toInt()

            pulsingBackground.layoutParams = it
        }
        pulsingBackground.apply {
            visibility = if (turnedOn && showPulsingAnim) {
                View.VISIBLE
            } else {
                View.GONE
            }
            imageTintList = ColorStateList.valueOf(animColor)
        }
    }

    /**
     * Switches text, activation and halo at once, with no animation and no listener calls; the
     * ring is hidden, recolored and set spinning for the next PROGRESS.
     */
    private fun applyStaticState(state: Int) {
        val text = if (state == ACTIVATED) btnTurnedOnText else btnTurnedOffText
        val activated = state == ACTIVATED

        if (showPulsingAnim) {
            updatePulsingAnim(activated)
        }
        button.isActivated = activated
        button.text = text

        progressCircle.visibility = View.GONE
        progressCircle.setBarColor(textColor)
        progressCircle.spin()
    }

    /**
     * Text, activation and halo switch immediately, and only the ring's fade-out is animated. A
     * visible ring is first driven to 100 over 500ms, and the fade set starts once the ring goes
     * idle; otherwise the set starts at once.
     */
    private fun animateToState(targetState: Int) {
        val text = if (targetState == ACTIVATED) btnTurnedOnText else btnTurnedOffText

        button.text = text

        val activated = targetState == ACTIVATED
        if (showPulsingAnim) {
            updatePulsingAnim(activated)
        }
        button.isActivated = activated

        // Fades the ring from opaque to transparent; the first listener forces alpha back to 1 at
        // start in case an earlier fade was cut off.
        val circleAlphaAnimator = ObjectAnimator.ofFloat(progressCircle, View.ALPHA, 1f, 0f).apply {
            addListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {
                    progressCircle.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            // Add a listener to hide the circle after the animation ends.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Resetting alpha lets the next PROGRESS show an opaque ring, and spin()
                    // returns the ring to spinning mode after it was driven to 100.
                    progressCircle.visibility = View.GONE
                    progressCircle.alpha = 1f
                    // Make sure after animation, color is applied
                    progressCircle.setBarColor(textColor)
                    progressCircle.spin()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }

        // Only one state set is kept; cancelling an older one fires its cancel and end callbacks
        // to the listener.
        stateAnimatorSet?.cancel()
        stateAnimatorSet = null

        AnimatorSet().apply {
            play(circleAlphaAnimator)
            // Forwards the set's start, cancel and end to buttonStateAnimationListener with the
            // target state. Animator.cancel also calls onAnimationEnd, so a cancelled change
            // reports both.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    buttonStateAnimationListener?.onStateAnimationStart(targetState)
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    buttonStateAnimationListener?.onStateAnimationCancel(targetState)
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    buttonStateAnimationListener?.onStateAnimationEnd(targetState)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })

            if (progressCircle.visibility == View.VISIBLE) {
                // Set current value to 100 and use the progress listener to then start this
                // animation set.
                progressCircle.setValueAnimated(100f, 500)
                progressCircle.setOnAnimationStateChangedListener { newState ->
                    if (newState == AnimationState.IDLE && this@PowerButton.stateAnimatorSet == null) {
                        this.start()
                        this@PowerButton.stateAnimatorSet = this
                    }
                }
            } else {
                this.start()
                this@PowerButton.stateAnimatorSet = this
            }
        }
    }

    /**
     * One halo cycle lasts 1800ms. Scale grows from 0.7 to 1.05 over 0-1700ms, while alpha holds
     * at 0.85 until 800ms and fades to 0 by 1500ms. Alpha then stays 0 until 1800ms, so the jump
     * back to 0.7 on restart is invisible.
     */
    private fun updatePulsingAnim(turnedOn: Boolean) {
        if (turnedOn) {
            // Cancels any running loop so two sets never drive the same view.
            pulsingAnimatorSet?.cancel()
            pulsingBackground.visibility = View.VISIBLE

            pulsingAnimatorSet = AnimatorSet().apply {
                val scaleBackgroundXAnimator = ObjectAnimator.ofFloat(pulsingBackground, View.SCALE_X, 0.7f, 1.05f).apply {
                    duration = 1700
                }
                val scaleBackgroundYAnimator = ObjectAnimator.ofFloat(pulsingBackground, View.SCALE_Y, 0.7f, 1.05f).apply {
                    duration = 1700
                }
                val alphaBackgroundAnimator0 = ObjectAnimator.ofFloat(pulsingBackground, View.ALPHA, 0.85f, 0.85f).apply {
                    duration = 800
                }
                val alphaBackgroundAnimator1 = ObjectAnimator.ofFloat(pulsingBackground, View.ALPHA, 0.85f, 0f).apply {
                    duration = 700
                }
                val alphaBackgroundAnimator2 = ObjectAnimator.ofFloat(pulsingBackground, View.ALPHA, 0f, 0f).apply {
                    duration = 100
                }

                // alphaBackgroundAnimator2 runs after the scale animators, and after(0) adds no
                // delay, so X, Y and alpha0 all start at 0 while alpha1 follows alpha0 at 800ms.
                play(scaleBackgroundXAnimator).before(alphaBackgroundAnimator2)
                play(scaleBackgroundXAnimator).with(scaleBackgroundYAnimator).after(0)
                play(alphaBackgroundAnimator0).with(scaleBackgroundXAnimator).after(0)
                play(alphaBackgroundAnimator1).after(alphaBackgroundAnimator0)
                play(alphaBackgroundAnimator2).after(0)

                setTarget(pulsingBackground)

                start()
                // Added after start(), so the listener first acts when this cycle ends and
                // restarts the set each time after that.
                addListener(LoopingAnimatorListener())
            }
        } else {
            pulsingBackground.visibility = View.GONE
            // clearAnimation only clears view Animations; the property animators are stopped by
            // the cancel below.
            pulsingBackground.clearAnimation()
            pulsingAnimatorSet?.cancel()
            pulsingAnimatorSet = null
        }
    }

    /**
     * Clicks register only on the inner button, not on the surrounding halo area of this frame.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        button.setOnClickListener(l)
    }

    /**
     * State codes accepted by powerButtonState and by the powerButtonState attribute; INITIAL is
     * the private default when the attribute is absent.
     */
    companion object {

        const val ACTIVATED = 0

        const val DEACTIVATED = 1

        const val PROGRESS = 2

        private const val INITIAL = 3

    }

    /**
     * Notified only by animateToState, with the target state. Static changes, PROGRESS and returns
     * to lastState send nothing.
     */
    interface ButtonStateAnimationListener {

        fun onStateAnimationStart(state: Int)

        fun onStateAnimationEnd(state: Int)

        fun onStateAnimationCancel(state: Int)

    }

    /**
     * Restarts its animation whenever it ends, unless the end came from cancel; onAnimationStart
     * clears the flag so a set restarted by onAttachedToWindow keeps looping.
     */
    private class LoopingAnimatorListener : AnimatorListenerAdapter() {

        private var cancelled = false

        override fun onAnimationEnd(animation: Animator) {
            if (!cancelled) {
                animation.start()
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationStart(animation: Animator) {
            cancelled = false
        }

    }

}
