/*
 * Holds the state before a step renders, with its flat step index serving as the version.
 */
package unnamed

data class BeginningStepState(
    val experience: Experience,
    val flatStepIndex: Int,
    val isFirst: Boolean
) : StateUpdate {

    override val version: Int
        get() = flatStepIndex
    override val effectHandler: Experience
        get() = experience

    /**
     * A Step action moves to a rendering state carrying the step's value; any other action returns
     * null.
     */
    override fun onEvent(action: DiffuserAction2) = when (action) {
        is DiffuserAction2.Step -> nextRenderingStep(action)
        else -> null
    }

    fun nextRenderingStep(step: DiffuserAction2.Step) = next(
        RenderingStepState(
            experience,
            flatStepIndex,
            step.value,
            isFirst
        )
    )
}
