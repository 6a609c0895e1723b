/*
 * Adds one product to an existing product list, or creates a new list holding it, and emits the
 * resulting list detail. The returned flow is cold: the repository is only called when it is
 * collected, after the request passes through withRequestValues, and one ResponseValue is then
 * emitted.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListDetail
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class AddItemToProductListUseCase(
    @ScopeId(name = "userSessionId") private val repository: ProductListsRepository,
) : FlowUseCase<AddItemToProductListUseCase.RequestValues, AddItemToProductListUseCase.ResponseValue>() {

    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValue> =
        flow {
            withRequestValues(requestValues) { request ->
                val productListDetail = request.listId?.let {
                    // With a list id, only the product identifiers are sent; listName and listType
                    // are not used on this path.
                    repository.addProductListItem(
                        request.listId, request.productIdentifiers
                    )
                } ?: run {
                    // Without a list id, a new list is created holding the item
                    repository.createProductList(
                        request.listName,
                        request.listType,
                        listOf(request.productIdentifiers)
                    ).run {
                        // Only the created list's listId is used, so the detail is read back from
                        // the repository with a second call.
                        repository.getProductListById(this.listId)
                    }
                }
                emit(ResponseValue(productListDetail))
            }
        }

    /**
     * A null listId selects the create-new-list path, where listName and listType name and type
     * the new list.
     */
    data class RequestValues(val listId: String?,
                             val listName: String,
                             val listType: ProductListType,
                             val productIdentifiers: ProductIdentifiers) : UseCase.RequestValues

    data class ResponseValue(val productListDetail: ProductListDetail) : UseCase.ResponseValues
}
