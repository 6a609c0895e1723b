/*
 * Reads the current list of home fragrances from the session-scoped fragrance repository and emits
 * it once, wrapped in FragranceListOutput.
 */
package com.daldevio.datasources.usecase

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
class GetAllFragrancesUseCase(
    @ScopeId(name = "userSessionId")
    private val fragranceRepository: FragranceRepository
) : FlowUseCase<GetAllFragrancesUseCase.FragranceListInput, GetAllFragrancesUseCase.FragranceListOutput>() {

    class FragranceListOutput(
        val data: List<DataFragranceEntity>
    ) : UseCase.ResponseValues

    abstract class FragranceListInput : UseCase.RequestValues

    /**
     * The request values are never read here, so a null input works the same as any other.
     */
    override fun executeUseCase(requestValues: FragranceListInput?): Flow<FragranceListOutput> {
        return flow {
            // firstOrNull takes only the repository flow's first value and then stops collecting,
            // so later updates are not forwarded. An empty flow or a null first value becomes an
            // empty list.
            val list = fragranceRepository.getAllHomeFragrances().firstOrNull()
            emit(FragranceListOutput(list ?: emptyList()))
        }
    }
}
