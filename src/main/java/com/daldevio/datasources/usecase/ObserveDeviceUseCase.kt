/*
 * Converts the repository's RxJava stream for one home diffuser into a coroutine flow of
 * responses, debounced on the computation scheduler and collected upstream on the IO dispatcher.
 * Empty optionals are not filtered, so a response can carry an absent diffuser.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceStateRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import com.daldevio.base.rx.Optional
import com.daldevio.datasources.entity.diffuser.HomeDiffuser

@Factory
class ObserveDeviceUseCase (
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
) : FlowUseCase<ObserveDeviceUseCase.DeviceRequestValues, ObserveDeviceUseCase.DeviceResponse>() {

    override fun executeUseCase(requestValues: DeviceRequestValues?): Flow<DeviceResponse> {
        // This throws at invocation time, before any flow is built.
        if (requestValues == null) throw NullPointerException("No request values passed to the UseCase")
        // timeoutMs is used here as the debounce window. With 300, an update is forwarded only
        // after 300 ms pass with no newer one, and no timeout error is ever raised.
        return deviceStateRepository.observeHomeDiffuser(requestValues.deviceId)
                .debounce(requestValues.timeoutMs, TimeUnit.MILLISECONDS, RxSchedulers.computation)
                .map { DeviceResponse(it) }
                .asFlow()
                .flowOn(LocalDispatchers.IO)
    }


    /**
     * timeoutMs has no default, so every caller must choose the debounce window.
     */
    class DeviceRequestValues(val deviceId: String, val timeoutMs: Long) : UseCase.RequestValues
    class DeviceResponse(val homeDiffuserOptional: Optional<HomeDiffuser>) : UseCase.ResponseValues

}
