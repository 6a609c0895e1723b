/*
 * Creates a subscription for a chosen product against an order and exposes the outcome as a
 * StateFlow of AddSubscriptionUiState, building on ShopListViewModel. initialize must run before
 * addSubscription; otherwise addSubscription only logs and sets an error. Each addSubscription
 * call cancels the previous create job and collects the use case's result flow. Progress, value
 * and failure then drive the per-item loading state and the isSubscribed and error fields, which
 * resetUiState clears afterwards.
 */
package com.daldevio.subscriptions.shoplist.addsubscription

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.usecase.CreateSubscriptionUseCase
import com.daldevio.subscriptions.shoplist.ShopListViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import unnamed.AddSubscriptionUiState
import timber.log.Timber

@KoinViewModel
internal class AddSubscriptionListViewModel(application: Application) : ShopListViewModel(
    application = application,
) {
    override val fileName = "AddSubscriptionListViewModel"

    override val domain = Domain.SUBSCRIPTIONS

    private val createSubscriptionUseCase: CreateSubscriptionUseCase by inject()

    /**
     * Single mutable source of UI state; update applies each copy atomically, so concurrent
     * changes to different fields are not lost.
     */
    private val _uiState = MutableStateFlow(AddSubscriptionUiState())
    val uiState: StateFlow<AddSubscriptionUiState> = _uiState.asStateFlow()

    /**
     * Holds only the most recent create request so a new one can cancel it.
     */
    private var createSubscriptionJob: Job? = null

    fun initialize(order: Order) {
        _uiState.update {
            it.copy(
                isInitialized = true,
                order = order
            )
        }
    }

    /**
     * Clears the result flags after the UI has handled them, while keeping order and isInitialized
     * so further subscriptions can be added.
     */
    fun resetUiState() {
        _uiState.update {
            it.copy(
                isSubscribed = false,
                error = null
            )
        }
    }

    fun addSubscription(product: ShopifyProductData) {
        // Snapshot taken once; the job below uses this order even if initialize runs again while
        // it is in flight.
        val currentState = _uiState.value
        if (!currentState.isInitialized || currentState.order == null) {
            val exception = IllegalStateException("Add Subscription List state not initialized")
            Timber.e(
                this@AddSubscriptionListViewModel,
                "Error creating subscription",
                exception,
                "addSubscription"
            )
            _uiState.update {
                it.copy(
                    error = exception
                )
            }
            return
        }
        // Cancelling first means only the latest product's request keeps updating state.
        createSubscriptionJob?.cancel()
        createSubscriptionJob = taskManager.executeSafely("com.daldevio.android.call_type.create_subscription") {
            // collectLatest drops handling of an earlier emission when a newer one arrives.
            createSubscriptionUseCase.run(
                CreateSubscriptionUseCase.SubscriptionRequest(
                    productId = product.productId,
                    productVariantId = product.variantId,
                    order = currentState.order
                )
            ).collectLatest { result ->
                result.onProgress {
                    // Loading is tracked per variantId, so only the tapped product shows progress.
                    updateItemLoadingState(product.variantId, true)
                }.onValue {
                    _uiState.update {
                        it.copy(
                            isSubscribed = true
                        )
                    }
                    updateItemLoadingState(product.variantId, false)
                }.onFail { exception ->
                    Timber.e(
                        this@AddSubscriptionListViewModel,
                        "Error creating subscription",
                        exception,
                        "addSubscription"
                    )
                    _uiState.update {
                        it.copy(
                            error = exception
                        )
                    }
                    // Cleared on failure as well as on success, so the item never stays in a
                    // loading state.
                    updateItemLoadingState(product.variantId, false)
                }
            }
        }
    }
}
