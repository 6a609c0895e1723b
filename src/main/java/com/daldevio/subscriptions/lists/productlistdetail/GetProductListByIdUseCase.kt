/*
 * Loads one product list's detail by id from the session-scoped repository and emits it, wrapped
 * in a response value, from a cold flow. The lookup runs only when the flow is collected and
 * repeats on every collection.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.productlists.ProductListDetail
import com.daldevio.datasources.repositories.ProductListsRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetProductListByIdUseCase(
    @ScopeId(name = "userSessionId") val repository: ProductListsRepository
) : FlowUseCase<GetProductListByIdUseCase.RequestValues,
        GetProductListByIdUseCase.ResponseValue>() {

    override fun executeUseCase(
        requestValues: RequestValues?
    ): Flow<ResponseValue> = flow {
        withRequestValues(requestValues) {
            val detail = repository.getProductListById(it.listId)
            // If getProductListById throws, nothing is emitted and the error propagates to the
            // collector.
            emit(ResponseValue(detail))
        }
    }

    /**
     * As data classes, two requests with the same listId compare equal.
     */
    data class RequestValues(val listId: String) : UseCase.RequestValues
    data class ResponseValue(
        val productListDetail: ProductListDetail
    ) : UseCase.ResponseValues
}
