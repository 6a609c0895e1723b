/*
 * Loads the customer's upcoming orders through a use case and publishes them as two state flows:
 * the order list, and a summary for the subscriptions screen. Construction starts the first load,
 * and loadOrders can be called again later. Each result state from the use case is routed to a
 * progress, value or failure branch. Because collectLatest is used, a newer emission cancels any
 * handling of the previous one that is still running.
 */
package com.daldevio.subscriptions.upcomingorders

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.get
import timber.log.Timber
import unnamed.SubscriptionsScreenUiState
import unnamed.UpcomingOrdersUiState

@KoinViewModel
class UpcomingOrdersViewModel(
    application: Application
) : BaseViewModel(application) {
    override val fileName: String = "UpcomingOrdersViewModel"
    override val domain: Domain = Domain.SUBSCRIPTIONS
    private val getUpcomingOrdersUseCase: GetUpcomingOrdersUseCase = get()
    /**
     * Starts in loading so the list shows progress before the first emission from the init load.
     */
    private val _uiState = MutableStateFlow(UpcomingOrdersUiState(isLoading = true))
    val uiState: StateFlow<UpcomingOrdersUiState> = _uiState.asStateFlow()

    /**
     * Starts in loading so the summary shows progress before the first emission, just like the
     * list state.
     */
    private val _subscriptionsScreenUiState = MutableStateFlow(SubscriptionsScreenUiState(isLoading = true))
    val subscriptionsScreenUiState: StateFlow<SubscriptionsScreenUiState> = _subscriptionsScreenUiState.asStateFlow()

    init {
        loadOrders()
    }

    /**
     * loadingDelay is passed to the use case as its delay request. With showLoading false, the
     * list keeps showing its current orders during a reload, but the screen summary still switches
     * to loading.
     */
    fun loadOrders(loadingDelay: Duration = Duration.ZERO, showLoading: Boolean = true) {
        taskManager.executeSafely(callType = "com.daldevio.android.call_type.get_customer_orders") {
            getUpcomingOrdersUseCase.run(GetUpcomingOrdersUseCase.DelayRequestValues(delay = loadingDelay))
                .collectLatest { resultState ->
                    resultState
                        .onProgress {
                            if (showLoading)
                                _uiState.update { state ->
                                    state.copy(isLoading = true)
                                }
                            // The guard skips the update when the summary is already loading, such
                            // as on the first load after construction.
                            if (!_subscriptionsScreenUiState.value.isLoading) {
                                _subscriptionsScreenUiState.update { state ->
                                    state.copy(isLoading = true)
                                }
                            }
                        }
                        .onValue { customerData ->
                            Timber.i(
                                this@UpcomingOrdersViewModel,
                                "Customer orders successfully loaded",
                                null,
                                "loadOrders"
                            )
                            // A new state is built instead of copied, so isLoading and any other
                            // field not set here take constructor defaults. For example, three
                            // orders give itemCount 3 with the first order as latestOrderItem, and
                            // an empty list gives 0 and null.
                            _subscriptionsScreenUiState.update { state ->
                                SubscriptionsScreenUiState(
                                    itemCount = customerData.upcomingOrders.size,
                                    isVisible = true,
                                    isPaymentMethodsFound = customerData.paymentMethodsFound,
                                    latestOrderItem = customerData.upcomingOrders.firstOrNull()
                                )
                            }
                            // The list state is rebuilt the same way, so only orders carries over
                            // from the result.
                            _uiState.update { state ->
                                UpcomingOrdersUiState(
                                    orders = customerData.upcomingOrders
                                )
                            }
                        }
                        .onFail { error ->
                            Timber.e(this@UpcomingOrdersViewModel, "Error loading customer orders", error, "loadOrders")
                            // On failure, only the loading flags are cleared. Previously loaded
                            // orders and the summary values stay as they were.
                            _subscriptionsScreenUiState.update { state ->
                                state.copy(isLoading = false)
                            }
                            _uiState.update { state ->
                                state.copy(isLoading = false)
                            }
                        }
                }
        }
    }
}
