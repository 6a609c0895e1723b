/*
 * Reads the full list of home fragrances once and emits it as a single response. An empty list
 * stands in when the repository flow completes without emitting anything.
 */
package com.daldevio.devicesetup.usecase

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
class LoadFragrancesUseCase(
    @ScopeId(name = "userSessionId")
    private val fragranceRepository: FragranceRepository
) : FlowUseCase<LoadFragrancesUseCase.LoadFragrancesRequest,
        LoadFragrancesUseCase.LoadFragrancesResponse>() {
    /**
     * The request carries no data, and executeUseCase never reads it, so passing null is allowed.
     */
    abstract class LoadFragrancesRequest : UseCase.RequestValues

    override fun executeUseCase(requestValues: LoadFragrancesRequest?): Flow<LoadFragrancesResponse> = flow {
        // Only the first list from getAllHomeFragrances is taken. Later changes to the fragrance
        // list are not passed on.
        emit(
            LoadFragrancesResponse(
                fragranceRepository.getAllHomeFragrances().firstOrNull() ?: listOf()
            )
        )
    }

    class LoadFragrancesResponse(
        val items: List<DataFragranceEntity>
    ) : UseCase.ResponseValues

}
