/*
 * Another adapter of updateSchedulesDataHandledByApi to a two-argument function type, forwarding
 * the same way as UpdateSchedulesDataReference.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleDataUpdateType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

class UpdateSchedulesDataReferenceAlt(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit {
    /**
     * The entity, null or not, and the update type pass straight through.
     */
    override fun invoke(entity: ScheduleSetupEntity?, updates: ScheduleDataUpdateType) {
        viewModel.updateSchedulesDataHandledByApi(entity, updates)
    }
}
