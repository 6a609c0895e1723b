package unnamed

/**
 * Map screen navigation transitions to each respective [AnimationType]; any other transition
 * maps to [AnimationType.ANIM_SLIDE_HORIZONTAL].
 */
fun NavTransition.toAnimationType() = when (this) {
	// For these four transitions this mirrors toTransition, so a round trip returns the same
	// transition. Any other transition comes back as graphSlideDownTransitions.
	NavTransitions.graphSlideDownTransitions -> AnimationType.ANIM_SLIDE_HORIZONTAL
	NavTransitions.hostFadeTransitions -> AnimationType.ANIM_SLIDE_HORIZONTAL_INVERSE
	NavTransitions.hostFadeOutTransitions -> AnimationType.ANIM_SLIDE_VERTICAL
	NavTransitions.hostFadeAllTransitions -> AnimationType.ANIM_FADE_IN
	else -> AnimationType.ANIM_SLIDE_HORIZONTAL
}

/**
 * Convert each [AnimationType] to the respective [NavTransition] instance.
 */
fun AnimationType.toTransition() = when (this) {
	AnimationType.ANIM_SLIDE_HORIZONTAL -> NavTransitions.graphSlideDownTransitions
	AnimationType.ANIM_SLIDE_HORIZONTAL_INVERSE -> NavTransitions.hostFadeTransitions
	AnimationType.ANIM_SLIDE_VERTICAL -> NavTransitions.hostFadeOutTransitions
	AnimationType.ANIM_FADE_IN -> NavTransitions.hostFadeAllTransitions
	// ANIM_NONE has no transition, so the result is nullable and callers must handle null.
	AnimationType.ANIM_NONE -> null
}
