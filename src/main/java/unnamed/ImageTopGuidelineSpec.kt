/*
 * Gives the image's top-guideline animation an 800 ms tween with no delay and FastOutSlowIn
 * easing; the segment argument is ignored.
 */
package unnamed

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

object ImageTopGuidelineSpec {
    @Composable
    fun createSpec(segment: Transition.Segment<Boolean>): TweenSpec<Float> {
        return tween(
            durationMillis = 800,
            delayMillis = 0,
            easing = FastOutSlowInEasing
        )
    }
}
