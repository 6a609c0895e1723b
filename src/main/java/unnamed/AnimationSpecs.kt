package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

/** Animation specs the set-up screens share. */
object AnimationSpecs {
    /** A light bounce for the Plus light's pulse steps. */
    fun bounceAnimationSpec(): AnimationSpec<Float> = spring(dampingRatio = Spring.DampingRatioLowBouncy)

    /** The plain tween the room-profile screens fade and slide with. */
    fun defaultTween(): AnimationSpec<Float> = tween()
}
