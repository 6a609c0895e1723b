/*
 * Fetches the Alexa skill resources, an AlexaAppUrls value, for a pair of redirect URIs. The flow
 * passes both URIs to the repository inside withRequestValues and emits one response wrapping the
 * result. The request type is nullable here, unlike in the account-link use case.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import unnamed.AlexaAppUrls
import unnamed.AlexaRepository
import unnamed.Flow3
import unnamed.flow

class GetAlexaSkillResourcesUseCase(private val alexaRepository: AlexaRepository) :
    FlowUseCase<GetAlexaSkillResourcesUseCase.GetAlexaSkillResourcesRequestValues,
            GetAlexaSkillResourcesUseCase.GetAlexaSkillResourcesResponseValues>() {

    class GetAlexaSkillResourcesRequestValues(
        val alexaRedirectURI: String,
        val puraRedirectURI: String
    ) : UseCase.RequestValues

    class GetAlexaSkillResourcesResponseValues(val alexaSkillResources: AlexaAppUrls) :
        UseCase.ResponseValues

    override fun executeUseCase(requestValues: GetAlexaSkillResourcesRequestValues?): Flow3<GetAlexaSkillResourcesResponseValues> =
        flow {
            // Both URIs are Strings, so swapping them would compile. The Alexa redirect URI must
            // stay first and the pura one second.
            withRequestValues(requestValues) { requestValues ->
                val alexaSkillResources = alexaRepository.getAlexaSkillResources(
                    requestValues.alexaRedirectURI,
                    requestValues.puraRedirectURI
                )
                emit(GetAlexaSkillResourcesResponseValues(alexaSkillResources))
            }
        }
}
