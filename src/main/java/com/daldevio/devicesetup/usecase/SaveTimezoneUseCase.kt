/*
 * Saves a device's timezone through the repository taken from the user-session scope and reports
 * success with an empty response. The returned flow is cold, so the repository call runs only when
 * a collector subscribes.
 */
package com.daldevio.devicesetup.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSetupRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class SaveTimezoneUseCase(
    @ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<SaveTimezoneUseCase.SaveTimezoneRequest, SaveTimezoneUseCase.SaveTimezoneResponse>() {

    override fun executeUseCase(
        requestValues: SaveTimezoneRequest?
    ): Flow<SaveTimezoneResponse> = flow {
        withRequestValues(requestValues) {
            deviceSetupRepository.setTimezone(it.deviceId, it.timezoneId)
            // Emitted only after setTimezone returns; if that call throws, the exception reaches
            // the collector and no response is emitted.
            emit(SaveTimezoneResponse())
        }
    }

    class SaveTimezoneRequest(
        val deviceId: String,
        val timezoneId: String
    ) : UseCase.RequestValues

    class SaveTimezoneResponse : UseCase.ResponseValues {

    }
}
