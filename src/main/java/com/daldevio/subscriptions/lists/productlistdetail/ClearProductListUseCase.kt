/*
 * Empties a product list and emits its updated detail. The repository is only called when the
 * returned flow is collected, after the request passes through withRequestValues.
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
class ClearProductListUseCase(
    @ScopeId(name = "userSessionId") private val repository: ProductListsRepository,
) : FlowUseCase<ClearProductListUseCase.RequestValues, ClearProductListUseCase.ResponseValue>() {

    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValue> =
        flow {
            withRequestValues(requestValues) { request ->
                val productListDetail = repository.updateProductList(request.listId, items = emptyList())
                emit(ResponseValue(productListDetail))
            }
        }

    data class RequestValues(val listId: String) : UseCase.RequestValues

    /**
     * Holds the detail as returned by the update call, not read back separately.
     */
    data class ResponseValue(val productListDetail: ProductListDetail) : UseCase.ResponseValues
}
