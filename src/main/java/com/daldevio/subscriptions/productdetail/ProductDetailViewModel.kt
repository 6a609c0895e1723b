/*
 * Drives the state of a product detail screen. View actions enter through dispatcherViewAction,
 * which sends each one to a purchase, swap, list, cart or reset handler. Most handlers build a use
 * case request and pass the resulting event flow to executeUseCase. That method collects the flow
 * in a taskManager coroutine and turns each event into Loading, Success or Error in the one state
 * flow that uiState exposes read-only. AddToCart, Reset and a purchase without an order set the
 * state directly, without running a use case.
 */
package com.daldevio.subscriptions.productdetail

import android.app.Application

import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.base.utility.orNetworkException
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.usecase.CreateSubscriptionUseCase
import com.daldevio.datasources.usecase.OneTimePurchaseFragranceUseCase
import com.daldevio.datasources.usecase.UpdateSubscriptionUseCase
import com.daldevio.subscriptions.lists.productlistdetail.AddItemToProductListUseCase
import com.daldevio.subscriptions.lists.productlistdetail.NoUpcomingOrderException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import unnamed.ProductDetail

@KoinViewModel
class ProductDetailViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Single holder of screen state, starting at Idle; every write replaces the previous value
     * outright, so only the latest outcome is ever visible.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    /**
     * Read-only view for the UI to collect; only this class can change the state.
     */
    val uiState = _uiState.asStateFlow()

    /**
     * Each use case is resolved from Koin lazily through inject, on first use rather than at
     * construction.
     */
    private val oneTimePurchaseUseCase: OneTimePurchaseFragranceUseCase by inject()
    private val createSubscription: CreateSubscriptionUseCase by inject()
    private val updateSubscription: UpdateSubscriptionUseCase by inject()
    private val addItemToProductListUseCase: AddItemToProductListUseCase by inject()

    private fun addToCart(product: ProductDetail) {
        // Reports Success at once without running any use case.
        _uiState.update { UiState.Success }
    }

    private fun addToProductList(
        product: ProductDetail,
        listId: String,
        listName: String,
        listType: ProductListType
    ) {
        // The product's two ids are bundled as ProductIdentifiers next to the target list's id,
        // name and type.
        val request = AddItemToProductListUseCase.RequestValues(
            listId,
            listName,
            listType,
            ProductIdentifiers(product.productId, product.productVariantId)
        )

        executeUseCase(addItemToProductListUseCase.run(request))
    }

    private fun createSubscription(
        productId: String,
        productVariantId: String,
        order: Order
    ) {
        val request = CreateSubscriptionUseCase.SubscriptionRequest(
            productId,
            productVariantId,
            order
        )
        executeUseCase(createSubscription.run(request))
    }

    // Maps the use case events onto the UI state
    private inline fun <reified RESPONSE_VALUES : UseCase.ResponseValues> executeUseCase(
        useCaseFlow: Flow<UseCaseEvent<RESPONSE_VALUES>>
    ) {
        // Collection runs in a coroutine from taskManager, so callers return at once and the state
        // changes later.
        taskManager.launch {
            // collectLatest cancels handling of an older event when a newer one arrives, so the
            // state tracks the most recent event.
            useCaseFlow
                .collectLatest { useCaseEvent ->
                    useCaseEvent
                        .onProgress {
                            // A flow that emits progress and then a value moves the state Idle,
                            // then Loading, then Success.
                            _uiState.update { UiState.Loading }
                        }
                        .onValue {
                            // The response value itself is dropped; only the fact of success
                            // reaches the UI.
                            _uiState.update { UiState.Success }
                        }
                        .onFail { throwable ->
                            _uiState.update { UiState.Error(throwable.orNetworkException()) }
                        }
                }
        }
    }

    private fun oneTimePurchase(
        productId: String,
        productVariantId: String,
        order: Order
    ) {
        val request =
            OneTimePurchaseFragranceUseCase.OneTimePurchaseRequestValues(productId, productVariantId, order)
        executeUseCase(oneTimePurchaseUseCase.run(request))
    }

    private fun purchaseProduct(
        product: ProductDetail,
        order: Order?,
        productPurchaseOption: ProductPurchaseOption
    ) {
        // The order is checked before the option, so a null order with SUBSCRIPTION ends in Error
        // and no use case runs.
        if (order != null) {
            when (productPurchaseOption) {
                ProductPurchaseOption.SUBSCRIPTION -> {
                    createSubscription(product.productId, product.productVariantId, order)
                }
                ProductPurchaseOption.ONE_TIME -> {
                    oneTimePurchase(product.productId, product.productVariantId, order)
                }
                else -> {} // Other purchase options are ignored
            }
        } else {
            _uiState.update { UiState.Error(NoUpcomingOrderException()) }
        }
    }

    private fun swapProduct(product: ProductDetail, purchase: Purchase) {
        // Only the product's variant id is used; the change goes through the existing purchase.
        updateSubscription(product.productVariantId, purchase)
    }

    private fun updateSubscription(newProductVariantId: String, purchase: Purchase) {
        val request =
            // The request's third field (named source) is what the repository takes as the new variant id.
            UpdateSubscriptionUseCase.UpdateSubscriptionRequest(purchase, null, newProductVariantId)
        executeUseCase(updateSubscription.run(request))
    }

    /**
     * The when covers every ViewAction subtype, so adding a new subtype to the sealed interface
     * breaks the build until it gets a branch here.
     */
    fun dispatcherViewAction(viewAction: ViewAction) {
        when (viewAction) {
            is ViewAction.PurchaseProduct -> {
                purchaseProduct(
                    viewAction.product,
                    viewAction.order,
                    viewAction.productPurchaseOption,
                )
            }

            is ViewAction.SwapProduct -> {
                swapProduct(viewAction.product, viewAction.purchase)
            }

            is ViewAction.AddToCart -> {
                addToCart(viewAction.product)
            }

            is ViewAction.AddToProductList -> {
                addToProductList(
                    viewAction.product,
                    viewAction.listId,
                    viewAction.listName,
                    viewAction.listType
                )
            }

            // Reset is a data object, so it is matched by equality rather than by an is check.
            ViewAction.Reset -> {
                resetUiState()
            }
        }
    }

    /**
     * Public, so the UI can clear an Error or Success directly, with the same effect as
     * dispatching Reset.
     */
    fun resetUiState() {
        _uiState.update {
            UiState.Idle
        }
    }
}

/** What the product detail sheet asks of ProductDetailViewModel.dispatcherViewAction. */
sealed interface ViewAction {
    /**
     * A null order is allowed here; purchaseProduct turns it into Error with
     * NoUpcomingOrderException.
     */
    data class PurchaseProduct(
        val product: ProductDetail,
        val order: Order?,
        val productPurchaseOption: ProductPurchaseOption
    ) : ViewAction
    /**
     * Only the product's variant id and the purchase are used by the swap.
     */
    data class SwapProduct(val product: ProductDetail, val purchase: Purchase) : ViewAction
    data class AddToCart(val product: ProductDetail) : ViewAction
    /**
     * The list id, name and type are passed unchanged into
     * AddItemToProductListUseCase.RequestValues.
     */
    data class AddToProductList(
        val product: ProductDetail,
        val listId: String,
        val listName: String,
        val listType: ProductListType
    ) : ViewAction
    /**
     * Carries no data; it only returns the state to Idle.
     */
    data object Reset : ViewAction
}
