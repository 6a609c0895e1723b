/*
 * Holds the state for a screen that swaps the product variant on an existing subscription
 * purchase. The caller must first pass the purchase to initialize, which marks the state ready.
 * swapFragrance then runs the update use case in the background, switches the tapped item's
 * loading flag on progress and off on the outcome, and records success or the error in the UI
 * state. resetUiState clears both so the next attempt starts fresh.
 */
package com.daldevio.subscriptions.shoplist.swap

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.usecase.UpdateSubscriptionUseCase
import com.daldevio.subscriptions.shoplist.ShopListViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.SwapSubscriptionUiState

@KoinViewModel
class SwapSubscriptionListViewModel(application: Application) : ShopListViewModel(application) {
    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName: String = "SwapSubscriptionListViewModel"
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase by inject()

    private val _uiState = MutableStateFlow(SwapSubscriptionUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * A new swap cancels any swap still running, so only the latest request writes to the state.
     */
    private var swapProductJob: Job? = null

    fun initialize(purchase: Purchase) {
        _uiState.update { it.copy(isReady = true, purchase = purchase) }
    }

    fun resetUiState() {
        _uiState.update { it.copy(isSwapped = false, error = null) }
    }

    fun swapFragrance(productVariantId: String) {
        val state = _uiState.value
        // Calling this without a prior initialize leaves purchase null, so the method stores an
        // IllegalStateException in error and launches nothing.
        if (!state.isReady || state.purchase == null) {
            val exception = IllegalStateException("Swap Subscription List state not initialized")
            Timber.e(
                this,
                "Error updating subscription",
                exception,
                "swapFragrance"
            )
            _uiState.update { it.copy(error = exception) }
            return
        }
        // The !! cannot throw here, because the guard above returns when purchase is null.
        val purchase = state.purchase!!
        swapProductJob?.cancel()
        swapProductJob = taskManager.launch {
            // The purchase is read when the call is made, so a later initialize does not change a
            // swap that is already running.
            updateSubscriptionUseCase.run(
                UpdateSubscriptionUseCase.UpdateSubscriptionRequest(
                    purchase,
                    null,
                    productVariantId
                )
            ).collectLatest { result ->
                result.onProgress {
                    // Each progress emission marks the item as loading, and both success and
                    // failure clear it again.
                    updateItemLoadingState(productVariantId, true)
                }.onValue {
                    _uiState.update {
                        it.copy(isSwapped = true)
                    }
                    updateItemLoadingState(productVariantId, false)
                }.onFail { e ->
                    Timber.e(
                        this@SwapSubscriptionListViewModel,
                        "Error swapping fragrance",
                        e,
                        "swapFragrance"
                    )
                    // On failure isSwapped keeps its previous value, so the screen sees only the
                    // error until resetUiState.
                    _uiState.update { it.copy(error = e) }
                    updateItemLoadingState(productVariantId, false)
                }
            }
        }
    }

}
