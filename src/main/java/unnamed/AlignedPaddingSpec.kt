/*
 * Builds four padding values from one size, dropping padding on one side so content can line up
 * with a container edge. Each spec holds an alignment state that setHorizontalAlignment or
 * setVerticalAlignment replaces, and toPaddingValues reads that state on every call, so a setter
 * must run first for its alignment to apply. Subclasses differ only in which axis they read and
 * which ContainerCornerRadius slots get the zeroable insets; UniformPadding ignores the state.
 */
package unnamed

sealed class AlignedPaddingSpec {
    /**
     * Each HorizontalAlignPadding or HorizontalInsetPadding instance gets its own state, but the
     * object subclasses are singletons, so their state is shared by every caller.
     */
    protected val mutableState = StateFactory.createState(PaddingAlignmentState())
    /**
     * Exposes the same state object whose value the setters replace, so readers see each change.
     */
    val state = mutableState
    abstract val spacing: DpConverter?
    abstract val isVertical: Boolean

    abstract fun toPaddingValues(
        padding: Float
    ): ContainerCornerRadius

    /**
     * Builds a new state from only these two values; the vertical alignment falls back to its
     * PaddingAlignmentState default, so a vertical alignment set earlier is lost.
     */
    fun setHorizontalAlignment(
        alignment: HorizontalAlignment2,
        alignEdge: Boolean
    ) {
        mutableState.value = PaddingAlignmentState(
            horizontalAlignment = alignment,
            canAlignEdges = alignEdge
        )
    }

    /**
     * Likewise resets the horizontal alignment to its default while storing the vertical one.
     */
    fun setVerticalAlignment(
        alignment: VerticalAlignment,
        alignEdge: Boolean
    ) {
        mutableState.value = PaddingAlignmentState(
            verticalAlignment = alignment,
            canAlignEdges = alignEdge
        )
    }

    // Horizontally aligned content spec
    class HorizontalAlignPadding(
        override val spacing: DpConverter? = null
    ) : AlignedPaddingSpec() {
        override val isVertical: Boolean = true

        override fun toPaddingValues(
            padding: Float
        ): ContainerCornerRadius {
            val alignEdge = mutableState.value.canAlignEdges
            val alignment = mutableState.value.horizontalAlignment
            // Start inset is zero only when aligned LEFT with edge alignment allowed; e.g. padding
            // 16, LEFT, true gives (0, 16, 16, 16), and with edge alignment off all four stay 16.
            val insetStart = if (alignment == HorizontalAlignment2.LEFT && alignEdge) {
                DpConverter.of(0)
            } else padding
            val insetEnd = if (alignment == HorizontalAlignment2.RIGHT && alignEdge) {
                DpConverter.of(0)
            } else padding
            return ContainerCornerRadius(
                insetStart,
                insetEnd,
                padding,
                padding
            )
        }
    }

    // Horizontally aligned content that has horizontal insets spec
    class HorizontalInsetPadding(
        override val spacing: DpConverter? = null
    ) : AlignedPaddingSpec() {
        override val isVertical: Boolean = true

        override fun toPaddingValues(
            padding: Float
        ): ContainerCornerRadius {
            val alignEdge = mutableState.value.canAlignEdges
            val alignment = mutableState.value.horizontalAlignment
            val insetStart = if (alignment == HorizontalAlignment2.LEFT && alignEdge) {
                DpConverter.of(0)
            } else padding
            val insetEnd = if (alignment == HorizontalAlignment2.RIGHT && alignEdge) {
                DpConverter.of(0)
            } else padding
            // Same insets as HorizontalAlignPadding but placed in the last two slots: padding 16,
            // RIGHT, true gives (16, 16, 16, 0).
            return ContainerCornerRadius(
                padding,
                padding,
                insetStart,
                insetEnd
            )
        }
    }

    // Vertically aligned content spec
    object VerticalAlignPadding : AlignedPaddingSpec() {
        override val spacing: DpConverter? = null
        override val isVertical: Boolean = false

        override fun toPaddingValues(
            padding: Float
        ): ContainerCornerRadius {
            val alignEdge = mutableState.value.canAlignEdges
            val alignment = mutableState.value.verticalAlignment
            val insetStart = if (alignment == VerticalAlignment.TOP && alignEdge) {
                DpConverter.of(0)
            } else padding
            val insetEnd = if (alignment == VerticalAlignment.BOTTOM && alignEdge) {
                DpConverter.of(0)
            } else padding
            // TOP zeroes the first slot and BOTTOM the third; the second and fourth always get
            // padding.
            return ContainerCornerRadius(
                insetStart,
                padding,
                insetEnd,
                padding
            )
        }
    }

    // Vertically aligned content that has vertical insets spec
    object VerticalAlignEdgePadding : AlignedPaddingSpec() {
        override val spacing: DpConverter? = null
        override val isVertical: Boolean = false

        override fun toPaddingValues(
            padding: Float
        ): ContainerCornerRadius {
            val alignEdge = mutableState.value.canAlignEdges
            val alignment = mutableState.value.verticalAlignment
            val insetStart = if (alignment == VerticalAlignment.TOP && alignEdge) {
                DpConverter.of(0)
            } else padding
            val insetEnd = if (alignment == VerticalAlignment.BOTTOM && alignEdge) {
                DpConverter.of(0)
            } else padding
            // Mirror of VerticalAlignPadding: insets go to the second and fourth slots, e.g. TOP
            // with edge alignment gives (16, 0, 16, 16).
            return ContainerCornerRadius(
                padding,
                insetStart,
                padding,
                insetEnd
            )
        }
    }

    // A spec with uniformly set padding
    object UniformPadding : AlignedPaddingSpec() {
        override val spacing: DpConverter? = null
        override val isVertical: Boolean = false

        override fun toPaddingValues(
            padding: Float
        ): ContainerCornerRadius {
            // Ignores the alignment state, so the setters have no effect on this spec.
            return ContainerCornerRadius(
                padding,
                padding,
                padding,
                padding
            )
        }
    }
}
