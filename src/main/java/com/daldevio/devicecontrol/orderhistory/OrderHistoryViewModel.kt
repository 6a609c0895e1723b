/*
 * Holds the order-history screen state as a StateFlow and changes it in response to view actions.
 * The state starts as LoadingState, and the first page of orders is requested as soon as the view
 * model is created. Later pages are requested from the stored end cursor and appended to the list.
 * Order details are fetched as an authenticated URL for one order. Every handler except the
 * first-page load acts only when the state is already ContentState, copying it and changing just
 * its own fields, so those handlers have no effect until the first-page request has answered.
 */
package com.daldevio.devicecontrol.orderhistory

import android.app.Application
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.base.utility.orNetworkException
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.datasources.usecase.GetAuthenticatedUrlsUseCase
import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.UrlPair
import com.daldevio.base.R

@KoinViewModel
class OrderHistoryViewModel(
    application: Application
) : BaseViewModel(application) {

    /**
     * Backing state. It becomes ContentState once the first-page request returns a value or fails,
     * and only after that can the other handlers change it.
     */
    private val _uiState =
        MutableStateFlow<OrderHistoryUIState>(OrderHistoryUIState.LoadingState)
    val uiState: StateFlow<OrderHistoryUIState> = _uiState.asStateFlow()

    /**
     * Koin resolves these lazily on first use, so a missing binding fails at the first request
     * rather than at construction.
     */
    private val getShopifyOrderHistoryUseCase by inject<GetShopifyOrderHistoryUseCase>()
    private val getAuthenticatedUrlsUseCase by inject<GetAuthenticatedUrlsUseCase>()

    /**
     * Dispatching LoadMore runs getInitialData, so the first page is requested as soon as the view
     * model exists.
     */
    init {
        dispatcherViewAction(viewAction = OrderHistoryViewAction.LoadMore)
    }

    /**
     * Clears the loading flag and the authenticated URL so the details view can close. It does
     * nothing while the state is not ContentState.
     */
    private fun dismissOrderDetails() {
        (_uiState.value as? OrderHistoryUIState.ContentState)?.let { state ->
            _uiState.update {
                state.copy(
                    loadingOrderDetails = false,
                    authenticatedOrderDetailsUrl = null
                )
            }
        }
    }

    private fun getInitialData() {
        taskManager.launch {
            // No progress branch is handled, so the state stays LoadingState until a value or
            // failure arrives. Each value replaces the whole state rather than appending to it.
            getShopifyOrderHistoryUseCase.run()
                .collectLatest { result ->
                    result.onValue { orderResponse ->
                        _uiState.update {
                            OrderHistoryUIState.ContentState(
                                orders = orderResponse.orderPage.orders,
                                hasNextPage = orderResponse.orderPage.hasNextPage,
                                endCursor = orderResponse.orderPage.endCursor,
                            )
                        }
                    }.onFail { throwable ->
                        val error = throwable.orNetworkException()
                        Timber.e(
                            loggable = this@OrderHistoryViewModel,
                            message = "Error getting order history",
                            t = error,
                            functionName = "getInitialData",
                        )
                        // The sheet shows the error's message, or an empty string when it has
                        // none, under the shared error title with an OK button.
                        handleErrorWithInfoSheet(
                            BottomSheetInfoMessageData(
                                message = error.message.orEmpty(),
                                title = resourceProvider.getString(resourceId = R.string.global_error),
                                button = resourceProvider.getString(resourceId = R.string.global_ok)
                            )
                        )

                        // Falls back to an empty ContentState so the screen leaves LoadingState
                        // and the handlers that require ContentState can run.
                        _uiState.update {
                            OrderHistoryUIState.ContentState(
                                orders = emptyList(),
                            )
                        }
                    }
                }
        }
    }

    /**
     * Requests an authenticated URL for one order by sending its customer URL keyed by the order
     * number as a string; for example, order 1042 becomes key "1042".
     */
    private fun getOrderDetails(order: ShopifyOrderData) {
        taskManager.launch {
            getAuthenticatedUrlsUseCase.run(
                GetAuthenticatedUrlsUseCase.AuthenticatedUrlsRequest(
                    listOf(
                        UrlPair(
                            key = order.orderNumber.toString(),
                            url = order.customerUrl
                        )
                    )
                )
            ).collectLatest { result ->
                result.onProgress {
                    (_uiState.value as? OrderHistoryUIState.ContentState)?.let { state ->
                        _uiState.update {
                            state.copy(
                                loadingOrderDetails = true
                            )
                        }
                    }
                }.onValue { authenticatedUrlsResponse ->
                    (_uiState.value as? OrderHistoryUIState.ContentState)?.let { state ->
                        _uiState.update {
                            // Picks the response entry whose key matches that string. If none
                            // matches, or the list is empty, the URL becomes null while
                            // loadingOrderDetails still clears.
                            state.copy(
                                loadingOrderDetails = false,
                                authenticatedOrderDetailsUrl = authenticatedUrlsResponse.authenticatedUrls.firstOrNull { it?.key == order.orderNumber.toString() }?.url
                            )
                        }
                    }
                }.onFail {
                    val error = it.orNetworkException()
                    Timber.e(
                        loggable = this@OrderHistoryViewModel,
                        message = "Error getting order details",
                        t = error,
                        functionName = "getOrderDetails",
                    )

                    (_uiState.value as? OrderHistoryUIState.ContentState)?.let { state ->
                        _uiState.update {
                            // On failure the error is only logged, not shown in a sheet. The
                            // details URL is cleared so no link from an earlier order remains.
                            state.copy(
                                loadingOrderDetails = false,
                                authenticatedOrderDetailsUrl = null
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Fetches the next page from the stored endCursor. It returns without a request if the state
     * is not ContentState, a page load is already flagged, or hasNextPage is false.
     */
    private fun loadMoreOrders() {
        (_uiState.value as? OrderHistoryUIState.ContentState)?.let { state ->
            if (state.isLoadingMore || !state.hasNextPage) return
            taskManager.launch {
                getShopifyOrderHistoryUseCase.run(
                    GetShopifyOrderHistoryUseCase.OrderHistoryRequest(
                        cursor = state.endCursor
                    )
                ).collectLatest { orderResult ->
                    orderResult.onProgress {
                        // Copies from the lambda's current value, so a state that is no longer
                        // ContentState is left unchanged.
                        _uiState.update {
                            (it as? OrderHistoryUIState.ContentState)?.copy(
                                isLoadingMore = true
                            ) ?: it
                        }
                    }.onValue { orderResponse ->
                        (_uiState.value as? OrderHistoryUIState.ContentState)?.let { state ->
                            _uiState.update {
                                // Appends to the orders of the state read when the value arrives;
                                // for example, 20 held plus 10 received gives 30 in fetch order.
                                // It also replaces hasNextPage and endCursor so the next call
                                // continues from this page.
                                state.copy(
                                    orders = state.orders + orderResponse.orderPage.orders,
                                    isLoadingMore = false,
                                    hasNextPage = orderResponse.orderPage.hasNextPage,
                                    endCursor = orderResponse.orderPage.endCursor
                                )
                            }
                        }
                    }.onFail {
                        (_uiState.value as? OrderHistoryUIState.ContentState)?.let { state ->
                            _uiState.update {
                                // Only the flag is reset on failure. The cursor is kept, so a
                                // later call retries the same page, and nothing is logged or
                                // shown.
                                state.copy(
                                    isLoadingMore = false
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Single entry point from the view. Each action maps to exactly one private handler.
     */
    fun dispatcherViewAction(viewAction: OrderHistoryViewAction) {
        when (viewAction) {
            is OrderHistoryViewAction.GetOrderDetails -> getOrderDetails(viewAction.order)
            OrderHistoryViewAction.DismissOrderDetails -> dismissOrderDetails()
            OrderHistoryViewAction.LoadMore -> getInitialData()
            OrderHistoryViewAction.Refresh -> loadMoreOrders()
        }
    }
}
