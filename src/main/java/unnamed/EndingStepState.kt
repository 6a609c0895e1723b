/*
 * Holds the state of a step that is ending, tied to an experience and a flat step index. It
 * answers Navigate and Complete actions by building a transition through next, which pairs a
 * follow-up state with one effect. The experience acts as the effect handler, and the flat step
 * index serves as the version.
 */
package unnamed

data class EndingStepState(
    val experience: Experience,
    val flatStepIndex: Int,
    val markComplete: Boolean,
    val awaitDismissEffect: AwaitDismissEffect?
) : StateUpdate {

    override val effectHandler: Experience
        get() = experience

    override val version: Int?
        get() = flatStepIndex

    // Actions other than these two are not handled in this state.
    override fun onEvent(action: DiffuserAction): StateTransition? = when (action) {
        is DiffuserAction.Navigate -> handleNavigateAction(action)
        is DiffuserAction.Complete -> handleCompleteAction(action)
        else -> null
    }

    /**
     * Moves to a BeginningStepState for the completed step index, with its flag false. The
     * presentation effect expects dismissal only when an await-dismiss effect is pending.
     */
    fun handleCompleteAction(updateAction: DiffuserAction.Complete): StateTransition =
        next(
            this,
            BeginningStepState(
                experience, updateAction.stepIndex,
                false
            ),
            PresentationEffect(
                experience = experience,
                stepIndex = updateAction.stepIndex,
                stepConfigId = updateAction.stepConfigId,
                expectDismissal = awaitDismissEffect != null
            )
        )

    /**
     * Keeps the current flat index alongside the navigation target, so EndingExperienceState knows
     * both steps. It also starts the welcome screen.
     */
    fun handleNavigateAction(navigateAction: DiffuserAction.Navigate) = next(
        this,
        EndingExperienceState(
            experience, flatStepIndex,
            navigateAction.targetStepIndex,
            navigateAction.targetStepConfigId
        ),
        ActivateEffect(DiffuserAction.StartWelcomeScreen)
    )
}
