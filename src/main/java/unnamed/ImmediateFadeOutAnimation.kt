/*
 * Animates the alpha straight to 0 with FadeSpec's spec, then snaps it to exactly 0.
 */
package unnamed

import androidx.compose.animation.core.Animatable

internal suspend fun ImmediateFadeOutAnimation(fadeOutAnimation: Animatable<Float, *>) {
    fadeOutAnimation.animateTo(targetValue = 0f, animationSpec = FadeSpec.create())
    fadeOutAnimation.snapTo(targetValue = 0f)
}
