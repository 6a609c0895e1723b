/*
 * Wraps a view model as a one-argument function that sends each screen event to logScreenEvent
 * rather than logEvent.
 */
package unnamed

import com.daldevio.base.analytics.ScreenEvent

class ScreenEventLogRef(private val viewModel: SchedulesOverviewViewModel) :
    Function1<ScreenEvent, Unit> {
    override fun invoke(p1: ScreenEvent) {
        forwardScreenEvent(p1)
    }

    fun forwardScreenEvent(p0: ScreenEvent) {
        viewModel.logScreenEvent(p0)
    }
}
