/*
 * Returns the Alexa app URL previously saved in the session-scoped repository, wrapped in the
 * UseCase response type.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
internal class GetAlexaAppUrlUseCase(
    @param:ScopeId(name = "userSessionId")
    private val alexaRepository: AlexaRepository,
) : UseCase<GetAlexaAppUrlUseCase.RequestValues, GetAlexaAppUrlUseCase.ResponseValues>() {

    class RequestValues : UseCase.RequestValues
    class ResponseValues(val alexaAppUrl: String) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: RequestValues?): ResponseValues {
        // The !! throws NullPointerException when no URL has been saved, so this must run only
        // after a URL is stored.
        return ResponseValues(
            alexaAppUrl = alexaRepository.getSavedAlexaAppUrl()!!
        )
    }


}
