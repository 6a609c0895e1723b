/*
 * Adapts a two-argument confirm callback into a one-argument bay listener by pairing each chosen
 * bay with the schedule setup entity captured at construction.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

class BayConfirmHandler(
    private val onConfirm: (DiffuserBayType, ScheduleSetupEntity) -> Unit,
    private val entity: ScheduleSetupEntity
) : (DiffuserBayType) -> Unit {
    override fun invoke(bay: DiffuserBayType) {
        onConfirm(bay, entity)
    }
}
