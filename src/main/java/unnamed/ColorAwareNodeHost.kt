/*
 * Keeps a ripple delegate attached only while the ripple configuration composition local holds a
 * non-null value, and detaches it when that value becomes null. updateNodeState runs on attach and
 * again whenever observed reads change, and it reads the local inside observeReads so that later
 * changes call it again. The delegate gets color and text-color providers that read composition
 * locals each time they are called, so override changes reach it without rebuilding the delegate.
 */
package unnamed

internal class ColorAwareNodeHost(shape: InteractionSource, clip: Boolean, elevation: Float, colorSource: ColorSource) : DelegatingNodeBase(), CompositionLocalConsumerNode, ObserverNode {
    private val clip: Boolean = clip
    private val colorSource: ColorSource = colorSource
    private val elevation: Float = elevation
    /**
     * Handle of the attached ripple delegate; null means none is attached, which updateNodeState
     * uses to decide whether to create one.
     */
    private var node: CoroutineHandle? = null
    private val shape: InteractionSource = shape

    override fun onObservedReadsChanged() {
        updateNodeState()
    }

    override fun onAttach() {
        updateNodeState()
    }

    private fun createNode() {
        val shape = shape
        val clip = clip
        val elevation = elevation
        // Uses the source color unless it is unset (16L), then the override, then the default.
        val fallbackColorAwareColorProvider = object : ColorSource {
            override fun color(): Long {
                val resolved = colorSource.color()
                if (resolved != 16L) {
                    return resolved
                }
                val localDecorator = CompositionLocalReader.currentValueOf(this@ColorAwareNodeHost, RippleLocals.localRippleConfiguration())
                val override = localDecorator as RippleOverride?
                return if (override != null && override.rippleColor() != 16L) {
                    override.rippleColor()
                } else {
                    val context = CompositionLocalReader.currentValueOf(this@ColorAwareNodeHost, ContentColorLocals.localContentColor()) as ColorHolder
                    val theme = context.packedValue()
                    val paletteBridge = CompositionLocalReader.currentValueOf(this@ColorAwareNodeHost, ColorSchemeLocals.localColorScheme()) as ColorPalette
                    // The default color is derived from the current content color's packed value
                    // and whether the color scheme is light.
                    RippleDefaultsProvider.instance.defaultColor(theme, paletteBridge.isLight())
                }
            }
        }

        // Prefers the override's own text-color resolver; if there is no override or it has none,
        // falls back to defaults built from content color and the scheme's light flag.
        val fallbackRippleColorProvider: () -> ColorInvariantTextColorResolver = resolve@{
            val localDecorator = CompositionLocalReader.currentValueOf(this@ColorAwareNodeHost, RippleLocals.localRippleConfiguration())
            val override = localDecorator as RippleOverride?
            if (override != null) {
                val provider = override.textColorResolver()
                if (provider != null) {
                    return@resolve provider
                }
            }
            val context = CompositionLocalReader.currentValueOf(this@ColorAwareNodeHost, ContentColorLocals.localContentColor()) as ColorHolder
            val theme = context.packedValue()
            val paletteBridge = CompositionLocalReader.currentValueOf(this@ColorAwareNodeHost, ColorSchemeLocals.localColorScheme()) as ColorPalette
            RippleDefaultsProvider.instance.defaultTextColorResolver(theme, paletteBridge.isLight())
        }
        val delegate = RippleNodeFactory.createRippleNode(shape, clip, elevation, fallbackColorAwareColorProvider, fallbackRippleColorProvider)
        // The returned handle is kept so refreshNode can detach exactly this delegate later.
        node = attachDelegate(delegate)
        return Unit
    }

    private fun refreshNode() {
        // Clearing node after detaching lets a later non-null configuration create a fresh
        // delegate.
        node?.let { detachDelegate(it) }
        node = null
    }

    private fun updateNodeState() {
        ObserverNodes.observeReads(this) {
            val localDecorator = CompositionLocalReader.currentValueOf(this@ColorAwareNodeHost, RippleLocals.localRippleConfiguration())
            val override = localDecorator as RippleOverride?
            if (override == null) {
                refreshNode()
            } else if (node == null) {
                createNode()
            }
        }
    }
}
