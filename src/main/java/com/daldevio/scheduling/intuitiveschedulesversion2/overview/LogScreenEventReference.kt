/*
 * Passes each ScreenEvent it receives to the view model's logScreenEvent, so screen logging can be
 * handed around as a plain function.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel

class LogScreenEventReference(
    private val viewModel: SchedulesOverviewViewModel
) : (ScreenEvent) -> Unit {
    override fun invoke(event: ScreenEvent) {
        viewModel.logScreenEvent(event)
    }
}
