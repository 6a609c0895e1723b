/*
 * Keeps a shopping cart as one StateFlow of CartUIState and changes it in response to view actions
 * routed through a single dispatcher. Loading initial data fetches a product by SKU and merges it
 * into the cart. Removal and quantity edits rewrite the item list and recompute the total.
 * Checkout sends the current items to a cart-creation use case and writes its loading flag and
 * checkout URL back into the state. Cancel, finish and reset later clear those flags, and reset
 * also empties the cart after a short delay.
 */
package com.daldevio.devicecontrol.cart

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.shopify.CartProductData
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.usecase.CreateShopifyCartUseCase
import com.daldevio.datasources.usecase.GetShopifyProductDataBySkuUseCase
import java.math.BigDecimal
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber

@KoinViewModel
class CartViewModel(
    application: Application
) : BaseViewModel(application) {

    override val domain = Domain.DEVICECONTROL
    override val fileName = "CartViewModel"

    /**
     * Koin resolves both use cases lazily, on first access, not when the view model is
     * constructed.
     */
    private val getShopifyProductDataBySkuUseCase: GetShopifyProductDataBySkuUseCase by inject()
    private val createCartCheckout: CreateShopifyCartUseCase by inject()

    /**
     * The state starts as Loading. Only getInitialData can turn it into Content; the other actions
     * leave a non-Content state untouched.
     */
    private val _uiState = MutableStateFlow<CartUIState>(CartUIState.Loading)
    val uiState: StateFlow<CartUIState> = _uiState.asStateFlow()

    /**
     * This is the single entry point from the view. Each action maps to exactly one private
     * handler.
     */
    fun dispatcherViewAction(viewAction: CartViewAction) {
        when (viewAction) {
            is CartViewAction.GetInitialData -> getInitialData(
                viewAction.recommendedFragrances,
                viewAction.fragranceCode,
                viewAction.fragranceName,
                viewAction.productPurchaseOption,
                viewAction.parentViewName
            )

            is CartViewAction.RemoveProductFromCart -> removeProductFromCart(viewAction.product, viewAction.purchaseType)
            is CartViewAction.OnProductQuantityChanged -> updateProductQuantity(viewAction.product, viewAction.newQuantity, viewAction.purchaseType)
            CartViewAction.Checkout -> createCartCheckout()
            CartViewAction.CancelCheckout -> cancelCheckout()
            CartViewAction.FinishCheckout -> finishCheckout()
            CartViewAction.ResetCheckoutStatus -> resetCheckoutStatus()
        }
    }

    private fun getInitialData(
        recommendedFragrances: List<ShopifyProductData>,
        sku: String,
        fragranceName: String,
        productPurchaseOption: ProductPurchaseOption,
        parentViewName: String
    ) {
        taskManager.launch {
            // With collectLatest, a new emission cancels handling of the previous one. Each value
            // that carries product data adds one more unit of that product.
            getShopifyProductDataBySkuUseCase.run(GetShopifyProductDataBySkuUseCase.SkuRequestValues(sku, ShopifyContext.SHOPPING)).collectLatest { result ->
                result
                    .onValue {
                        // A SKU the shop no longer sells adds nothing to the cart.
                        val productData = it.data ?: return@onValue

                        // update may rerun this lambda if another writer changes the state
                        // concurrently, so it only computes from its state argument.
                        _uiState.update { state ->
                            val current = state as? CartUIState.Content
                            // When the state is still Loading or anything other than Content, the
                            // merge starts from an empty cart.
                            val currentCartItems = current?.cartItems ?: emptyList()

                            // A cart line is keyed by SKU plus purchase option. Adding SKU A as
                            // the same option twice gives one line with quantity 2, while adding A
                            // with a different option creates a second line.
                            val existingItem = currentCartItems.find {
                                it.product.sku == productData.sku && it.purchaseType == productPurchaseOption
                            }

                            val nextItems = if (existingItem != null) {
                                // This takes the freshly fetched product data but the existing
                                // quantity plus one, and keeps the line's original parentViewName
                                // rather than the new one.
                                val updatedProductData = CartProductData(product = productData.copy(quantity = existingItem.product.quantity + 1), purchaseType = existingItem.purchaseType, parentViewName = existingItem.parentViewName)

                                currentCartItems.map { item ->
                                    if (item.product.sku == updatedProductData.product.sku && item.purchaseType == productPurchaseOption) updatedProductData
                                    else item
                                }
                            } else {
                                // New lines are put at the front of the list with quantity 1.
                                listOf(CartProductData(product = productData.copy(quantity = 1), purchaseType = productPurchaseOption, parentViewName = parentViewName)) + currentCartItems
                            }

                            // A new Content is built here, so any field not passed takes the
                            // constructor's default rather than the previous state's value.
                            CartUIState.Content(
                                cartItems = nextItems,
                                checkoutPrice = calculateTotalPrice(nextItems),
                                fragranceName = fragranceName,
                                recommendedFragrances = recommendedFragrances
                            )
                        }
                    }
                    .onFail {
                        Timber.e(this@CartViewModel, message = "Get initial data error", t = it, functionName = "getInitialData")
                    }
            }
        }
    }

    private fun removeProductFromCart(productToRemove: ShopifyProductData, purchaseType: ProductPurchaseOption) {
        _uiState.update { current ->
            if (current is CartUIState.Content) {
                // This drops every line matching both SKU and option. If nothing matches, the list
                // is unchanged, though the total is still recomputed.
                val updatedCartItems = current.cartItems.filterNot { it.product.sku == productToRemove.sku && it.purchaseType == purchaseType }
                current.copy(cartItems = updatedCartItems, checkoutPrice = calculateTotalPrice(updatedCartItems))
            } else current
        }
    }

    private fun updateProductQuantity(product: ShopifyProductData, newQuantity: Int, purchaseType: ProductPurchaseOption) {
        _uiState.update { current ->
            if (current is CartUIState.Content) {
                // newQuantity is stored as given. A quantity of zero keeps the line in the list
                // and adds nothing to the total.
                val updatedCartItems = current.cartItems.map { item ->
                    if (item.product.sku == product.sku && item.purchaseType == purchaseType) CartProductData(product = item.product.copy(quantity = newQuantity), purchaseType = item.purchaseType, parentViewName = item.parentViewName)
                    else item
                }
                current.copy(cartItems = updatedCartItems, checkoutPrice = calculateTotalPrice(updatedCartItems))
            } else current
        }
    }

    private fun createCartCheckout() {
        // The items sent to the use case are a snapshot taken now, before the request is launched.
        val content = _uiState.value as? CartUIState.Content
        if (content != null) {
            taskManager.launch {
                createCartCheckout.run(CreateShopifyCartUseCase.CartRequest(content.cartItems)).collectLatest { result ->
                    result
                        .onProgress {
                            // Every checkout update applies to the cart state as it is now, so
                            // cart edits made while the request runs are kept.
                            _uiState.update {
                                // If the state has stopped being Content, the snapshot from launch
                                // time is used as the base instead.
                                val newContent = (it as? CartUIState.Content ?: content).copy(isLoadingCheckout = true)
                                newContent
                            }
                        }
                        .onValue { response ->
                            _uiState.update {
                                // The loading flag stays true after the URL arrives. Only
                                // cancelCheckout or finishCheckout turn it off.
                                val newContent = (it as? CartUIState.Content ?: content).copy(checkoutUrl = response.checkoutUrl, isLoadingCheckout = true)
                                newContent
                            }
                        }
                        .onFail {
                            // On failure, the loading flag is cleared and any previously set
                            // checkoutUrl is left in place.
                            Timber.e(this@CartViewModel, message = "Create Cart checkout error", t = it, functionName = "createCartCheckout")
                            _uiState.update {
                                val newContent = (it as? CartUIState.Content ?: content).copy(isLoadingCheckout = false)
                                newContent
                            }
                        }
                }
            }
        }
    }

    private fun cancelCheckout() {
        val content = _uiState.value as? CartUIState.Content
        if (content != null) {
            _uiState.update {
                // Clearing both the URL and the loading flag lets a later Checkout action start a
                // fresh request.
                val newContent = content.copy(checkoutUrl = null, isLoadingCheckout = false)
                newContent
            }
        }
    }

    private fun finishCheckout() {
        val content = _uiState.value as? CartUIState.Content
        if (content != null) {
            taskManager.launch {
                _uiState.update {
                    // This marks the checkout complete but keeps the items. resetCheckoutStatus is
                    // what empties the cart afterwards.
                    val newContent = content.copy(isLoadingCheckout = false, isCheckoutCompleted = true)
                    newContent
                }
            }
        }
    }

    private fun resetCheckoutStatus() {
        taskManager.launch {
            // After a 350 ms wait, the cart is emptied and the completion flag is cleared, based
            // on the state at that later moment.
            delay(350)
            _uiState.update { current ->
                if (current is CartUIState.Content) {
                    // For an empty list, calculateTotalPrice returns BigDecimal.ZERO.
                    current.copy(cartItems = listOf(), checkoutPrice = calculateTotalPrice(listOf()), isCheckoutCompleted = false)
                } else {
                    current
                }
            }
        }
    }

    /**
     * The total sums each line's price amount times its quantity. For example, lines of 10.00 × 2
     * and 5.50 × 1 give 20.00 + 5.50 = 25.50, and BigDecimal keeps the two-decimal scale.
     */
    private fun calculateTotalPrice(items: List<CartProductData>): BigDecimal {
        var total = BigDecimal.ZERO

        items.forEach { item ->
            val quantityPrice = item.getPrice().amount.multiply(BigDecimal(item.product.quantity))
            total = total.add(quantityPrice)
        }

        return total
    }
}
