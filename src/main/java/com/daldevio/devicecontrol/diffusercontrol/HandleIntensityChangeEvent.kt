/*
 * Applies each stage of a bay intensity change to the progress indicators. On success it logs the
 * change data. On failure it rebuilds the diffuser and fragrance info from the diffuser that was
 * passed in, with shouldUpdateFragranceIntensity set, before reporting the error.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.usecase.TuneBayIntensityWifiUseCase
import unnamed.IntensityCommand as IntensityChangeCommand

internal suspend fun FragranceControlViewModel.handleIntensityChangeEvent(
    command: IntensityChangeCommand,
    diffuser: HomeDiffuser,
    event: UseCaseEvent<TuneBayIntensityWifiUseCase.BayIntensityUpdate>,
) = when (event) {
    is InProgress -> {
        updateShowProgressInFragranceMap(command.bay, true)
        updateImmersiveIntensityProgress(command.bay, true)
    }
    is Value -> {
        // The command is logged only after the device accepts the change.
        logIntensityChangeData(command)
        updateShowProgressInFragranceMap(command.bay, false)
        updateImmersiveIntensityProgress(command.bay, false)
    }
    is Fail -> {
        // Set up the diffuser info again to go back to the previous intensity.
        updateImmersiveIntensityProgress(command.bay, false)
        setupDiffuserAndFragranceInfo(diffuser, shouldUpdateFragranceIntensity = true)
        handleRequestError(throwable = event.throwable)
    }
}
