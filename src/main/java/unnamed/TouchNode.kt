package unnamed

import android.os.SystemClock
import android.view.MotionEvent

/*
 * Modifier element that turns pointer events into MotionEvents and passes them to
 * [onTouchEvent].
 */
class TouchNode : PointerHandlerModifier {

    /**
     * Receives the MotionEvents. The result for a down event decides whether the following
     * events are dispatched.
     */
    lateinit var onTouchEvent: (MotionEvent) -> Boolean

    /**
     * When set, events are dispatched in the initial pass. Cleared on reset.
     */
    var dispatching = false

    /**
     * The dispatcher this node is registered with.
     */
    private var dispatcher: TouchDispatcher? = null
    /**
     * Unregister this node from the current dispatcher and register it with [t]. Passing null
     * only unregisters the node.
     */
    fun setDispatcher(t: TouchDispatcher?) {
        // If the same dispatcher is passed again, it is cleared and then set, so this node stays
        // registered.
        this.dispatcher?.setTouchNode(null)
        this.dispatcher = t
        t?.setTouchNode(this)
    }

    /*
     * Handles the dispatching of input functionality.
     */

    /**
     * The PointerHandler functional implementation for this node.
     */
    private val node = DispatchTracker()

    /**
     * Get the node.
     */
    override fun getNode(): PointerHandler {
        return node
    }

    /*
     * Logic for handling and tracking the dispatching of events through this receiving node.
     */

    /**
     * The dispatch state of a pending MotionEvent dispatch.
     */
    private enum class DispatchState {
        /**
         * The dispatching state is not yet known.
         */
        Unknown,
        /**
         * If this node is currently actively dispatching through the onTouchEvent [MotionEvent]
         * consumer of this node.
         */
        Dispatching,
        /**
         * If this node is currently not dispatching through the [onTouchEvent] motion event
         * consumer on this node.
         */
        NotDispatching
    }

    /**
     * Implemented delegate instance of [PointerHandler] used for tracking the dispatch state.
     */
    private inner class DispatchTracker : PointerHandler() {

        /**
         * The current state of event dispatching based on events passed in a pointer event
         * instance. To reset, call [reset]. To process input, call [processChanges].
         */
        private var state = DispatchState.Unknown

        /**
         * This handler is always enabled.
         */
        override val isEnabled: Boolean
            get() = true

        /**
         * While dispatching, send a cancel event to [onTouchEvent] and reset the state.
         */
        override fun cancelDispatch() {
            // A cancel is sent only after onTouchEvent accepted the down event. A receiver that
            // declined it gets nothing.
            if (state == DispatchState.Dispatching) {
                PointerDispatchHelper.dispatchEmptyCancel(
                    eventTime = SystemClock.uptimeMillis(),
                    receiver = { onTouchEvent(it) }
                )
                // This also clears the public dispatching flag.
                reset()
            }
        }

        /**
         * See [processChanges] for how this method dispatches events to the user.
         */
        override fun onPointerEvent(
            pointerEvent: PointerEventData,
            pass: PointerPass,
            bounds: Long
        ) {
            val changes = pointerEvent.changes
            val anyModifiedInputEvent =
                //Always true if the flag is set.
                dispatching ||
                changes.any { c: PointerChange ->
                    //Any pointer that went down or up.
                    PointerChangeUtils.changedToDown(c) ||
                            PointerChangeUtils.changedToUp(c)
                }

            // Once NotDispatching, no more events are forwarded until every pointer has gone up.
            if (state != DispatchState.NotDispatching) {
                //Dispatch in the initial pass when a pointer went down or up.
                if (pass == PointerPass.Initial && anyModifiedInputEvent) {
                    // The two conditions exclude each other, so each event is forwarded once per
                    // gesture step. Down, up, or the dispatching flag selects the initial pass,
                    // and anything else goes in the final pass.
                    processChanges(pointerEvent)
                }
                //Otherwise dispatch in the final pass.
                if (pass == PointerPass.Final && !anyModifiedInputEvent) {
                    processChanges(pointerEvent)
                }
            }
            if (pass == PointerPass.Final) {
                //Every pointer went up, return the node to its constructed state.
                if (changes.all { PointerChangeUtils.changedToUp(it) }) {
                    reset()
                }
            }
        }

        /**
         * Pass signals based on the pointerEvent received from the [onPointerEvent] implementation.
         */
        private fun processChanges(pointerEvent: PointerEventData) {
            val changes = pointerEvent.changes
            //A consumed change cancels the dispatch.
            for (change in changes) {
                // The first consumed change ends forwarding for the rest of the gesture. A cancel
                // goes out only if a down was accepted.
                if (!change.isConsumed) {
                    continue
                }
                if (state == DispatchState.Dispatching) {
                    // This throws if the node has no layout coordinates yet.
                    val c = layoutCoordinates ?: throw IllegalStateException("layoutCoordinates not set")

                    PointerDispatchHelper.dispatchCancel(
                        event = pointerEvent,
                        offset = c.toRootPosition(
                            Position.zero
                        ),
                        receiver = { onTouchEvent(it) }
                    )
                }
                state = DispatchState.NotDispatching
                return
            }
            //A touch event is taking place, forward it.
            val c = layoutCoordinates ?: throw IllegalStateException("layoutCoordinates not set")
            PointerDispatchHelper.dispatchMotionEvent(
                event = pointerEvent,
                offset = c.toRootPosition(
                    Position.zero
                ),
                receiver = {
                    if (it.actionMasked == MotionEvent.ACTION_DOWN) {
                        //Evaluate whether or not the dispatch event is being processed.
                        state = when (onTouchEvent(it)) {
                            // Only the result for ACTION_DOWN decides the state. Results for later
                            // events are ignored.
                            true -> DispatchState.Dispatching
                            else -> DispatchState.NotDispatching
                        }
                    } else {
                        onTouchEvent(it)
                    }
                }
            )
            // While dispatching, every change is consumed so other handlers see the gesture as
            // taken. Movement consumption is suppressed unless the dispatching flag is set.
            if (state == DispatchState.Dispatching) {
                for (change in changes) {
                    change.consumeAll()
                }
                pointerEvent.internalEvent?.suppressMovementConsumption =
                    !dispatching
            }
        }

        /**
         * Reset the state of the event dispatching.
         */
        private fun reset() {
            // Unknown lets the next down event decide again whether to dispatch.
            state = DispatchState.Unknown
            dispatching = false
        }
    }
}
