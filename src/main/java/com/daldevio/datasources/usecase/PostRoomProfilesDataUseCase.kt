/*
 * Posts a room profile for a device through the session-scoped RoomProfilesRepository and emits
 * whether the post succeeded. Unlike the other use cases here, executeUseCase reads the nullable
 * request directly instead of going through withRequestValues.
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
class PostRoomProfilesDataUseCase(@ScopeId(name = "userSessionId") private val repository: RoomProfilesRepository) :
    FlowUseCase<PostRoomProfilesDataUseCase.PostRoomProfilesRequestValues, PostRoomProfilesDataUseCase.PostRoomProfilesResponse>() {

    override fun executeUseCase(requestValues: PostRoomProfilesRequestValues?): Flow<PostRoomProfilesResponse> {

        return flow {
            // A null request still reaches the repository. deviceId, name and type fall back to
            // String.EMPTY, while roomId and parentRoomId stay null, giving
            // postRoomProfiles(EMPTY, null, null, EMPTY, EMPTY).
            emit(
                PostRoomProfilesResponse(
                    repository.postRoomProfiles(
                        requestValues?.deviceId ?: String.EMPTY,
                        requestValues?.roomId,
                        requestValues?.parentRoomId,
                        requestValues?.name ?: String.EMPTY,
                        requestValues?.type ?: String.EMPTY
                    )
                )
            )
        }
    }

    /**
     * roomId and parentRoomId are nullable and are passed to the repository unchanged.
     */
    class PostRoomProfilesRequestValues(
        val deviceId: String,
        val roomId: Long?,
        val parentRoomId: Long?,
        val name: String,
        val type: String
    ) : UseCase.RequestValues

    class PostRoomProfilesResponse(val isPosted: Boolean) : UseCase.ResponseValues
}
