/*
 * Collects attributes for onboarding steps and sends each step as one analytics event when it
 * ends. Call startStep first, then recordAttribute any number of times, then endStep. Attributes
 * recorded for a step that was never started, or has already ended, are dropped.
 */
package unnamed

class OnboardingAnalyticsTracker(
    private val awsAnalyticsManager: AnalyticsManager,
    var flowStartTime: Long
) {
    private val stepAttributes: MutableMap<String, StepAnalytics> = mutableMapOf()

    fun recordAttribute(step: String, attribute: String, value: Any) {
        // The name is cut to 50 characters and value.toString() to 100. A repeated name overwrites
        // the earlier value, including "flow" and "step".
        stepAttributes[step]?.putAttribute(
            attribute.take(ATTRIBUTE_DEFINITION_NUMBER_OF_ATTRIBUTES_MAX_LENGTH),
            value.toString().take(ATTRIBUTE_VALUE_MAX_LENGTH)
        )
    }

    fun startStep(step: String) {
        // Starting a step that is already open keeps its existing attributes.
        if (!stepAttributes.containsKey(step)) {
            stepAttributes[step] = StepAnalytics(step)
        }
    }

    fun endStep(step: String) {
        // Removing the step before recording sends at most one event per start. A second endStep
        // does nothing.
        stepAttributes.remove(step)?.let { awsAnalyticsManager.recordEvent(it.toEvent()) }
    }

    /**
     * As an inner class, this reads flowStartTime when the step starts. Changing flowStartTime
     * later does not affect steps that are already open.
     */
    inner class StepAnalytics(private val step: String) {
        private val attributes = mutableMapOf<String, String>()

        init {
            attributes["flow"] = flowStartTime.toString()
            attributes["step"] = step
        }

        fun putAttribute(attribute: String, value: String) {
            attributes[attribute] = value
        }

        fun toEvent(): CustomEvent {
            return CustomEvent(ONBOARDING_EVENT_TYPE, attributes)
        }
    }

    companion object {
        private const val ONBOARDING_EVENT_TYPE = "Onboarding"
        private const val ATTRIBUTE_DEFINITION_NUMBER_OF_ATTRIBUTES_MAX_LENGTH = 50
        private const val ATTRIBUTE_VALUE_MAX_LENGTH = 100
    }
}
