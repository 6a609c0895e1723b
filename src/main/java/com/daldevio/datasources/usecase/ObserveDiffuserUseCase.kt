/*
 * Watches one home diffuser by id in the device-state repository and turns that stream into a
 * coroutine Flow of DiffuserResponse values. Bursts of updates are debounced on the computation
 * scheduler and empty values are dropped. The stream fails with a timeout error if no item arrives
 * within its window.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx2.asFlow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId


@Factory
class ObserveDiffuserUseCase(
    @ScopeId(name = "userSessionId")
    private val deviceStateRepository: DeviceStateRepository,
) : FlowUseCase<
    ObserveDiffuserUseCase.DiffuserRequest,
    ObserveDiffuserUseCase.DiffuserResponse,
    >(), Loggable {
    /**
     * Each collection subscribes anew to the repository stream through asFlow, so the debounce and
     * timeout timers start over for every collector.
     */
    override fun executeUseCase(requestValues: DiffuserRequest?): Flow<DiffuserResponse> {
        // A null request breaks a precondition: the exception is thrown at call time, before any
        // Flow is built.
        if (requestValues == null) {
            throw NullPointerException("No request values passed to the UseCase")
        }
        // An empty Optional gives a null response; otherwise its HomeDiffuser is passed on.
        // flowOn runs the repository stream and these steps on LocalDispatchers.IO.
        return deviceStateRepository.observeHomeDiffuser(requestValues.diffuserId)
            .debounce(requestValues.timeoutMillis, TimeUnit.MILLISECONDS, RxSchedulers.computation)
            .filter { it.isEmpty().not() }
            .timeout(requestValues.debounceMillis, TimeUnit.MILLISECONDS)
            .map { diffuserEntity ->
                return@map DiffuserResponse(if (diffuserEntity.isEmpty()) null else diffuserEntity.get())
            }
            .asFlow()
            .flowOn(LocalDispatchers.IO)
    }

    /**
     * Both windows are in milliseconds. With the defaults, updates settle after 50 ms of quiet,
     * and the stream errors if 45,000 ms pass without an item.
     */
    class DiffuserRequest(
        val diffuserId: String,
        val timeoutMillis: Long = 50,
        // 45 seconds
        val debounceMillis: Long = 1000 * 45
    ) : UseCase.RequestValues

    /**
     * diffuser is nullable, so collectors must handle a response without a HomeDiffuser.
     */
    class DiffuserResponse(
        val diffuser: HomeDiffuser?
    ) : UseCase.ResponseValues

    /**
     * domain and fileName are the Loggable properties this class supplies.
     */
    override val domain: Domain
        get() = Domain.DEVICESETUP

    override val fileName: String
        get() = "ObserveDiffuserUseCase"
}
