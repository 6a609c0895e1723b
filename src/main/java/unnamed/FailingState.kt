/*
 * Wraps a target state, passing on its effect handler and version. Only three actions get a
 * transition from next: ResetAction goes to the target with the retry effect, Forwarded goes to
 * ExperienceEffectHandler with an ActionEffect, and Abort goes there with no effect. Any other
 * action gives null.
 */
package unnamed

data class FailingState(
    val targetState: StateUpdate,
    val retryEffect: Effect
) : StateUpdate {

    override val effectHandler: Experience?
        get() = targetState.effectHandler

    override fun onEvent(action: Action): StateTransition? {
        return when (action) {
            is Action.ResetAction -> next(this, targetState, retryEffect)
            is Action.Forwarded ->
                next(this, ExperienceEffectHandler, ActionEffect(action))
            is Action.Abort ->
                next(this, ExperienceEffectHandler)
            else -> null
        }
    }

    override val version: Int?
        get() = targetState.version
}
