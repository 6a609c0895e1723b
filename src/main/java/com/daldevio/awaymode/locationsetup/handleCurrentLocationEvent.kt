/*
 * Routes a current-location use case event: a value goes to handleCurrentLocationFound and a
 * failure to handleCurrentLocationError, and both receive functionName for logging.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.awaymode.GetCurrentLocationUseCase
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.diffuser.DiffuserLocation

internal suspend fun AwayModeLocationSetupViewModel.handleCurrentLocationEvent(
    event: UseCaseEvent<GetCurrentLocationUseCase.CurrentLocationResponse>,
    functionName: String,
    diffuserLocation: DiffuserLocation?
) {
    // diffuserLocation reaches only the success path, where it decides between ContentState and
    // AdjustRange.
    event
        .onValue { response ->
            handleCurrentLocationFound(response, functionName, diffuserLocation)
        }
        .onFail { error ->
            handleCurrentLocationError(error, functionName)
        }
}
