/*
 * Runs a paged product search and publishes the results as a ShopListUiState flow. Query changes
 * go through a nullable state flow that is debounced and deduplicated before a search runs. A new
 * session id starts a first-page search at once. Each search maps the use case's progress, value
 * and failure emissions onto the state, appending each page to products already loaded.
 * lastSessionId is shared by both search paths and also decides whether a saved scroll position is
 * returned.
 */
package com.daldevio.subscriptions.shoplist

import android.app.Application

import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.subscriptions.ProductGroup
import com.daldevio.datasources.entity.subscriptions.ProductSearchCollections
import com.daldevio.datasources.entity.subscriptions.ProductSearchFilters
import com.daldevio.datasources.entity.subscriptions.ProductSearchSortOptions
import com.daldevio.datasources.entity.subscriptions.SearchProductsModel
import com.daldevio.datasources.usecase.SearchProductsUseCase

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update

import org.koin.core.component.inject

import unnamed.ShopProductItem

abstract class ShopListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Only SessionStarted sets this, and the debounced path reads it, falling back to 0 before any
     * session has started.
     */
    var lastSessionId: Long? = null
        private set

    /**
     * All writes go through update, so progress, value and failure handlers each build on the
     * latest state.
     */
    private val _shopListUiState = MutableStateFlow<ShopListUiState>(ShopListUiState.Idle)
    val shopListUiState = _shopListUiState.asStateFlow()

    private val searchProductsUseCase: SearchProductsUseCase by inject()
    /**
     * Holds the most recently launched search; it is cancelled before a new one starts so an older
     * request cannot append its page after a newer one.
     */
    private var searchProductsJob: Job? = null
    /**
     * Starts as null; filterNotNull drops that value, so no search runs until the first query
     * arrives.
     */
    private val searchProductsUpdates = MutableStateFlow<SearchProductsModel?>(null)


    init {
        // Debounced search requests, re-run for the current session
        taskManager.launch {
            // collectLatest cancels an in-flight collector block when a newer debounced model
            // arrives; distinctUntilChanged skips a debounced model equal to the previous one.
            searchProductsUpdates.filterNotNull()
                .debounce(500)
                .distinctUntilChanged()
                .collectLatest {
                    searchProductsJob?.cancel()
                    // The session id passed here comes from lastSessionId, not from the model, and
                    // is only used to build the empty state on failure.
                    searchProducts(searchSessionId = lastSessionId ?: 0, it)
                }
        }
    }

    private fun searchProducts(searchSessionId: Long, searchProductsModel: SearchProductsModel) {
        searchProductsJob = taskManager.launch {

            searchProductsUseCase.run(
                SearchProductsUseCase.SearchProductsRequest(
                    query = searchProductsModel.query,
                    page = searchProductsModel.offset,
                    sortKey = searchProductsModel.sortKey ?: ProductSearchSortOptions.FEATURED,
                    collection = ProductSearchCollections.ADD_TO_MY_DELIVERIES,
                    filters = ProductSearchFilters(
                        groups = listOf(ProductGroup.HOME, ProductGroup.CAR)
                    )
                )
            )
                .collectLatest { request ->
                    request
                        .onProgress {
                            _shopListUiState.update {
                                // A request with offset 2 while Loaded keeps the list and shows
                                // the loading-more flag, but offset 0 resets to Idle, so the
                                // following page starts from an empty list.
                                if (searchProductsModel.offset > 0 && it is ShopListUiState.Loaded) {
                                    it.copy(isLoadingMore = true)
                                } else {
                                    ShopListUiState.Idle
                                }
                            }

                        }
                        .onValue { value ->
                            _shopListUiState.update {
                                // Previous products survive only from a Loaded state; 20 loaded
                                // plus a page of 20 gives 40. distinctBy removes duplicate skus
                                // within the page only, not across pages.
                                val previousValue = (it as? ShopListUiState.Loaded)
                                // The stored model takes its offset from the returned page, so a
                                // later load-more request continues from there.
                                ShopListUiState.Loaded(
                                    products = (previousValue?.products
                                        ?: emptyList()) + onNewProducts(
                                        value.productSearchHistoryPage.products
                                            .filter {
                                                // With hiding on, only products whose
                                                // subscriptionDisabled is false are kept.
                                                if (searchProductsModel.hideOneTimePurchaseProducts) {
                                                    it.subscriptionDisabled.not()
                                                } else {
                                                    true
                                                }
                                            }
                                            .distinctBy { it.sku }
                                            .map {
                                                ShopProductItem(
                                                    data = it,
                                                    isEnabled = true,
                                                    isLoading = false,
                                                )
                                            }
                                    ),
                                    searchProductsModel = searchProductsModel.copy(offset = value.productSearchHistoryPage.offset),
                                    hasNextPage = value.productSearchHistoryPage.hasNextPage, isLoadingMore = false
                                )
                            }
                        }
                        .onFail {
                            _shopListUiState.update {
                                // On failure an existing list is kept and hasNextPage becomes
                                // false, which stops further paging; otherwise an empty Loaded
                                // state is built for this session.
                                if (it is ShopListUiState.Loaded) it.copy(
                                    products = it.products,
                                    hasNextPage = false,
                                    isLoadingMore = false
                                )
                                else ShopListUiState.Loaded(
                                    emptyList(),
                                    SearchProductsModel(
                                        searchSessionId = searchSessionId,
                                        hideOneTimePurchaseProducts = searchProductsModel.hideOneTimePurchaseProducts
                                    ), false, false
                                )
                            }
                        }
                }
        }
    }


    /**
     * Called once per received page with the filtered, deduplicated items, before they are
     * appended; the default returns them unchanged.
     */
    open fun onNewProducts(products: List<ShopProductItem>): List<ShopProductItem> {
        return products
    }


    fun dispatcherViewAction(viewAction: ShopListAction) {
        when (viewAction) {

            is ShopListAction.SearchQueryChanged -> {
                // The running search is cancelled once the debounced query is actually sent.
                searchProductsUpdates.value = viewAction.searchProductsModel
            }

            is ShopListAction.SessionStarted -> {
                // Repeating the current session id does nothing, so existing results stay in
                // place.
                if (lastSessionId == null || viewAction.sessionId != lastSessionId) {

                    lastSessionId = viewAction.sessionId
                    // This path bypasses the debounce and replaces any running search immediately
                    // with a first-page request.
                    searchProductsJob?.cancel()
                    searchProducts(
                        searchSessionId = lastSessionId!!,
                        SearchProductsModel(
                            searchSessionId = lastSessionId ?: 0,
                            hideOneTimePurchaseProducts = viewAction.hideOneTimePurchaseProducts
                        )
                    )
                }
            }

            else -> {}
        }
    }

    private var firstVisibleItemIndex = 0
    private var firstVisibleItemScrollOffset = 0

    /**
     * The saved position is returned only for the current session; any other id gives null. Before
     * any save, the position is 0 and 0.
     */
    fun getInitialScrollPosition(searchSessionId: Long): Pair<Int, Int>? {
        if (lastSessionId != searchSessionId) {
            return null
        }
        return Pair(firstVisibleItemIndex, firstVisibleItemScrollOffset)
    }

    fun saveScrollPosition(firstVisibleItemIndex: Int, firstVisibleItemScrollOffset: Int) {
        this.firstVisibleItemIndex = firstVisibleItemIndex
        this.firstVisibleItemScrollOffset = firstVisibleItemScrollOffset
    }

    /**
     * Items are matched by variantId, but isEnabled is set on every item. Marking one item loading
     * disables the whole list until it is set back to false.
     */
    fun updateItemLoadingState(productId: String, isLoading: Boolean) {
        _shopListUiState.update { state ->
            if (state is ShopListUiState.Loaded) {
                state.copy(products = state.products.map {
                    it.copy(
                        isLoading = if (it.data.variantId == productId) isLoading else it.isLoading,
                        isEnabled = !isLoading
                    )
                })
            } else {
                state
            }
        }
    }

    /**
     * The block is applied only in the Loaded state; in any other state the call does nothing.
     */
    fun updateProducts(block: (List<ShopProductItem>) -> List<ShopProductItem>) {
        _shopListUiState.update { state ->
            if (state is ShopListUiState.Loaded) {
                state.copy(products = block(state.products))
            } else {
                state
            }
        }
    }
}
