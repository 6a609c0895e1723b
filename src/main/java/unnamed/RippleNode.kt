/*
 * Draws a ripple over the content it modifies, and starts or fades ripples on interactions. Each
 * draw pass records the drawn size in startTime and the pixel radius in radiusPx, and the next
 * startInteraction passes both to the new ripple, so a ripple started before any draw gets
 * Size.Zero and -1. The delegate is created lazily on the first interaction and disposed when the
 * node is forgotten or abandoned.
 */
package unnamed

import android.view.ViewGroup
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

class RippleNode(
    private val bounded: Boolean,
    private val radius: Dp,
    private val color: State<Color>,
    private val rippleAlpha: State<RippleAlpha>,
    private val view: ViewGroup
) : BorderPainter(
    bounded = bounded,
    rippleAlpha = rippleAlpha
),
    RememberObserver,
    DrawModifier {

    private var delegate: RippleDelegate? = null

    private fun ensureDelegate(): RippleDelegate = delegate ?: createRippleDelegate(view).also {
        delegate = it
    }


    private var ripple: RippleIndication? by mutableStateOf(null)
    private var visibleState: Boolean by mutableStateOf(true)
    private var startTime: Size = Size.Zero
    private var radiusPx = -1

    private fun disposeDelegate() {
        delegate?.dispose(this)
    }

    /**
     * Passed to each ripple; toggling visibleState, which draw reads, makes the draw pass run
     * again.
     */
    private val onInvalidate = {
        visibleState = !visibleState
    }



    override fun onReset() {
        ripple = null
    }

    override fun draw(drawScope: ContentDrawScope) {
        startTime = drawScope.size
        // With a NaN radius, the pixel radius is computed from the bounded flag and the drawn size
        // instead of being converted from radius.
        radiusPx = if (radius.value.isNaN())
            RippleRadius.calculate(drawScope, bounded, drawScope.size).roundToInt()
        else
            with(drawScope) { radius.roundToPx() }

        val targetColor = color.value
        val alpha = rippleAlpha.value.alpha
        drawScope.drawContent()
        drawWithAlpha(drawScope, radius, targetColor)

        val canvas = drawScope.drawContext.canvas
        // Reading the state makes this draw pass observe invalidation requests
        visibleState
        // If we don't have any ripples yet, this will do nothing
        ripple?.let { ripple ->
            ripple.setRippleProperties(drawScope.size, targetColor, alpha)
            ripple.draw(canvas.toAndroidCanvas())
        }
    }

    override fun startInteraction(interaction: Interaction, scope: CoroutineScope) {
        val ripple = ensureDelegate().createRipple(this)
        ripple.addRipple(
            interaction,
            bounded,
            startTime,
            radiusPx,
            color.value,
            rippleAlpha.value.alpha,
            onInvalidate
        )
        // The new ripple replaces the stored one, so only the latest ripple is drawn or faded.
        this.ripple = ripple
    }

    override fun endInteraction(interaction: Interaction) {
        ripple?.fadeOut()
    }

    override fun onRemembered() {
    }

    override fun onForgotten() {
        disposeDelegate()
    }

    override fun onAbandoned() {
        disposeDelegate()
    }
}
