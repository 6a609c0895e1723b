/*
 * Wraps a repository status fetch as a flow use case whose single emission signals only that the
 * fetch completed without throwing.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.AlexaRepository

class AlexaStatusUseCase(private val alexaRepository: AlexaRepository) :
    FlowUseCase<AlexaStatusUseCase.AlexaRequestValues, AlexaStatusUseCase.AlexaResponseValues>() {

    override fun executeUseCase(requestValues: AlexaRequestValues): Flow<AlexaResponseValues> {
        return flow {
            // The flow is cold, so this runs only on collection; if it throws, the collector gets
            // the exception and nothing is emitted.
            alexaRepository.fetchStatus()
            emit(AlexaResponseValues)
        }
    }

    object AlexaRequestValues : UseCase.RequestValues

    object AlexaResponseValues : UseCase.ResponseValues
}
