package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

/** How the placeholder vials and wick caps of the fragrance set-up screen move. */
object VialAnimationSpecs {
    /** A vial or cap falling into the bay. */
    fun dropSpec(): AnimationSpec<Float> = tween(durationMillis = 500, easing = FastOutLinearInEasing)

    /** A vial or cap coming to rest, with a light bounce. */
    fun settleSpec(): AnimationSpec<Float> = spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessLow)
}
