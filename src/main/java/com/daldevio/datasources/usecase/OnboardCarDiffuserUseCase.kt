/*
 * Onboards a car diffuser through the session-scoped CarDiffuserRepository and reports the Boolean
 * outcome as a cold flow. Nothing runs until a collector subscribes. The request carries the
 * OnboardCarDiffuser entity, and the response says whether onboarding succeeded. The domain and
 * fileName overrides supply the Loggable tagging for this use case.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Koin builds a new instance per injection, taking the repository from the scope with id
 * "userSessionId".
 */
@Factory
class OnboardCarDiffuserUseCase(@ScopeId(name = "userSessionId") private val carDiffuserRepository: CarDiffuserRepository) :
    FlowUseCase<OnboardCarDiffuserUseCase.OnboardCarDiffuserRequestValues, OnboardCarDiffuserUseCase.OnboardCarDiffuserResponse>(),
    Loggable {

    override val domain: Domain
        get() = Domain.CARDIFFUSERONBOARDING

    override val fileName: String
        get() = "OnboardCarDiffuserUseCase"

    override fun executeUseCase(requestValues: OnboardCarDiffuserRequestValues?): Flow<OnboardCarDiffuserResponse> {

        return flow {
            withRequestValues(requestValues) {
                // Inside apply, this is the repository's Boolean result, so the emitted response
                // wraps exactly that value.
                carDiffuserRepository.onboardCarDiffuser(it.onboardCarDiffuser).apply {
                    emit(OnboardCarDiffuserResponse(this))
                }
            }
        }
    }

    data class OnboardCarDiffuserRequestValues(
        val onboardCarDiffuser: OnboardCarDiffuser
    ) :
        UseCase.RequestValues {
        override fun toString(): String = "RequestValues(onboardCarDiffuser=$onboardCarDiffuser)"
    }

    data class OnboardCarDiffuserResponse(
        val isOnboarded: Boolean
    ) :
        UseCase.ResponseValues {
        override fun toString(): String = "ResponseValue(isOnboarded=$isOnboarded)"
    }
}
