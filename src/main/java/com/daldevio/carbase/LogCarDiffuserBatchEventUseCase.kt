/*
 * Logs a car diffuser batch event through the BatchedEventLogger from the userSessionId Koin
 * scope, then emits the returned diffuser in a single Response.
 */
package com.daldevio.carbase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class LogCarDiffuserBatchEventUseCase(
    @param:ScopeId(name = "userSessionId") private val batchedEventLogger: BatchedEventLogger,
) : FlowUseCase<LogCarDiffuserBatchEventUseCase.Request, LogCarDiffuserBatchEventUseCase.Response>() {

    /**
     * The flow is cold, so the logger runs only when the flow is collected, once per collection.
     */
    override fun executeUseCase(requestValues: Request?): Flow<Response> = flow {
        withRequestValues(requestValues) { request ->
            val deviceId = request.batchEvent.deviceId
            // The device id comes from the event itself, so callers never pass it separately.
            emit(Response(batchedEventLogger.log(request.batchEvent, deviceId)))
        }
    }

    class Request(val batchEvent: BatchEvent) : UseCase.RequestValues
    class Response(val diffuser: CarDiffuser?) : UseCase.ResponseValues
}
