/*
 * Deletes one product list through the repository resolved from the "userSessionId" scope, then
 * emits a single marker response. The deletion runs inside a cold flow, so nothing is deleted
 * until a collector collects it, and each collection deletes again.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.ProductListsRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class DeleteProductListUseCase(
        @ScopeId(name = "userSessionId") val repository: ProductListsRepository
) : FlowUseCase<DeleteProductListUseCase.DeleteProductListRequestValues,
        DeleteProductListUseCase.DeleteProductListResponseValues>() {

    override fun executeUseCase(
            requestValues: DeleteProductListRequestValues?
    ): Flow<DeleteProductListResponseValues> = flow {
        withRequestValues(requestValues) {
            repository.deleteProductList(it.listId)
            // This is emitted only after deleteProductList returns, so a thrown error reaches the
            // collector instead of a response.
            emit(DeleteProductListResponseValues)
        }
    }

    class DeleteProductListRequestValues(val listId: String) : UseCase.RequestValues
    /**
     * This object holds no data; receiving it alone signals success.
     */
    object DeleteProductListResponseValues : UseCase.ResponseValues
}
