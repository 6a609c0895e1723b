/*
 * Wraps updateSchedulesDataHandledByApi on the view model as a function value; the nullable setup
 * entity and the update type are passed straight through.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

@Suppress("ClassName")
internal class UpdateSchedulesDataHandledByApiFunction(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit {
    override fun invoke(p1: ScheduleSetupEntity?, p2: ScheduleDataUpdateType) =
        viewModel.updateSchedulesDataHandledByApi(
            p1,
            p2,
        )
}
