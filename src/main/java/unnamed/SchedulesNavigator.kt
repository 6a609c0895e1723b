package unnamed

/**
 * Navigation requests of the schedules flow.
 */
interface SchedulesNavigator : ScreenNavigator {
    fun openSchedules(diffuserId: String, skipSchedulesOverview: Boolean)
    fun closeSchedules()
    fun finishOnboardingSchedules()
}
