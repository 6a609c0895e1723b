/*
 * Attaches a border child node through delegation only while the border configuration local is
 * present, and removes it once that local reads null. On attach and on state reset,
 * refreshBorderState reads the local inside ObservedReads.observe and either drops or creates the
 * child. createBorderNode builds the child with color and alpha lambdas that read the locals each
 * time they are called. borderNode holds the one delegated handle that invalidateBorderNode
 * clears.
 */
package unnamed

/**
 * Delegating node that attaches a child node while a local configuration is provided
 * and detaches it once that configuration is gone.
 */
private class BorderModifierNode(
    private val shape: InteractionSource,
    private val inset: Boolean,
    private val borderWidth: Float,
    private val borderColorProducer: ColorProducer,
) : LocalValueConsumerNode, ReadObserverNode, DelegatingModifierNode() {

    /**
     * Handle of the delegated child, or null when none is attached; refreshBorderState checks it
     * so that a second child is never created.
     */
    private var borderNode: CoroutineHandle? = null

    private fun createBorderNode() {
        val tintColorProducer = ColorProducer {
            var resolvedBorderColor = borderColorProducer.produce()
            // 16L is the packed unspecified color: fall back to the configured color, then to the content color
            if (resolvedBorderColor == 16L) {
                // The configured color is used only when it is itself specified; otherwise the
                // packed value of the content color local is used.
                resolvedBorderColor = LocalValues.currentValue(this, BorderLocals.localConfiguration())?.takeIf {
                    it.color() != 16L
                }?.color()
                    ?: LocalValues.currentValue(this, ContentLocals.localContentColor()).packedValue()
            }
            resolvedBorderColor
        }
        val id = BorderNodes.create(
            shape = shape,
            inset = inset,
            width = borderWidth,
            color = tintColorProducer,
        ) {
            // Alpha comes from the configuration, or falls back to the default alpha when no
            // configuration is provided.
            LocalValues.currentValue(this, BorderLocals.localConfiguration())?.alpha() ?: BorderDefaults.defaultAlpha()
        }

        delegate(id).also {
            borderNode = it
        }
    }

    private fun invalidateBorderNode() {
        borderNode?.also { delegated ->
            undelegate(delegated)
            // Cleared after undelegating so that a later refresh, with a configuration present,
            // creates a new child.
            borderNode = null
        }
    }

    private fun refreshBorderState() {
        ObservedReads.observe(this) {
            // A null configuration is checked first; when a configuration exists and a child is
            // already attached, neither branch runs and the child is kept as it is.
            when {
                LocalValues.currentValue(this, BorderLocals.localConfiguration()) == null -> invalidateBorderNode()

                borderNode == null -> createBorderNode()
            }
        }
    }

    override fun onAttach() {
        refreshBorderState()
    }

    override fun onResetState() {
        refreshBorderState()
    }
}
