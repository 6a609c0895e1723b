/*
 * Clears the saved Alexa linking data through the shared UseCase shape. The repository comes from
 * the user-session scope, and the response is empty.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
internal class ClearAlexaLinkingDataUseCase(
    @param:ScopeId(name = "userSessionId")
    private val alexaRepository: AlexaRepository,
) : UseCase<ClearAlexaLinkingDataUseCase.RequestValues, ClearAlexaLinkingDataUseCase.ResponseValues>() {

    class RequestValues : UseCase.RequestValues
    class ResponseValues : UseCase.ResponseValues

    /**
     * The request is ignored and may be null; a failure in the repository is not caught here.
     */
    override fun executeUseCase(requestValues: RequestValues?): ResponseValues {
        alexaRepository.clearAlexaLinkingData()
        return ResponseValues()
    }


}
