/*
 * Waits 200 ms, animates the alpha up to 1 with FadeSpec's spec, then snaps it to exactly 1.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.delay

internal suspend fun ShortDelayFadeInAnimation(fadeInAnimation: Animatable<Float, *>) {
    delay(200L)
    fadeInAnimation.animateTo(targetValue = 1f, animationSpec = FadeSpec.create())
    fadeInAnimation.snapTo(targetValue = 1f)
}
