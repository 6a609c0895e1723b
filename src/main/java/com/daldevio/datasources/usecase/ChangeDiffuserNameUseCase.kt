/*
 * Renames a diffuser through the session-scoped profiles repository and reports whether the rename
 * succeeded, as a single-value flow for the FlowUseCase base.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.RoomProfilesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Koin builds a new instance for each injection and takes the repository from the scope whose id
 * is userSessionId.
 */
@Factory
class ChangeDiffuserNameUseCase(
    @ScopeId(name = "userSessionId") private val repository: RoomProfilesRepository
): FlowUseCase<ChangeDiffuserNameUseCase.DiffuserNameParams, ChangeDiffuserNameUseCase.DiffuserNameResult>() {

    override fun executeUseCase(requestValues: DiffuserNameParams?): Flow<DiffuserNameResult> {
        return flow {
            // If the params are null, both arguments fall back to empty strings and the repository
            // is still called.
            val isSuccess = repository.changeDiffuserName(requestValues?.deviceId ?: "", requestValues?.name ?: "")
            emit(DiffuserNameResult(isSuccess))
        }
    }


    class DiffuserNameParams(val deviceId: String, val name: String): UseCase.RequestValues

    class DiffuserNameResult(val success: Boolean): UseCase.ResponseValues
}
