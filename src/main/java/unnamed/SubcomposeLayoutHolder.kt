/*
 * Binds a layout tree node to a SubcomposeState built from a source, and passes precomposition,
 * parent context and measure policy calls on to that state. attachAction must run first: it reuses
 * the node's stored state or creates and stores a new one, then syncs it and applies the source.
 * Every other member goes through requireState, which throws until a state has been attached.
 */
package unnamed

import androidx.compose.runtime.Composable

class SubcomposeLayoutHolder(
    private val source: SubcomposeSource
) {

    /**
     * With no arguments, DefaultSubcomposeSource is used as the source.
     */
    constructor() : this(DefaultSubcomposeSource)

    // Handle to content composed ahead of measuring
    interface PrecomposedSlot {
        fun visitChildren(key: Any?, visitor: Function1<*, *>)

        fun premeasure(index: Int, constraints: Long)

        fun childCount(): Int

        fun dispose()
    }

    /**
     * Only attachAction sets this, and each later attach replaces it with the new node's state.
     */
    private var attachedState: SubcomposeState? = null

    val requireState: SubcomposeState get() = requireNotNull(attachedState) {
        "SubcomposeLayoutState is not attached to SubcomposeLayout"
    }

    // Reuses the node's state if it has one, otherwise creates and stores a new one
    val attachAction: (node: LayoutTreeNode, holder: SubcomposeLayoutHolder) -> Unit = { it, _ ->
        val state = it.subcomposeState ?: SubcomposeState(it, source).also {
            subcomposeState -> it.subcomposeState = subcomposeState
        }
        attachedState = state
        requireState.syncState()
        requireState.updateSource(source)
    }

    val constraintsAction: (node: LayoutTreeNode, context: CompositionParent) -> Unit = { it, value ->
        requireState.setParentContext(value)
    }

    /**
     * The node's measure policy is replaced with one that the attached state builds from the given
     * policy.
     */
    val contentAction: (node: LayoutTreeNode, measurePolicy: Function2<*, *, *>) -> Unit = { it, value ->
        it.measurePolicy = requireState.createMeasurePolicy(value)
    }

    fun subcompose(currentSlotCount: Any?, content: @Composable () -> Unit): PrecomposedSlot = requireState.precompose(currentSlotCount, content)

    fun reset() {
         requireState.reset()
    }
}
