/*
 * On collection, emits one response carrying the room name list read from the user-session
 * repository.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.RoomNamesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetRoomNamesUseCase(@ScopeId(name = "userSessionId") private val roomNamesRepository: RoomNamesRepository):
    FlowUseCase<GetRoomNamesUseCase.RoomNamesRequest, GetRoomNamesUseCase.RoomNamesResponse>() {

    /**
     * requestValues is never read, so null works here; RoomNamesRequest is abstract and cannot be
     * created directly.
     */
    override fun executeUseCase(requestValues: RoomNamesRequest?): Flow<RoomNamesResponse> {
        return flow {
            val response = roomNamesRepository.getRoomNames()
            emit(RoomNamesResponse(response))
        }
    }

    abstract class RoomNamesRequest: UseCase.RequestValues
    /**
     * The list may be null and its items are untyped, so consumers must check and cast each one.
     */
    class RoomNamesResponse(val roomNames: List<*>?): UseCase.ResponseValues
}
