/*
 * Holds the state of one product list's detail screen, seeded from the navigation args and
 * refreshed from use cases run through taskManager. On creation it fetches all list names, then
 * the list's items, into uiState. Removing and moving items change uiState at once, before the
 * server call. A shared counter tracks those edits, and failures are recorded until the last
 * running edit ends, at which point the items are reloaded and the error is shown. Delete, rename
 * and clear go through handleMenuOperation, which reports progress, success or failure in
 * menuOpState.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.subscriptions.lists.GetProductListsOverviewUseCase
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination
import com.daldevio.subscriptions.lists.productlistdetail.renamelist.RenameProductListUseCase
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import unnamed.FailedEditOperation
import unnamed.ProductListDetailMenuOpState
import unnamed.ProductListDetailUiState

/**
 * Receives the list to show, and optionally an order, as injected navigation args; all use cases
 * are resolved lazily through Koin's inject().
 */
@KoinViewModel
class ProductListDetailViewModel(
    application: Application,
    @param:InjectedParam
    private val args: ProductListDetailDestination.ProductListDetailDestinationArgs
) : BaseViewModel(application) {

    override val domain: Domain = Domain.SUBSCRIPTIONS

    override val fileName: String = "ProductListDetailViewModel"

    private val getProductListsOverviewUseCase: GetProductListsOverviewUseCase by inject()
    private val getProductListByIdUseCase: GetProductListByIdUseCase by inject()
    private val renameProductListUseCase: RenameProductListUseCase by inject()

    private val deleteProductListUseCase: DeleteProductListUseCase by inject()
    private val clearProductListUseCase: ClearProductListUseCase by inject()
    internal val removeListItemUseCase: RemoveProductListItemUseCase by inject()
    private val repositionListItemUseCase: RepositionProductListItemUseCase by inject()

    /**
     * Gets one entry per failed edit and is emptied only when a failure brings the running edit
     * count to zero.
     */
    private val failedEditOperations = mutableListOf<FailedEditOperation>()
    /**
     * Goes up by one before each remove or reposition is launched, down on a reposition success or
     * in handleEditOperationFailure, and is reset to 0 in onCleared.
     */
    internal val _activeEditJobCount = AtomicInteger(0)

    /**
     * Seeded from the args so the screen has a header before any load finishes; hasItems is false
     * when itemsCount is 0 and true for any positive count.
     */
    internal val _uiState = MutableStateFlow(
        ProductListDetailUiState(
            listDetail = args.productListDetail,
            hasItems = args.productListDetail.itemsCount > 0
        )
    )
    val uiState = _uiState.asStateFlow()

    private val _menuOpState = MutableStateFlow(ProductListDetailMenuOpState())
    val menuOpState = _menuOpState.asStateFlow()
    val firstOrder: Order? = args.firstOrder

    init {
        // Runs at construction, so loading starts before the UI collects uiState.
        loadInitialData()
    }

    /**
     * Loads the product lists overview, then the items of the current list.
     */
    fun loadInitialData() {
        // Without a list id nothing is fetched and the state stays as seeded.
        if (args.productListDetail.listId == null) return

        taskManager.executeSafely("com.daldevio.android.call_type.get_product_lists") {
            val request = GetProductListsOverviewUseCase.ProductListsRequest()
            getProductListsOverviewUseCase
                .run(request)
                .collectLatest { event ->
                    event.onValue { response ->
                        _uiState.update { state -> state.copy(existingListNames = response.lists.values.flatten().map { it.displayName }.toSet()) }
                        // Called only from the value branch, so items load after the names arrive;
                        // a failed overview starts no item load. loadListItems only launches a
                        // task, so collectLatest never cancels an unfinished load here.
                        loadListItems(
                            showLoading = true, isAfterEdit = false
                        )
                    }
                }
        }
    }

    /**
     * Loads list items for the current product list
     * @param showLoading whether the loading state is shown
     * @param isAfterEdit whether the load follows an edit of the list
     * Uses getProductListById
     */
    fun loadListItems(showLoading: Boolean = true, isAfterEdit: Boolean = true) {

        // isAfterEdit defaults to true; loadInitialData passes false, and
        // handleEditOperationFailure uses the default.
        val listId = args.productListDetail.listId ?: return

        taskManager.executeSafely("com.daldevio.android.call_type.get_product_list_by_id") {
            getProductListByIdUseCase
                .run(GetProductListByIdUseCase.RequestValues(listId = listId))
                .collectLatest { event ->
                    event
                        .onProgress {
                            // isLoading is !isAfterEdit, so with showLoading true and isAfterEdit
                            // true the old error is cleared but no spinner is shown.
                            if (showLoading) {
                                _uiState.update { state ->
                                    state.copy(
                                        uiError = null,
                                        isLoading = !isAfterEdit
                                    )
                                }
                            }
                        }
                        .onValue { response ->
                            val detail = response.productListDetail
                            // The header count is rebuilt from products.size, so it follows the
                            // loaded items. listUpdatedAt gets the current time only after an edit
                            // and otherwise keeps its old value.
                            _uiState.update { state ->
                                state.copy(
                                    isLoading = false,
                                    uiError = null,
                                    listDetail = ProductListInfoDto(detail.listId, detail.displayName, detail.listType, detail.products.size),
                                    items = state.items.withProducts(detail.products),
                                    listUpdatedAt = if (isAfterEdit) System.currentTimeMillis() else state.listUpdatedAt
                                )
                            }
                        }
                        .onFail { throwable ->
                            _uiState.update { state ->
                                state.copy(
                                    isLoading = false,
                                    uiError = throwable
                                )
                            }
                        }
                }
        }
    }

    /**
     * Remove list item with optimistic updates
     */
    fun removeListItem(listId: String, index: Int, item: ProductDetailItem) {

        // Optimistic: the item leaves the state before the server is asked.
        _uiState.update { state ->
            state.copy(
                items = state.items.withItemRemoved(item, index),
            )
        }

        // Counted before the launch, so the count already includes this job when its failure is
        // handled.
        _activeEditJobCount.incrementAndGet()

        taskManager.launch {
            removeListItemFlow(listId, item, index)
        }
    }

    /**
     * Reposition list item with optimistic updates
     */
    fun repositionItem(listId: String, oldIndex: Int, newIndex: Int, item: ProductDetailItem) {
        // Optimistically update the UI
        _uiState.update { state ->

            val updatedItems = state.items.itemList.toMutableList()

            // The two bounds differ: with 3 items, oldIndex must be 0..2, but newIndex may be
            // 0..3. This guard only stops the local move; the counter and the request below still
            // run.
            if (oldIndex < 0 || oldIndex >= updatedItems.size || newIndex < 0 || newIndex > updatedItems.size) {
                return@update state
            }

            // An equal oldIndex and newIndex keeps the same state object, so the StateFlow emits
            // nothing.
            if (oldIndex != newIndex) {
                state.copy(items = state.items.withItemMoved(oldIndex, newIndex))
            } else {
                state
            }
        }

        // Track this operation
        _activeEditJobCount.incrementAndGet()

        // A success only lowers the counter. A failure passes oldIndex to the failure handler,
        // which does the decrement there.
        taskManager.launch {
            repositionListItemUseCase
                .run(
                    RepositionProductListItemUseCase.RepositionRequestValues(
                        listId = listId,
                        item = item,
                        oldPosition = oldIndex,
                        newPosition = newIndex
                    )
                )
                .collectLatest { event ->
                    event.onValue {
                        _activeEditJobCount.decrementAndGet()
                    }.onFail { throwable ->
                        handleEditOperationFailure(item, oldIndex, throwable)
                    }
                }
        }
    }

    /**
     * Delete product list
     */
    fun deleteList(listId: String) {
        // Progress, success and error are reported in menuOpState under DELETE_LIST; uiState is
        // left as it is.
        taskManager.executeSafely("com.daldevio.android.call_type.delete_product_list") {
            deleteProductListUseCase
                .run(DeleteProductListUseCase.DeleteProductListRequestValues(listId = listId))
                .handleMenuOperation(action = ProductListDetailMenuAction.DELETE_LIST)
        }
    }

    /**
     * Rename product list
     */
    fun renameList(listId: String, newName: String) {

        // On success, the header is replaced with the list returned by the server, so name and
        // count come from there and not from newName.
        taskManager.executeSafely("com.daldevio.android.call_type.update_product_list") {
            renameProductListUseCase
                .run(
                    RenameProductListUseCase.RenameRequest(
                        listId = listId, newName = newName
                    )
                )
                .handleMenuOperation(action = ProductListDetailMenuAction.RENAME, onSuccess = { response ->
                    // The list as the server holds it now: its new name and its current item count.
                    val list = response.updatedList
                    _uiState.update { it.copy(listDetail = ProductListInfoDto(list.listId, list.displayName, list.listType, list.products.size)) }
                })
        }
    }

    /**
     * Clear all items from product list
     */
    fun clearList(listId: String) {
        // Uses the same call-type label as renameList; the outcome appears in menuOpState under
        // CLEAR_ALL.
        taskManager.executeSafely("com.daldevio.android.call_type.update_product_list") {
            clearProductListUseCase
                .run(ClearProductListUseCase.RequestValues(listId = listId))
                .handleMenuOperation(action = ProductListDetailMenuAction.CLEAR_ALL)
        }
    }

    /**
     * Collects the latest event of a menu operation and reflects it in the menu state.
     */
    private suspend inline fun <reified T : UseCase.ResponseValues> Flow<UseCaseEvent<T>>.handleMenuOperation(
        action: ProductListDetailMenuAction,
        crossinline onSuccess: (T) -> Unit = {},
        crossinline onFailure: (Throwable) -> Unit = {}
    ) {
        // The lambdas run inside collectLatest's block, which is why they are crossinline.
        // Progress marks the menu busy and clears the old error. A value sets menuOpSuccess, which
        // stays true until resetMenuOpState.
        collectLatest { event ->
            event
                .onProgress {
                    _menuOpState.update { state ->
                        state.copy(
                            isMenuBusy = true, currentAction = action, menuError = null
                        )
                    }
                }
                .onValue { value ->
                    _menuOpState.update { state ->
                        state.copy(currentAction = action, menuOpSuccess = true, isMenuBusy = false)
                    }
                    // Runs after the menu state already shows success.
                    onSuccess(value)
                }
                .onFail { throwable ->
                    _menuOpState.update { state ->
                        state.copy(
                            currentAction = action, isMenuBusy = false, menuError = throwable
                        )
                    }
                    // Runs after menuError is stored, so the callback sees the menu already
                    // failed.
                    onFailure(throwable)
                }
        }
    }

    /**
     * Clears only the error and keeps the loaded items and loading flag.
     */
    fun resetUiStateError() {
        _uiState.update { it.copy(uiError = null) }
    }

    fun resetMenuOpState() {
        // currentAction is kept, so after a reset the state still names the last action.
        _menuOpState.update { it.copy(isMenuBusy = false, menuOpSuccess = false, menuError = null) }
    }

    override fun onCleared() {
        // Zeroes the counter before super.onCleared.
        _activeEditJobCount.set(0)
        super.onCleared()
    }

    /**
     * Records a failed edit; once no edit is running any more, reloads the items and shows the error.
     */
    internal fun handleEditOperationFailure(
        item: ProductDetailItem, index: Int, error: Throwable
    ) {
        // Add to failed operations queue
        failedEditOperations.add(FailedEditOperation(item, index))

        // Decrement active job count
        if (_activeEditJobCount.decrementAndGet() == 0) {
            // Reload the items from the backend
            loadListItems(
                showLoading = false
            )
            // The error is set right after the reload is started, not after it finishes. For
            // example, with two edits running that both fail, the first failure only lowers the
            // count from 2 to 1, and the second lowers it to 0, reloads, and shows the second
            // error.
            _uiState.update {
                it.copy(
                    uiError = error,
                )
            }

            // Emptied only on this zero-count path; a failure that leaves the count above zero
            // keeps its entry.
            failedEditOperations.clear()
        }
    }
}
