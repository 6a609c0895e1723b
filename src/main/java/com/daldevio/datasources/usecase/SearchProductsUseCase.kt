/*
 * Runs a paged product search through the subscription repository and wraps the resulting page in
 * a response for collectors. The flow is cold, so the search happens only when a caller collects
 * it, and each collection makes one repository call and emits one response.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.ProductSearchCollections
import com.daldevio.datasources.entity.subscriptions.ProductSearchFilters
import com.daldevio.datasources.entity.subscriptions.ProductSearchHistoryPage
import com.daldevio.datasources.entity.subscriptions.ProductSearchSortOptions
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
data class SearchProductsUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository
) : FlowUseCase<SearchProductsUseCase.SearchProductsRequest, SearchProductsUseCase.SearchProductsResponse>() {

    override fun executeUseCase(
        requestValues: SearchProductsRequest?
    ): Flow<SearchProductsResponse> = flow {
        withRequestValues(requestValues) { request ->
            val page = repository.searchProducts(
                request.query,
                request.page,
                request.sortKey,
                request.collection,
                request.filters,
                request.pageSize
            )
            emit(SearchProductsResponse(page))
        }
    }

    class SearchProductsRequest(
        val query: String,
        val page: Int,
        val sortKey: ProductSearchSortOptions,
        val collection: ProductSearchCollections,
        val pageSize: Int = 25,
        val filters: ProductSearchFilters = ProductSearchFilters()
    ) : UseCase.RequestValues

    class SearchProductsResponse(val productSearchHistoryPage: ProductSearchHistoryPage) : UseCase.ResponseValues
}
