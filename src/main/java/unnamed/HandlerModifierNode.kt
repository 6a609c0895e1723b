/*
 * Compose modifier node that ties a text-input handler to its own attach lifecycle. It registers
 * itself with the handler on attach and unregisters on detach. It launches input-session
 * coroutines only while attached. It keeps the latest global layout coordinates in observable
 * state, so readers of that state recompose when the position changes.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class HandlerModifierNode(
    private var handler: RxHandler,
    private var layoutInfo: LayoutInfoHolder,
    private var traversal: TraversalHolder
) : Modifier.Node(), TextInputModifierNode, CompositionLocalConsumerNode, PositionAwareModifierNode,
    RxHandler.Listener {
    val state: MutableState<LayoutCoords?> = mutableStateOf(null)

    override fun launchHandlerBlock(block: suspend CoroutineScope.() -> Unit): Job? {
        // Returns null instead of launching when detached, because the node's coroutineScope is
        // tied to its attachment.
        if (!isAttached) return null
        // UNDISPATCHED runs the block at once in the caller's frame, up to its first suspension.
        return coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            establishTextInputSession(this@HandlerModifierNode, block)
        }
    }

    override fun onAttach() {
        handler.register(this)
    }

    override val softwareKeyboardController: SoftwareKeyboardController?
        get() = currentValueOf(LocalSoftwareKeyboardController)

    override val viewConfiguration: ViewConfiguration?
        get() = currentValueOf(LocalViewConfiguration)

    override val layoutInfoHolder: LayoutInfoHolder
        get() = layoutInfo

    override fun onDetach() {
        handler.unregister(this)
    }

    fun setLayoutInfo(layoutInfoHolder: LayoutInfoHolder) {
        this.layoutInfo = layoutInfoHolder
    }

    // Moves the registration from the old handler to the new one while attached.
    fun updateHandler(newHandler: RxHandler) {
        // Stops input and unregisters before the swap, so the old handler keeps no reference to
        // this node. When detached, only the field changes, and onAttach registers with the new
        // handler later.
        if (isAttached) {
            handler.stopInput()
            handler.unregister(this)
        }
        handler = newHandler
        if (isAttached) handler.register(this)
    }

    fun setTraversal(value: TraversalHolder) {
        this.traversal = value
    }

    override fun getTraversal() = traversal

    override fun getLayoutCoordinates(): LayoutCoords? = state.value

    private fun setStateValue(coords: LayoutCoords?) { state.value = coords }

    override fun onGloballyPositioned(coordinates: LayoutCoords) {
        setStateValue(coordinates)
    }
}
