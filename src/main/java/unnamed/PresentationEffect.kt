/*
 * Presents one step of an experience: it runs the step container's actions, collects the
 * properties of the step's trait instances, shows the container when asked to, and returns a
 * success with those properties. If a trait fails, the container is removed and a failure is
 * returned. That failure carries an error action and a copy of this effect flagged as recovering;
 * the copy collects properties once, without retrying, and then shows the container.
 */
package unnamed

import com.seldevel.trait.SeldevelTraitException

internal data class PresentationEffect(
    private val experience: Experience,
    private val flatStepIndex: Int,
    private val stepContainerIndex: Int,
    private val shouldPresent: Boolean,
    private val isRecovering: Boolean = false,
) : TransitionEffect {
    override suspend fun execute(dispatcher: ActionDispatcher): DiffuserAction2 {
        // Execute step container actions, except for the first container of a resumed experience
        if (stepContainerIndex != 0 || experience.origin !is ExperienceOrigin.Resumed) {
            dispatcher.runActions(experience.stepContainerActions(stepContainerIndex))
        }

        // Resolution starts only after the container actions have returned.
        return resolveEffect()
    }

    /**
     * Collects the properties of all trait instances of this step.
     */
    private fun collectProperties(): Map<String, Any> {
        val properties = mutableMapOf<String, Any>()
        // Later trait instances overwrite earlier ones that use the same property key.
        experience.traitInstances(flatStepIndex).forEach { traitInstance ->
            properties.putAll(traitInstance.properties())
        }
        return properties
    }

    /**
     * Collects the properties, waiting and trying again whenever the exception carries a retry delay.
     */
    private suspend fun getPropertiesWithRetry(): Map<String, Any> {
        return try {
            collectProperties()
        } catch (e: SeldevelTraitException) {
            // Retries recurse with no cap, so a trait that keeps supplying a delay keeps this call
            // suspended; without a delay, the original exception is rethrown.
            e.retryMilliseconds?.let {
                DelayHelper.delay(it.toLong())
                getPropertiesWithRetry()
            } ?: run {
                throw e
            }
        }
    }

    private suspend fun resolveEffect(): DiffuserAction2 {
        val stepContainer = experience.stepContainer(flatStepIndex)

        return try {
            // Collect step properties
            val properties = when {
                // Only a first, presenting attempt waits and retries; recovery and non-presenting
                // runs fail at once on a trait exception.
                shouldPresent.not() || isRecovering -> collectProperties()
                else -> getPropertiesWithRetry()
            }

            if (shouldPresent || isRecovering) {
                stepContainer.show()
            }

            DiffuserAction2.Success(properties)
        } catch (e: SeldevelTraitException) {
            stepContainer.remove() // Remove the step container

            // The recovery copy keeps the same step and container indices.
            return DiffuserAction2.Failure(
                errorAction = ScrollEvent.ScrollEventSettled(
                    experience = experience,
                    stepIndex = flatStepIndex,
                    errorTraitType = e.message,
                    errorDescription = e.recoverable
                ),
                recoveryEffect = this.copy(isRecovering = true)
            )
        }
    }
}
