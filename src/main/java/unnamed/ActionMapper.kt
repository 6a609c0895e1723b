package unnamed

import com.seldevel.data.mapper.SeldevelMappingException
import com.seldevel.data.remote.seldevel.response.action.ActionResponse

/**
 * Map [ActionResponse] DTOs to a [RenderAction] if possible with the given [actionRegistry].
 *
 * Return null if the action's type isn't registered.
 * Throw an [SeldevelMappingException] if the "on" value is unknown.
 */
internal fun ActionResponse.toAction(renderContext: RenderContext, actionRegistry: ActionRegistry): RenderAction? {
    // Unregistered action types map to null
    val actionFactory = actionRegistry.findAction(type) ?: return null

    // The trigger is resolved before the factory runs, so an unknown "on" value throws without
    // ever creating the action.
    val trigger = when (on) {
        "tap" -> RenderAction.ActionTrigger.TAP
        "longPress" -> RenderAction.ActionTrigger.LONG_PRESS
        "navigate" -> RenderAction.ActionTrigger.NAVIGATE
        else -> throw SeldevelMappingException("on property $on is unknown")
    }

    // Create the action with the registered factory
    val action = actionFactory(config, renderContext)

    return RenderAction(trigger, action)
}
