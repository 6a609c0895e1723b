package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A state object that animates the alpha of a circular indicator.
 *
 * It responds to user interactions with dynamic visual feedback.
 * When an interaction starts, it animates the indicator's alpha to the appropriate value. Once the
 * interaction stops, it animates it back to 0.
 */
internal class IndicatorState(
    private val clipToBounds: Boolean,
    private val dimensionsProvider: () -> l4e
) {
    /**
     * Starts at zero, so nothing is drawn until an interaction arrives.
     */
    private val alpha = Animatable(0f)
    private var currentInteraction: Interaction? = null
    private val activeInteractions: MutableList<Interaction> = mutableListOf()

    /** Draw the indicator. */
    fun draw(drawScope: DrawScope, radius: Float, color: Color) {
        val alphaValue = alpha.value
        // At zero alpha the indicator is skipped entirely, including the clip.
        if (alphaValue > 0f) {
            val modulatedColor = color.copy(alpha = alphaValue)
            if (clipToBounds) {
                drawScope.clipRect(
                    left = 0f,
                    top = 0f,
                    right = drawScope.size.width,
                    bottom = drawScope.size.height
                ) {
                    drawCircle(modulatedColor, radius)
                }
            } else {
                drawScope.drawCircle(modulatedColor, radius)
            }
        }
    }

    /**
     * Update the internal state based on the interaction received.
     */
    fun updateInteractions(interaction: Interaction, scope: CoroutineScope) {
        // Unrecognised interactions return early and leave alpha and the current interaction
        // untouched. Each removal drops the start interaction that a() returns.
        when (interaction) {
            is kh8 -> activeInteractions.add(interaction)
            is lh8 -> activeInteractions.remove(interaction.a())
            is cd7 -> activeInteractions.add(interaction)
            is dd7 -> activeInteractions.remove(interaction.a())
            is i96.b -> activeInteractions.add(interaction)
            is i96.c -> activeInteractions.remove(interaction.a())
            is i96.a -> activeInteractions.remove(interaction.a())
            else -> return
        }
        // The most recently added interaction that is still active decides the indicator.
        val targetInteraction = activeInteractions.lastOrNull()
        // Repeated events that leave the same interaction on top start no new animation.
        if (currentInteraction != targetInteraction) {
            if (targetInteraction != null) {
                val dimensionValues = dimensionsProvider()

                val targetAlpha =
                    when (targetInteraction) {
                        is kh8 -> dimensionValues.c()
                        is cd7 -> dimensionValues.b()
                        is i96.b -> dimensionValues.a()
                        else -> 0f
                    }

                val incomingSpec = incomingAnimationSpecFor(targetInteraction)

                // Animate to the new target alpha value
                scope.launch { alpha.animateTo(targetAlpha, incomingSpec) }
            } else {
                // Animate to zero because all the interactions are gone.
                // Use the previously active interaction to pick the animation spec.
                val outgoingSpec = outgoingAnimationSpecFor(currentInteraction)
                // animateTo on the same Animatable cancels any animation still running, so the
                // newest target always wins.
                scope.launch {
                    alpha.animateTo(0f, outgoingSpec)
                }
            }
            // Saved so the next fade to zero can choose its outgoing spec from this interaction.
            currentInteraction = targetInteraction
        }
    }
}
