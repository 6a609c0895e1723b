/*
 * Turns a chosen FragranceIntensity into a view-model update. onBeforeSelect always runs first,
 * then updateFragranceIntensity receives the value, the same order DaysSelectedCallback uses.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel

internal class FragranceIntensityCallback(
    private val onBeforeSelect: () -> Unit,
    private val viewModel: ISScheduleSetupViewModel,
) : (FragranceIntensity) -> Unit {
    fun onIntensitySelected(newIntensity: FragranceIntensity) {
        onBeforeSelect()
        viewModel.updateFragranceIntensity(newIntensity)
    }

    override fun invoke(newIntensity: FragranceIntensity) = onIntensitySelected(newIntensity)
}
