/*
 * Stores a device's position through the setup repository as a cold Flow. Nothing runs until the
 * flow is collected; then the position is written and one empty response is emitted.
 */
package com.daldevio.android.diffuserlist.common

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSetupRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class SetDevicePositionUseCase constructor(
    private @ScopeId(name = "userSessionId") val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<SetDevicePositionUseCase.SetDevicePositionRequest,
        SetDevicePositionUseCase.SetDevicePositionResponse>() {

    override fun executeUseCase(requestValues: SetDevicePositionRequest?): Flow<SetDevicePositionResponse> =
        flow {
            // The response is emitted only after setDevicePosition returns. If that call throws,
            // the flow fails without emitting.
            withRequestValues(requestValues) {
                deviceSetupRepository.setDevicePosition(it.deviceId, it.position)
                emit(SetDevicePositionResponse())
            }
        }

    class SetDevicePositionRequest(val deviceId: String, val position: Int) : UseCase.RequestValues
    class SetDevicePositionResponse : UseCase.ResponseValues
}
