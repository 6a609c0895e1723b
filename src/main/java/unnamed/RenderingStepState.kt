/*
 * Represents the step-flow state while the step at flatStepIndex is on screen, mapping each
 * incoming action to the next state plus an effect. Activate re-presents the current step by
 * moving to a BeginningStepState. Navigate resolves a target index, or becomes an exit Back when
 * it is a +1 offset from the last step. Back moves to an EndingStepState. An effect is stored
 * inside the ending state (ActionEffect) when the flow stays in the same container. It is only
 * passed through when the flow exits or crosses containers.
 */
package unnamed

data class RenderingStepState(
    val experience: Experience,
    val flatStepIndex: Int,
    val metadata: Map<String?, Any?>,
    val isFirst: Boolean
) : StateUpdate {
    /**
     * Returns null for any action it does not handle, leaving the state unchanged.
     */
    override fun onEvent(action: DiffuserAction2): StateTransition? {
        return when (action) {
            is DiffuserAction2.ActivateAction -> {
                // Re-present current step
                resolveStep()
            }
            is DiffuserAction2.Navigate -> {
                // For example, with 5 steps at index 4 and a target of Offset(1), the flow exits
                // instead of looking up a nonexistent index 5.
                if (isFinalStepAction(action)) {
                    handleNavigation(DiffuserAction2.Back(true, false))
                } else {
                    navigateToStep(action)
                }
            }
            is DiffuserAction2.Back -> handleNavigation(action)
            else -> null
        }
    }

    /**
     * On exit, the ending state carries no effect and the Back action is passed through. Otherwise
     * the same ActionEffect is both stored in the ending state and emitted.
     */
    private fun handleNavigation(action: DiffuserAction2.Back): StateTransition {
        return if (action.shouldExit) {
            val effect = PassThroughEffect(action)
            next(
                EndingStepState(experience, flatStepIndex, action.wasForward, null),
                effect
            )
        } else {
            val effect = ActionEffect(action)
            next(EndingStepState(experience, flatStepIndex, action.wasForward, effect), effect)
        }
    }

    /**
     * Resolves the target relative to the current index; for example, going from 2 to 3 gives
     * isForward = true. If the target index or its container cannot be found, it returns
     * transitionError instead of a transition.
     */
    fun navigateToStep(action: DiffuserAction2.Navigate): StateTransition {
        val nextPlan = action.target.resolveIndex(experience, flatStepIndex)
        return if (nextPlan != null) {
            experience.stepContainerIndices[nextPlan]
                ?.let {
                    val isForward = nextPlan > flatStepIndex
                    // Within the same container, the routing effect rides along in the ending
                    // state. Across containers, it is only passed through and the ending state
                    // holds none.
                    if (experience.areInSameContainer(flatStepIndex, nextPlan)) {
                        val routingAction = DiffuserAction2.NavigateToStep(nextPlan, it)
                        val effect = ActionEffect(routingAction)
                        next(
                            EndingStepState(experience, flatStepIndex, isForward, effect),
                            effect
                        )
                    } else {
                        val routingAction = DiffuserAction2.NavigateToStep(nextPlan, it)
                        next(
                            EndingStepState(experience, flatStepIndex, isForward, null),
                            PassThroughEffect(routingAction)
                        )
                    }
                }
                ?: transitionError(ScrollEvent.ScrollEventSettled(experience, flatStepIndex, "StepContainer for nextStepIndex $nextPlan not found"))
        } else {
            transitionError(ScrollEvent.ScrollEventSettled(experience, flatStepIndex, "Step at ${action.target} does not exist"))
        }
    }

    /**
     * Only an Offset target of exactly 1 on the last index counts. Absolute targets past the end
     * fall through to navigateToStep and fail there.
     */
    fun isFinalStepAction(action: DiffuserAction2.Navigate): Boolean {
        return flatStepIndex == (experience.steps.size - 1) && (action.target as? StepTarget.Offset)?.offset == 1
    }

    /**
     * Uses fail rather than transitionError when the current step has no container.
     */
    private fun resolveStep(): StateTransition {
        val nextStep = experience.stepContainerIndices[flatStepIndex]
            ?: return fail(ScrollEvent.ScrollEventSettled(experience, flatStepIndex, "StepContainer for stepIndex $flatStepIndex not found"))
        return next(BeginningStepState(experience, flatStepIndex, false), PresentationEffect(experience, flatStepIndex, nextStep, true))
    }

    /**
     * The version is the step index, so two states on the same step report the same version.
     */
    override val version: Int? get() = flatStepIndex
    override fun getEffectHandler(): Experience = experience
}
