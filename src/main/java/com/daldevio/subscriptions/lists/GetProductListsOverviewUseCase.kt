/*
 * Fetches product list overviews grouped by type from the session-scoped repository and wraps them
 * in a cold flow that emits once.
 */
package com.daldevio.subscriptions.lists

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetProductListsOverviewUseCase(
    @ScopeId(name = "userSessionId") private val repository: ProductListsRepository
) :
    FlowUseCase<GetProductListsOverviewUseCase.ProductListsRequest, GetProductListsOverviewUseCase.ProductListsResponse>() {
    override fun executeUseCase(requestValues: ProductListsRequest?): Flow<ProductListsResponse> {
        return flow {
            // A null request and a request with a null type both pass null as the type filter.
            val type = requestValues?.type
            // A missing request falls back to excluding empty lists, the same as the request class
            // default.
            val includeEmpty = requestValues?.includeEmpty ?: false
            // The single emission carries the map the repository returns, lists by type.
            emit(ProductListsResponse(repository.getProductListsOverview(type, includeEmpty)))
        }
    }

    /**
     * With these defaults, ProductListsRequest() and a null request lead to the same repository
     * call.
     */
    class ProductListsRequest(val type: ProductListType? = null, val includeEmpty: Boolean = false) :
        UseCase.RequestValues

    class ProductListsResponse(val lists: Map<ProductListType, List<ProductListOverview>>) : UseCase.ResponseValues
}
