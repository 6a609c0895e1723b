/*
 * Initial state of an experience, with no version; only a Start action leads anywhere, moving to
 * the first step.
 */
package unnamed

data class BeginningExperienceState(val experience: Experience) : StateUpdate {

  override val currentExperience: Experience
    get() = experience

  override val version: Int?
    get() = null

  /**
   * Any action other than Start yields null, meaning no transition.
   */
  override fun onEvent(action: ScrollAction): StateTransition? =
      when (action) {
        is ScrollAction.Start -> startExperience()

        else -> null
      }

  fun startExperience(): StateTransition? =
      next(
          this,
          BeginningStepState(experience, 0, true),
          PresentationEffect(experience, 0, 0, true),
      )
}
