/*
 * Runs actions in order through one unlimited channel that a single coroutine, started at
 * construction, drains and executes. dispatchActions builds an interaction action from the render
 * context, expands compound actions, then sends both to the channel from a launched coroutine.
 * runActions executes the expanded actions at once, bypassing the queue.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import unnamed.InteractionAction.RenderContextBuilder
import unnamed.TrackingEvent.StepInteraction.InteractionType

internal class ActionDispatcher(
    override val scope: ActionScope
) : ServiceOwner {

    val host: ActionHost by scope.inject(ActionHost::class, InjectionParameters(arrayOf<Any?>().toMutableList()))
    private val loggingScope: LoggingCoroutineScope by scope.inject(LoggingCoroutineScope::class, InjectionParameters(arrayOf<Any?>().toMutableList()))
    /**
     * Unlimited capacity means send never suspends for lack of room, so queued actions wait only
     * on the consumer.
     */
    private val actionChannel = Channel<Action>(Channel.UNLIMITED)

    init {
        // A single loop executes each action in the order it was received, and each action
        // finishes before the next one starts.
        loggingScope.launch {
            for (action in actionChannel) {
                action.execute()
            }
        }
    }

    private fun createRenderContext(
        context: RenderContext,
        actions: List<Action>,
        interactionType: InteractionType,
        callingFlowId: String?
    ): InteractionAction {
        // the last TextAction in the list supplies the step and group ids
        val trackAction = actions.reversed().filterIsInstance<TextAction>().firstOrNull()
        // If no TextAction is present, the step and group ids are empty strings.
        val renderContext = RenderContextBuilder(
            interactionType,
            callingFlowId,
            trackAction?.stepId() ?: "",
            trackAction?.groupId() ?: ""
        )
        val actionHandler: ActionHandler = scope.get(ActionHandler::class, InjectionParameters(arrayOf<Any?>().toMutableList()))
        val actionLogger: ActionLogger = scope.get(ActionLogger::class, InjectionParameters(arrayOf<Any?>().toMutableList()))
        return InteractionAction(
            context,
            renderContext,
            actionHandler,
            actionLogger
        )
    }

    // Runs the resolved actions directly, without queueing them
    private suspend fun runActions(actions: List<Action>) {
        if (actions.isEmpty()) return
        resolveActions(actions).toMutableList().forEach { action ->
            action.execute()
        }
    }

    fun dispatchActions(
        context: RenderContext,
        actions: List<Action>,
        interactionType: InteractionType,
        callingFlowId: String?
    ) {
        if (actions.isEmpty()) return
        // The interaction action is built on the caller's thread, while expansion and sending
        // happen later in loggingScope.
        val renderContext = createRenderContext(context, actions, interactionType, callingFlowId)
        loggingScope.launch {
            val rActionList = resolveActions(actions).toMutableList()
            rActionList.add(0, renderContext) // the interaction action is queued first
            rActionList.forEach { action ->
                actionChannel.send(action)
            }
        }
    }

    // Queues the resolved actions for processing
    private suspend fun sendActions(actions: List<Action>) {
        val resolved = resolveActions(actions)
        for (action in resolved) {
            actionChannel.send(action)
        }
    }

    // Compound actions are replaced in the list by what they expand to
    private fun resolveActions(actions: List<Action>): List<Action> {
        var actionList = actions
        // The loop walks the original list while actionList is replaced, so each lookup searches
        // the latest expanded list by identity.
        actionList.forEach { a ->
            val i = actionList.indexOfFirst { it === a }
            val cAction = a as? CompoundAction
            // An action that is no longer in the current list gets index -1 and is skipped.
            if (i != -1 && cAction != null) {
                actionList = cAction.expand(actionList, i, host)
            }
        }
        return actionList
    }
}
