/*
 * Waits 500 ms, animates the given alpha up to 1, then snaps it exactly to 1.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.delay

suspend fun fadeInBlinkStep(stateLabel: Animatable<Float, *>) {
    delay(500L)
    stateLabel.animateTo(1f, animationSpec = AnimationSpecs.defaultSpec())
    stateLabel.snapTo(1f)
}
