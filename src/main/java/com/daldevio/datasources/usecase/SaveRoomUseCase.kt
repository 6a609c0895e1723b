/*
 * Saves a room name and room type for a device through the setup repository, as a cold Flow use
 * case. Collecting the flow performs the write and then emits one empty Response to mark
 * completion.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSetupRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Koin builds a new instance for each injection, and resolves the repository from the scope whose
 * id is userSessionId.
 */
@Factory
class SaveRoomUseCase(
    @ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<SaveRoomUseCase.Request, SaveRoomUseCase.Response>() {

    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        return flow {
            withRequestValues(requestValues) {
                deviceSetupRepository.setRoomName(
                    it.deviceId,
                    it.roomName,
                    it.roomType
                )
                // This is emitted only after setRoomName returns, so a failed write reaches the
                // collector as a flow error instead of a Response.
                emit(Response())
            }
        }
    }

    class Request(
        val deviceId: String,
        val roomName: EmojiString,
        val roomType: String
    ) : UseCase.RequestValues

    class Response : UseCase.ResponseValues
}
