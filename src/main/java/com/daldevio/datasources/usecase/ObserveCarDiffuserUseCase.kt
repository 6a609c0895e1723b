/*
 * Turns the repository's RxJava stream for one car diffuser into a coroutine flow of responses.
 * Each update passes through a debounce, drops empty optionals, and is guarded by a timeout before
 * conversion. The whole upstream runs on the IO dispatcher.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ObserveCarDiffuserUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
) : FlowUseCase<ObserveCarDiffuserUseCase.CarDiffuserRequestValues, ObserveCarDiffuserUseCase.CarDiffuserResponse>(), Loggable {

    override val domain = Domain.DEVICECONTROL
    override val fileName = "ObserveCarDiffuserUseCase"

    override fun executeUseCase(requestValues: CarDiffuserRequestValues?): Flow<CarDiffuserResponse> {
        // This throws when the use case is invoked, before any flow exists, not as an error inside
        // the flow.
        if (requestValues == null) throw NullPointerException("No request values passed to the UseCase")
        val debounceAmount = requestValues.debounceMs

        // The debounce forwards a value only after debounceMs without a newer one. With the 50 ms
        // default, updates at 0, 20 and 40 ms collapse into the 40 ms value, delivered at about 90
        // ms.
        return deviceStateRepository.observeCarDiffuser(requestValues.diffuserId)
            .debounce(debounceAmount, TimeUnit.MILLISECONDS, RxSchedulers.computation)
            // drop empty values before they reach the subscriber
            .filter { !it.isEmpty() }
            .timeout(requestValues.timeoutMs, TimeUnit.MILLISECONDS)
            .map { CarDiffuserResponse(if (it.isEmpty()) null else it.get()) }
            .asFlow()
            .flowOn(LocalDispatchers.IO)
    }

    /**
     * The defaults give a 45 second timeout and a 50 ms debounce window.
     */
    class CarDiffuserRequestValues(val diffuserId: String, val timeoutMs: Long = 45000, val debounceMs: Long = 50) : UseCase.RequestValues
    class CarDiffuserResponse(val diffuser: CarDiffuser?) : UseCase.ResponseValues
}
