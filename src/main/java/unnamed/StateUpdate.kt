/*
 * Defines one state of a state machine: onEvent maps a DiffuserAction to a StateTransition, and
 * helpers build transitions that move on, stay, or carry a ScrollEvent.
 */
package unnamed

internal interface StateUpdate {

  val version: Int?
  val effectHandler: Experience

  fun StateUpdate.next(
    state: StateUpdate,
    effect: TransitionEffect? = null
  ): StateTransition {
    return StateTransition(state, null, effect)
  }

  fun StateUpdate.keep(event: ScrollEvent? = null): StateTransition {
    return StateTransition(this, event, null)
  }

  fun StateUpdate.nextWithError(
    state: StateUpdate,
    error: ScrollEvent
  ): StateTransition {
    return StateTransition(state, error, null)
  }

  fun onEvent(event: DiffuserAction): StateTransition

  fun StateUpdate.error(error: ScrollEvent): StateTransition {
    // Unlike keep, this leaves the current state and moves to ExperienceEffectHandler.
    return StateTransition(ExperienceEffectHandler, error, null)
  }
}
