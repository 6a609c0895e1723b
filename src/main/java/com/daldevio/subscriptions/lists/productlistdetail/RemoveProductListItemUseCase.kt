/*
 * Removes one item from a product list through the repository and emits the updated list detail as
 * a single flow value. Koin creates a new instance on each request, with the repository resolved
 * from the user-session scope.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.datasources.entity.productlists.ProductListDetail
import com.daldevio.datasources.repositories.ProductListsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class RemoveProductListItemUseCase(@ScopeId(name = "userSessionId") private val repository: ProductListsRepository) :
    FlowUseCase<RemoveProductListItemUseCase.RequestValues, RemoveProductListItemUseCase.ResponseValue>() {
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValue> =
        flow<ResponseValue> {
            // The repository call runs only when the flow is collected, and its result is emitted
            // once.
            withRequestValues(requestValues) {
                val result = repository.removeProductListItem(
                    it.listId,
                    it.item,
                    it.index
                )
                emit(ResponseValue(result))
            }
        }

    /**
     * listId, item and index are passed to the repository unchanged.
     */
    data class RequestValues(val listId: String, val item: ProductDetailItem, val index: Int) :
        UseCase.RequestValues
    /**
     * Holds the list detail that the repository returns after the removal.
     */
    data class ResponseValue(val productListDetail: ProductListDetail) : UseCase.ResponseValues
}
