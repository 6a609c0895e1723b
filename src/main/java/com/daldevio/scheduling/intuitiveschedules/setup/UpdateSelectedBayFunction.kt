/*
 * A function object that passes each selected diffuser bay to the view model, letting UI code hold
 * a plain one-argument callback.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.entities.DiffuserBayType

private class UpdateSelectedBayFunction(
    private val viewModel: ISScheduleSetupViewModel
) : (DiffuserBayType) -> Unit {

    override fun invoke(bay: DiffuserBayType) {
        viewModel.updateSelectedBay(bay)
    }
}
