package unnamed

/**
 * The templates screen inside the schedules templates graph; the graph itself stands under
 * SchedulesTemplatesDestination's route, which carries the arguments.
 */
object SchedulesTemplatesRoute {
    fun route(): String = "SchedulesTemplates/Templates"

    /** The templates graph the schedules start at: it takes no arguments (the bay is the flow's). */
    fun onboardingRoute(): String = "SchedulesTemplatesOnboarding"
}
