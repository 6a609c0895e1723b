package unnamed

/**
 * The templates screen inside the schedules templates graph; the graph itself stands under
 * SchedulesTemplatesDestination's route, which carries the arguments.
 */
object SchedulesTemplatesRoute {
    fun route(): String = "SchedulesTemplates/Templates"
}
