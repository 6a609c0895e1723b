/*
 * Stores the auth URL, app URL and state through the repository resolved from the userSessionId
 * scope. The call is synchronous and returns an empty response once the save has returned.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class SaveAlexaResourcesUseCase(
    @ScopeId(name = "userSessionId") private val alexaRepository: AlexaRepository
) : UseCase<SaveAlexaResourcesUseCase.RequestValues, SaveAlexaResourcesUseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RequestValues?): ResponseValues = withRequestValues(requestValues) { request ->
        alexaRepository.saveAlexaResource(request.puraAuthUrl, request.alexaAppUrl, request.state)
        // Returned only after saveAlexaResource completes; a thrown exception skips it and reaches
        // the caller.
        ResponseValues()
    }

    class RequestValues(
        val puraAuthUrl: String,
        val alexaAppUrl: String,
        val state: String,
    ) : UseCase.RequestValues

    class ResponseValues() : UseCase.ResponseValues
}
