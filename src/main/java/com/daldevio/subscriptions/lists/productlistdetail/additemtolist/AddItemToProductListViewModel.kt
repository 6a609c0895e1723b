/*
 * Backs a screen for adding shop products to one product list, hiding products whose variant id is
 * already in that list. Call initialize first: before it, addItem and markProductAsAdded do
 * nothing and no filtering happens. After that, products from the base class pass through
 * onNewProducts and are filtered against existingListProductIds, except for QUEUE lists. addItem
 * runs the use case and reflects its progress, value or failure in the per-item flags and in
 * uiState.
 */
package com.daldevio.subscriptions.lists.productlistdetail.additemtolist

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.subscriptions.lists.productlistdetail.AddItemToProductListUseCase
import com.daldevio.subscriptions.shoplist.ShopListViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import unnamed.AddItemUiState
import unnamed.ProductFilter
import unnamed.ShopProductItem

@KoinViewModel
class AddItemToProductListViewModel(application: Application) :
    ShopListViewModel(application) {

    override val domain = Domain.SUBSCRIPTIONS
    override val fileName = "AddItemToProductListViewModel"

    private val addItemToProductListUseCase: AddItemToProductListUseCase by inject()

    /**
     * Only the Initialized state carries list details, so it alone enables adding, marking and
     * filtering.
     */
    private var internalState: AddItemToProductListViewModelState =
        AddItemToProductListViewModelState.SessionStarted

    /**
     * Holds variant ids, not product ids. The filter predicate reads this set, addItem and
     * markProductAsAdded add to it, and initialize replaces its contents.
     */
    private val existingListProductIds = mutableSetOf<String>()

    private val _uiState = MutableStateFlow(AddItemUiState())
    val uiState: StateFlow<AddItemUiState> = _uiState.asStateFlow()

    /** Predicate that excludes products already in the list */
    private val filterPredicate = ProductFilter { product ->
        !existingListProductIds.contains(product.data.variantId)
    }

    /**
     * Hook from the base class for incoming products. The result is what gets displayed, so
     * filtering here keeps existing items out of every new batch.
     */
    override fun onNewProducts(products: List<ShopProductItem>): List<ShopProductItem> {
        return filterExistingProducts(products)
    }

    private fun filterExistingProducts(shopProducts: List<ShopProductItem>): List<ShopProductItem> {
        if (!isFilterEnabled()) return shopProducts
        return shopProducts.filter { filterPredicate.test(it) }
    }

    /**
     * For QUEUE lists this returns false, so products already in the list stay visible and can be
     * added again.
     */
    private fun isFilterEnabled(): Boolean {
        val state = internalState
        return state is AddItemToProductListViewModelState.Initialized &&
                state.listType != ProductListType.QUEUE
    }

    fun addItem(product: ShopifyProductData) {
        // Copying to a local allows the smart cast, and the coroutine keeps this snapshot even if
        // initialize runs again before it ends.
        val currentInternalState = internalState
        if (currentInternalState !is AddItemToProductListViewModelState.Initialized) return

        taskManager.launch {
            val requestValues = AddItemToProductListUseCase.RequestValues(
                listId = currentInternalState.listId,
                listName = currentInternalState.listName,
                listType = currentInternalState.listType,
                productIdentifiers = ProductIdentifiers(
                    product.productId,
                    product.variantId
                )
            )

            addItemToProductListUseCase.run(requestValues).collectLatest { updateState ->
                updateState
                    .onProgress {
                        // Shows a spinner only on the tapped item while the use case is working.
                        updateItemLoadingState(product.variantId, true)
                    }
                    .onValue {
                        // Add to existing list products so filter excludes it
                        existingListProductIds.add(product.variantId)

                        // The variant id was just added to the set, so the predicate drops the
                        // added product from the displayed products; the others keep their loading
                        // flag and can be added again.
                        if (isFilterEnabled()) {
                            updateProducts { products ->
                                products
                                    .filter { filterPredicate.test(it) }
                                    .map {
                                        if (it.data.variantId != product.variantId) it.copy(isEnabled = true)
                                        else it.copy(
                                            isLoading = false,
                                            isEnabled = true,
                                            isAdded = true
                                        )
                                    }
                            }
                        } else {
                            // For QUEUE lists the product stays visible. Only its spinner is
                            // cleared, even though its id was recorded in the set.
                            updateItemLoadingState(
                                product.variantId,
                                false
                            )
                        }
                        // A fresh timestamp on each success changes the state even when the same
                        // product is added twice, so collectors can react to every addition.
                        _uiState.update {
                            it.copy(addedAtMillis = System.currentTimeMillis())
                        }
                    }
                    .onFail { error ->
                        updateItemLoadingState(product.variantId, false)
                        // Builds a new AddItemUiState rather than copying, so any earlier
                        // addedAtMillis falls back to its default.
                        _uiState.update { AddItemUiState(error = error) }
                    }
            }
        }
    }

    fun initialize(
        listId: String?,
        listName: String,
        listType: ProductListType,
        listProducts: List<String>
    ) {
        // listId may be null. It is passed to the use case unchanged.
        internalState = AddItemToProductListViewModelState.Initialized(
            listId = listId,
            listName = listName,
            listType = listType
        )
        // Clearing first makes a repeat call replace the list contents instead of merging them.
        // Duplicate ids collapse in the set.
        existingListProductIds.clear()
        existingListProductIds.addAll(listProducts)
        // Re-filter current products now that we know what's in the list
        updateProducts { products ->
            filterExistingProducts(products)
        }
    }

    fun markProductAsAdded(productVariantId: String, searchSessionId: Long) {
        val currentInternalState = internalState
        if (currentInternalState is AddItemToProductListViewModelState.Initialized) {
            // lastSessionId comes from the base class. A mark from an older search session is
            // ignored, so a stale result cannot hide products from the current search.
            if (lastSessionId != searchSessionId) {
                return
            }
            // For QUEUE lists nothing is recorded, so the product stays listed.
            if (isFilterEnabled()) {
                existingListProductIds.add(productVariantId)
                // Re-filter current products with updated exclusion list
                updateProducts { products ->
                    filterExistingProducts(products)
                }
            }
        }
    }

    fun resetUiState() {
        // Clears only the error and keeps addedAtMillis, so the last addition time survives
        // dismissing an error.
        _uiState.update { it.copy(error = null) }
    }
}
