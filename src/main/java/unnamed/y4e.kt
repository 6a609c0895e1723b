/*
 * An abstract drawing base that hands drawing and interaction updates to a private IndicatorState.
 * Subclasses supply the stroke and fill drawing. The delegate gets its color through a provider
 * over the o8g<l4e> passed in, so it reads the value at call time.
 */
package unnamed

internal abstract class y4e(
    val shouldAutoInvert: Boolean,
    color: o8g<l4e>,
) : hw8 {
    private val delegate = IndicatorState(shouldAutoInvert, DelegateProvider(color))

    /**
     * Draws with [overrideColor] as the radius, or with a radius computed from the draw size
     * when [overrideColor] is NaN.
     */
    fun sa6.drawWithAlpha(
        overrideColor: Float,
        color: Long,
    ) {
        with(delegate) {
            draw(
                if (overrideColor.isNaN()) {
                    // NaN selects the radius from n4e.a, given this receiver, shouldAutoInvert and
                    // b(). Any other value passes through Y0.
                    n4e.a(this@drawWithAlpha, shouldAutoInvert, this@drawWithAlpha.b())
                } else {
                    this@drawWithAlpha.Y0(overrideColor)
                },
                color
            )
        }
    }

    fun updateLayout(
        interaction: j29,
        scope: nv3
    ) {
        delegate.updateInteractions(interaction, scope)
    }

    abstract fun drawStroke(border: DeviceSetupState.ColorValue, scope: nv3)

    abstract fun drawFill(color: DeviceSetupState.ColorValue)

    private class DelegateProvider(
        private val strokeColor: o8g<l4e>
    ) : () -> l4e {
        // This reads value on every call, so the delegate sees whatever color the holder has at
        // draw time.
        override fun invoke(): l4e = strokeColor.value
    }
}
