package unnamed

import com.seldevel.data.remote.seldevel.response.action.ActionResponse

/**
 * Always returns a new HashMap; the input map is left unchanged.
 */
internal class ActionResponseRenderer(private val actionRegistry: ActionRegistry) {

    /**
     * Returns a map of actions that are able to be created with the given [actionRegistry] and [renderContext].
     * Responses that cannot be mapped to an action are left out.
     *
     * @param renderContext the render context the actions are created for.
     * @param actions action responses grouped by key; null gives an empty map.
     */
    fun renderActions(
        renderContext: RenderContext,
        actions: Map<String, Iterable<ActionResponse>>?
    ): Map<String, Collection<RenderAction>> = actions?.let { responseActionMap ->
        responseActionMap.mapValuesTo(hashMapOf<String, Collection<RenderAction>>()) { entry ->
            entry.value.mapNotNull {
                // A null result drops just that response; the key stays, so a key whose responses
                // all fail maps to an empty collection.
                it.toAction(renderContext, actionRegistry)
            }
        }
    } ?: hashMapOf()
}
