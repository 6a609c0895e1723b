/*
 * Builds a cold flow that checks connectivity, reads the first value of the repository's fragrance
 * flow for the requested code, and emits it in a response. The repository comes from the Koin
 * scope with id userSessionId.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.repositories.FragranceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetHomeFragranceUseCase(
    @ScopeId(name = "userSessionId") private val fragranceRepository: FragranceRepository
) : FlowUseCase<GetHomeFragranceUseCase.FragranceCodeRequest, GetHomeFragranceUseCase.HomeFragranceResponse>() {

    override fun executeUseCase(requestValues: FragranceCodeRequest?): Flow<HomeFragranceResponse> {
        return flow {
            withRequestValues(requestValues) { request ->
                if (!NetworkUtility.isOnline()) {
                    throw NoInternetConnectionException()
                }
                // firstOrNull takes one value and stops collecting, so later repository updates
                // are ignored; an empty flow gives a null entity instead of an error.
                val fragrance = fragranceRepository.getHomeFragrance(request.fragranceCode).firstOrNull()
                emit(HomeFragranceResponse(fragrance))
            }
        }
    }

    class FragranceCodeRequest(val fragranceCode: String) : UseCase.RequestValues
    class HomeFragranceResponse(val entity: DataFragranceEntity?) : UseCase.ResponseValues
}
