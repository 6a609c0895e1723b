/*
 * Exposes the view model's updateSchedulesDataHandledByApi as a two-argument function value; the
 * setup entity may be null and is passed through unchanged with the update type.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

@Suppress("ClassName")
internal class OverviewScheduleUpdateDataFunction(private val viewModel: SchedulesOverviewViewModel) :
    (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit {
    override fun invoke(p1: ScheduleSetupEntity?, p2: ScheduleDataUpdateType) =
        viewModel.updateSchedulesDataHandledByApi(
            p1,
            p2,
        )
}
