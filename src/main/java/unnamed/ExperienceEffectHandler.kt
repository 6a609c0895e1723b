/*
 * Reacts only to ExperienceSelected, either producing an error transition or moving to
 * BeginningExperienceState with an ExperienceSelectedEffect; every other action yields null.
 */
package unnamed

object ExperienceEffectHandler : StateUpdate {
    /**
     * Both state accessors return null, so this handler exposes no state of its own.
     */
    override val stateData: StateData?
        get() = null

    override val currentIndex: Int?
        get() = null

    override fun onEvent(action: DiffuserAction2): StateTransition? =
        when (action) {
            is DiffuserAction2.ExperienceSelected ->
                reduceExperienceSelected(action)
            else -> null
        }

    private fun reduceExperienceSelected(action: DiffuserAction2.ExperienceSelected): StateTransition =
        when {
            !action.experience.title.isNullOrEmpty() ->
                error(ScrollEvent.ExperienceError(action.experience, action.experience.title))
            // Checked only after the title test, so an experience that fails both conditions
            // reports the title error.
            action.experience.steps.isEmpty() ->
                error(ScrollEvent.ExperienceError(action.experience, "Experience has 0 steps"))
            else ->
                next(BeginningExperienceState(action.experience), ExperienceSelectedEffect(action))
        }
}
