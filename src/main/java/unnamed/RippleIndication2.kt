/*
 * Builds a composable ripple indication from a bounded flag, a radius and a colour state.
 * rememberUpdatedInstance resolves the colour against the theme, wraps the colour and the theme's
 * alpha in updated states, and asks the subclass's createInstance for a node. It then collects the
 * source's interactions in an effect and routes each one to that node. equals and hashCode use the
 * same three constructor values.
 */
package unnamed

import androidx.compose.runtime.Composable

/**
 * Base type for ripple indications; subclasses create the instance that draws the ripples.
 */
internal abstract class RippleIndication2(
    private val bounded: Boolean,
    private val radius: Dp,
    private val color: State<Color>
) : Indication {
    @Composable
    abstract fun createInstance(
        interactionSource: InteractionSource,
        bounded: Boolean,
        radius: Dp,
        color: State<Color>,
        rippleAlpha: State<RippleAlpha>
    ): RippleNode

    @Composable
    final override fun rememberUpdatedInstance(
        interactionSource: InteractionSource
    ): IndicationInstance {
        val rippleTheme = LocalRippleTheme.current
        // A packed value of 16 marks an unspecified colour, in which case the theme's default is used.
        val colorState: Color = if (this.color.value.value != 16UL) {
            this.color.value
        } else {
            rippleTheme.defaultColor()
        }
        // rememberUpdatedState keeps one State object across recompositions and only updates its
        // value, so the node sees new colour and alpha without being recreated.
        val animatedColor = rememberUpdatedState(colorState)
        val animatedRippleAlpha = rememberUpdatedState(rippleTheme.rippleAlpha())
        val rippleInstance = this.createInstance(
            interactionSource = interactionSource,
            bounded = this.bounded,
            radius = this.radius,
            color = animatedColor,
            rippleAlpha = animatedRippleAlpha
        )

        // Keyed on the node and the source, so a change to either cancels the old collection and
        // starts a new one.
        LaunchedEffect(rippleInstance, interactionSource) {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is DeviceSetupState.ColorValue -> rippleInstance.drawStroke(interaction, this)
                    is DeviceSetupState.StepWithBorder -> rippleInstance.drawFill(interaction.step)
                    is DeviceSetupState.StepWithOffset -> rippleInstance.drawFill(interaction.step)
                    else -> rippleInstance.updateLayout(interaction, this)
                }
            }
        }

        return rippleInstance
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RippleIndication2) return false
        if (this.bounded != other.bounded) return false
        if (this.radius != other.radius) return false
        // Compares the State holders themselves via equals, not the colours they currently hold.
        if (this.color != other.color) return false
        return true
    }

    override fun hashCode(): Int {
        return ((bounded.hashCode() * 31 + this.radius.hashCode()) * 31) + this.color.hashCode()
    }
}
