/*
 * Waits 300 ms, animates the given alpha down to 0, then snaps it exactly to 0.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.delay

suspend fun fadeOutBlinkStep(stateLabel: Animatable<Float, *>) {
    delay(300L)
    stateLabel.animateTo(0f, animationSpec = AnimationSpecs.defaultSpec())
    stateLabel.snapTo(0f)
}
