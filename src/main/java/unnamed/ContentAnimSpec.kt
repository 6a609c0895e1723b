/*
 * Gives the content fade a tween of 750 ms that starts after a 150 ms delay, using the default
 * easing; the segment is ignored.
 */
package unnamed

import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

object ContentAnimSpec {
    @Composable
    fun createSpec(segment: Transition.Segment<Boolean>): TweenSpec<Float> {
        return tween(
            durationMillis = 750,
            delayMillis = 150,
        )
    }
}
