package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.FragranceRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * This class gets the percentage that is remaining of a fragrance
 * @property fragranceRepository The repository for the use case
 */

@Factory
class GetFragrancePercentageRemainingUseCase(
    @ScopeId(name = "userSessionId") private val fragranceRepository: FragranceRepository
): FlowUseCase<GetFragrancePercentageRemainingUseCase.FragrancePercentageRequest,
        GetFragrancePercentageRemainingUseCase.FragrancePercentageResponse>() {
    override fun executeUseCase(requestValues: FragrancePercentageRequest?):
            Flow<FragrancePercentageResponse> {
        // Cold flow: the repository is queried on each collection, not when executeUseCase is
        // called.
        return flow {
            // Emits only from inside the withRequestValues block, passing the value it supplies to
            // getRemainingPercentage.
            withRequestValues(requestValues) {
                emit(FragrancePercentageResponse(fragranceRepository.getFragrancePercentageRemaining(it.vialId)))
            }
        }
    }

    /**
     * The request values for the get fragrance percentage remaining use case. (does nothing)
     */
    abstract class FragrancePercentageRequest : UseCase.RequestValues {
        abstract val vialId: String
    }

    /**
     * The response values for the get fragrance percentage remaining use case
     * @property percentage The percent value
     */
    data class FragrancePercentageResponse(val percentage: Int) : UseCase.ResponseValues {
        /**
         * Overrides the data-class default so the output is labelled ResponseValues rather than
         * the class name.
         */
        override fun toString(): String = "ResponseValues(percentage=$percentage)"
    }
}
