/*
 * A function object that forwards each chosen fragrance intensity to the view model's update
 * method, so callers need only a plain lambda type.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.entities.FragranceIntensity

private class UpdateFragranceIntensityFunction(
    private val viewModel: ISScheduleSetupViewModel
) : (FragranceIntensity) -> Unit {

    override fun invoke(intensity: FragranceIntensity) {
        viewModel.updateFragranceIntensity(intensity)
    }
}
