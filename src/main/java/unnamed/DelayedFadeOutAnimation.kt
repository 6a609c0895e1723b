/*
 * Waits 300 ms, animates the alpha down to 0 with FadeSpec's spec, then snaps it to exactly 0.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.delay

internal suspend fun DelayedFadeOutAnimation(fadeOutAnimation: Animatable<Float, *>) {
    delay(300L)
    fadeOutAnimation.animateTo(targetValue = 0f, animationSpec = FadeSpec.create())
    fadeOutAnimation.snapTo(targetValue = 0f)
}
