/*
 * On collection, emits a single response with the room profile list from the user-session
 * repository, forwarding the request's refresh flag.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.RoomProfilesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetRoomProfilesDataUseCase(
    @ScopeId(name = "userSessionId") private val repository: RoomProfilesRepository
)
    : FlowUseCase<GetRoomProfilesDataUseCase.RoomProfilesRequest, GetRoomProfilesDataUseCase.RoomProfilesResponse>() {

    override fun executeUseCase(requestValues: RoomProfilesRequest?): Flow<RoomProfilesResponse> {
        return flow {
            // A null request is treated as refresh = false; for example, executeUseCase(null)
            // calls getRoomProfiles(false).
            emit(RoomProfilesResponse(repository.getRoomProfiles(requestValues?.refresh ?: false)))
        }
    }

    class RoomProfilesRequest(val refresh: Boolean) : UseCase.RequestValues
    /**
     * data is non-null, but its elements are untyped, so consumers must cast them.
     */
    class RoomProfilesResponse(val data: List<*>) : UseCase.ResponseValues
}
