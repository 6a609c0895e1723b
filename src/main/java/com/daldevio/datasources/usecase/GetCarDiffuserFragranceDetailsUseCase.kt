/*
 * Looks up the details of a car diffuser fragrance by its code and delivers them as a single
 * response through a cold flow. The repository call runs inside the request handed over by
 * withRequestValues. Any exception from the repository is logged and becomes a null
 * fragranceDetail, so collectors get a response rather than an error.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.repositories.FragranceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import timber.log.Timber

@Factory
class GetCarDiffuserFragranceDetailsUseCase(
    @param:ScopeId(name = "userSessionId")  private val fragranceRepository: FragranceRepository
) : FlowUseCase<GetCarDiffuserFragranceDetailsUseCase.FragranceDetailsRequest, GetCarDiffuserFragranceDetailsUseCase.FragranceDetailsResponse>(), Loggable {
    override val domain = Domain.CARDIFFUSERONBOARDING
    override val fileName = "GetCarDiffuserFragranceDetailsUseCase"

    override fun executeUseCase(requestValues: FragranceDetailsRequest?): Flow<FragranceDetailsResponse> {
        return flow {
            withRequestValues(requestValues) { request ->
                // Placeholder codes are looked up as the unknown fragrance
                val fragranceCode = if (request.fragranceCode == "NULL" || request.fragranceCode == "BIST") "UKNC" else request.fragranceCode
                // A repository failure is logged and turned into null, so that one failed lookup
                // does not end the flow for its collector.
                val fragranceResponse = try {
                    fragranceRepository.getCarFragrance(fragranceCode)
                } catch (e: Exception) {
                    // This use case is passed as the Loggable source of the error entry.
                    Timber.e(this@GetCarDiffuserFragranceDetailsUseCase, "Get Car Diffuser Fragrance Details error", e)
                    null
                }
                // One response is emitted per collection, and a null fragranceDetail marks a
                // failed lookup.
                emit(FragranceDetailsResponse(fragranceResponse))
            }
        }
    }

    data class FragranceDetailsRequest(
        val fragranceCode: String
    ): UseCase.RequestValues {
        /**
         * This fixed "RequestValues(...)" label replaces the data class default, which would print
         * "FragranceDetailsRequest(...)".
         */
        override fun toString(): String = "RequestValues(fragranceCode=$fragranceCode)"
    }
    data class FragranceDetailsResponse(
        val fragranceDetail: DataFragranceEntity?
    ): UseCase.ResponseValues {
        /**
         * This fixed "ResponseValue(...)" label replaces the default
         * "FragranceDetailsResponse(...)" text.
         */
        override fun toString(): String = "ResponseValue(fragranceDetail=$fragranceDetail)"
    }
}
