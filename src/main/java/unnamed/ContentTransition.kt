/*
 * Pairs an enter and an exit transition with transition data and an animated scale, which
 * scaleTransition reads on each access.
 */
package unnamed

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.a

class ContentTransition(val enterTransition: EnterTransition, val exitTransition: ExitTransition, scale: Float = 0f, var transitionData: TransitionData = a.d()) {
    /**
     * Wraps the constructor's scale, 0 by default, in animated state.
     */
    private val scale: AnimatedFloatState = FloatStates.animatedFloatStateOf(scale)
    val scaleTransition: Float
        get() = scale.getValue()
}
