/*
 * Wraps one repository call in a cold flow. Each time the flow is collected, it asks the
 * repository for the Alexa skill linking resources for the two given redirect URIs. It then emits
 * them as a single response.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.AlexaSkillResources
import com.daldevio.datasources.repositories.AlexaRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetAlexaLinkingResourcesUseCase(
    @ScopeId(name = "userSessionId")
    private val alexaRepository: AlexaRepository
) : FlowUseCase<GetAlexaLinkingResourcesUseCase.RequestValues, GetAlexaLinkingResourcesUseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> =
        flow {
            withRequestValues(requestValues) {
                // The !! turns a null result from the repository into a NullPointerException
                // thrown inside the flow, so the collector gets an error instead of a response.
                val alexaLinkingResources = alexaRepository.getAlexaLinkingResources(
                    it.alexaRedirectURI,
                    it.puraRedirectURI
                )!!

                emit(ResponseValues(alexaLinkingResources))
            }
        }

    class RequestValues(
        val alexaRedirectURI: String,
        val puraRedirectURI: String
    ) : UseCase.RequestValues

    class ResponseValues(
        val alexaSkillResources: AlexaSkillResources
    ) : UseCase.ResponseValues
}
