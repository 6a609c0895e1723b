/*
 * Reports whether the Alexa skill is enabled, as a flow that asks the repository once and emits
 * one response holding the Boolean. executeUseCase runs ArgumentValidator.validate on the values,
 * then delegates to executeFlow.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import unnamed.AlexaRepository
import unnamed.ArgumentValidator
import unnamed.Flow3
import unnamed.flow

class CheckAlexaSkillEnabledUseCase(private val alexaRepository: AlexaRepository) :
    FlowUseCase<UseCase.RequestValues, CheckAlexaSkillEnabledUseCase.CheckAlexaSkillEnabledResponseValues>() {

    abstract class CheckAlexaSkillEnabledRequestValues : UseCase.RequestValues

    class CheckAlexaSkillEnabledResponseValues(val isEnabled: Boolean) :
        UseCase.ResponseValues

    override fun executeUseCase(values: UseCase.RequestValues): Flow3<CheckAlexaSkillEnabledResponseValues> {
        ArgumentValidator.validate(values)
        // executeFlow ignores its argument, so null is enough, and the values checked above never
        // reach the repository.
        return executeFlow(null)
    }

    fun executeFlow(requestValues: CheckAlexaSkillEnabledRequestValues?): Flow3<CheckAlexaSkillEnabledResponseValues> =
        flow {
            val enabled = alexaRepository.isSkillEnabled()
            emit(CheckAlexaSkillEnabledResponseValues(enabled))
        }
}
