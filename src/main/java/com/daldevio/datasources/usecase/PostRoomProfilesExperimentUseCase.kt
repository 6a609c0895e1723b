/*
 * Sends a device's room-profile experiment flag through the session-scoped repository and emits
 * the repository's Boolean as the flow's only Response. Koin supplies the repository from the
 * userSessionId scope and builds a new instance on each request.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.RoomProfilesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class PostRoomProfilesExperimentUseCase (
    @ScopeId(name = "userSessionId")
    private val repository:RoomProfilesRepository
):FlowUseCase<PostRoomProfilesExperimentUseCase.Request,PostRoomProfilesExperimentUseCase.Response>(){
    override fun executeUseCase(requestValues: Request?): Flow<Response> = flow {
        val deviceId: String = requestValues?.deviceId ?: String.EMPTY
        // A null request still reaches the repository, with String.EMPTY as the device id and
        // enabled set to true.
        val enabled: Boolean = requestValues?.enabled ?: true
        val result = repository.postRoomProfileExperiment(deviceId, enabled)
        emit(Response(result))
    }
    class Request(val deviceId:String,val enabled:Boolean):UseCase.RequestValues
    class Response(val result: Boolean):UseCase.ResponseValues
}
