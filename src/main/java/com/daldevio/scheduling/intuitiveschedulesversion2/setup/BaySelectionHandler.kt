/*
 * Turns a bay choice into two ordered steps: it runs the onSelected callback first, then hands the
 * bay to the view model's updateSelectedBay.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel

internal class BaySelectionHandler(
    private val onSelected: () -> Unit,
    private val viewModel: ISScheduleSetupViewModel
) : (DiffuserBayType) -> Unit {
    override fun invoke(bay: DiffuserBayType) {
        onSelected()
        viewModel.updateSelectedBay(bay)
    }
}
