/*
 * Ripple indication whose instances are Android ripple nodes hosted in a ViewGroup found from the
 * composition's view.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp

internal class RippleIndication4(
    bounded: Boolean,
    radius: Dp,
    color: State<Color>,
) : RippleIndication2(bounded, radius, color) {

    @Composable
    override fun createInstance(
        interactionSource: InteractionSource,
        bounded: Boolean,
        radius: Dp,
        color: State<Color>,
        rippleAlpha: State<RippleAlpha>,
    ): RippleNode {
        // ViewGroup found from the composition's view; it is also part of the remember key
        val hostView = findHostViewGroup(LocalView.current)
        // A new node is built only when the interaction source, this indication or the host view
        // changes; a change to bounded or radius alone keeps the old node.
        return remember(interactionSource, this, hostView) {
            AndroidRippleNode(
                bounded, radius, color, rippleAlpha, hostView,
            )
        }
    }
}
