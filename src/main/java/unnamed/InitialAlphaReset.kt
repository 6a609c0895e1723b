/*
 * Animates the given alpha to 0 with no delay, then snaps it exactly to 0.
 */
package unnamed

import androidx.compose.animation.core.Animatable

suspend fun initialAlphaReset(stateLabel: Animatable<Float, *>) {
    stateLabel.animateTo(0f, animationSpec = AnimationSpecs.defaultSpec())
    stateLabel.snapTo(0f)
}
