/*
 * Adapts the view model's updateSchedulesDataHandledByApi to a two-argument function type. It
 * passes the nullable entity and the update type through unchanged.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleDataUpdateType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

class OverviewScheduleDataUpdateReference(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit {

    /**
     * A null entity is forwarded as null, with no check here.
     */
    override fun invoke(entity: ScheduleSetupEntity?, updates: ScheduleDataUpdateType) {
        viewModel.updateSchedulesDataHandledByApi(entity, updates)
    }
}
