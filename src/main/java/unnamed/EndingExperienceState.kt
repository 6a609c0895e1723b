/*
 * Models an ending step of an experience that reports the experience as its effect handler and
 * flatStepIndex as its version, and responds only to activate actions.
 */
package unnamed

internal data class EndingExperienceState(
    val experience: Experience,
    val flatStepIndex: Int,
    val markComplete: Boolean,
    val trackAnalytics: Boolean
) : StateUpdate {
    override val effectHandler: Experience
        get() = experience

    override val version: Int?
        get() = flatStepIndex

    /**
     * Any action other than ActivateAction gives no transition.
     */
    override fun onEvent(action: DiffuserAction2): StateTransition? {
        return when (action) {
            is DiffuserAction2.ActivateAction -> finishEnding()
            else -> null
        }
    }

    /**
     * Completion effect carries experience.id() and is attached only when markComplete is true.
     */
    fun finishEnding(): StateTransition {
        return next(
            this,
            EmptyEffectHandler,
            if (markComplete) ExperienceActionEffect(experience.id()) else null
        )
    }
}
