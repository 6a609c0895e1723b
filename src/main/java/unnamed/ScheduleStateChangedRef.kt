/*
 * Exposes the view model's scheduleStateChanged as a two-argument function, passing the schedule
 * item and its Boolean flag straight through.
 */
package unnamed

class ScheduleStateChangedRef(private val viewModel: SchedulesOverviewViewModel) :
    Function2<ScheduleItem, Boolean, Unit> {
    override fun invoke(p1: ScheduleItem, p2: Boolean) {
        onScheduleStateChanged(p1, p2)
    }

    fun onScheduleStateChanged(p0: ScheduleItem, p1: Boolean) {
        viewModel.scheduleStateChanged(p0, p1)
    }
}
