/*
 * Removes a one-time purchase by its id through the session-scoped subscription repository and
 * emits the repository's Boolean as the flow's only Response.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class RemoveOneTimePurchaseUseCase (
    @ScopeId(name = "userSessionId")
    private val repository: SubscriptionRepository
):FlowUseCase<RemoveOneTimePurchaseUseCase.Request, RemoveOneTimePurchaseUseCase.Response>(){
    override fun executeUseCase(requestValues: Request?): Flow<Response> = flow{
        withRequestValues (requestValues) {
            val success = repository.removeOneTimePurchase(it.id)
            // A false result is emitted as a normal Response rather than thrown, so collectors
            // have to check success themselves.
            emit(Response(success))
        }
    }

    class Request(val id:String):UseCase.RequestValues
    class Response(val success:Boolean):UseCase.ResponseValues
}
