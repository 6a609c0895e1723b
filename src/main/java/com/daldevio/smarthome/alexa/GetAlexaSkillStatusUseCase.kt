/*
 * Exposes the repository's skill-linked check as a cold flow that emits one boolean response each
 * time it is collected. The request values are never read, so null works as well as an instance.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetAlexaSkillStatusUseCase(@ScopeId(name = "userSessionId") private val alexaRepository: AlexaRepository) :
    FlowUseCase<GetAlexaSkillStatusUseCase.RequestValues,
            GetAlexaSkillStatusUseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> =
        flow {
            emit(
                ResponseValues(
                    alexaRepository.isAlexaSkillLinked()
                )
            )
        }

    /**
     * Has no fields, since the status query takes no input.
     */
    class RequestValues : UseCase.RequestValues

    class ResponseValues(val isAlexaSkillLinked: Boolean) :
        UseCase.ResponseValues
}
