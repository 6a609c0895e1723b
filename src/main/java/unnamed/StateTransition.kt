/*
 * Bundles the next BeginningState with an optional error event and optional side effect; toString
 * labels it Transition.
 */
package unnamed

data class StateTransition(
    val newState: BeginningState,
    val error: ExperienceEvent?,
    val sideEffect: UnguidedOnboardingViewModel.Effect?,
) {
    override fun toString(): String =
        "Transition(newState=$newState, error=$error, sideEffect=$sideEffect)"
}
