/*
 * Exposes updateSchedulesDataHandledByApi on the view model as a function value; a null setup
 * entity is forwarded as is, together with the update type.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

@Suppress("ClassName")
internal class ScheduleUpdateDataHandledByApiFunction(private val viewModel: SchedulesOverviewViewModel) :
    (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit {
    override fun invoke(p1: ScheduleSetupEntity?, p2: ScheduleDataUpdateType) =
        viewModel.updateSchedulesDataHandledByApi(
            p1,
            p2,
        )
}
