/*
 * Backs a screen for managing one order item. It holds the item as Loading or Content, turns
 * quantity edits into debounced subscription updates, removes one-time purchases, and switches a
 * subscription's queue on or off. Every screen action enters through dispatcherViewAction, and
 * LoadInitialData has to arrive first, because the other actions read the purchase from Content
 * and do nothing useful while the state is Loading. Successful updates and removals are patched
 * into Content and then announced on onUpdateEvent. Queue state lives apart in
 * queueSectionUiState: a toggle marks it busy, calls the server, patches Content, then reloads the
 * queue list before clearing the busy flag.
 */
package com.daldevio.subscriptions.orderitem

import com.daldevio.subscriptions.lists.ProductListInfoDto
import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.productlists.QueueListPreviewItem
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.usecase.RemoveOneTimePurchaseUseCase
import com.daldevio.datasources.usecase.UpdateSubscriptionUseCase
import com.daldevio.subscriptions.lists.GetProductListsOverviewUseCase
import com.daldevio.subscriptions.order.PurchaseWithProduct

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import unnamed.QueueSectionUiState
import unnamed.QueueSettingsUiState

@KoinViewModel
class ManageOrderItemViewModel(
    application: Application
) : BaseViewModel(application) {
    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName = "ManageOrderItemViewModel"

    /**
     * Each use case is resolved from Koin lazily, on its first access.
     */
    private val removeOneTimePurchase: RemoveOneTimePurchaseUseCase by inject()
    private val updateSubscription: UpdateSubscriptionUseCase by inject()
    private val getProductListsOverviewUseCase: GetProductListsOverviewUseCase by inject()
    private val updateSubscriptionQueueStatusUseCase: UpdateSubscriptionQueueStatusUseCase by inject()

    /**
     * Stays Loading until loadInitialData runs; updateContentState ignores every patch while the
     * state is Loading.
     */
    private val _uiState = MutableStateFlow<ManageOrderItemUiState>(ManageOrderItemUiState.Loading)
    val uiState: StateFlow<ManageOrderItemUiState> = _uiState.asStateFlow()

    /**
     * Holds two parts: queueSettings (enabled flag, busy flag, error text) and queueToggleStatus
     * (loading flag, banner, list info). loadInitialData rebuilds it whole for subscriptions.
     */
    internal val _queueSectionUiState = MutableStateFlow(QueueSectionUiState())
    val queueSectionUiState: StateFlow<QueueSectionUiState> = _queueSectionUiState.asStateFlow()

    /**
     * Null means no pending quantity; the observer filters nulls out, so resetting to null never
     * triggers an update.
     */
    private val quantityUpdates = MutableStateFlow<Int?>(null)
    private var updateSubscriptionJob: Job? = null
    private var quantityUpdatesJob: Job? = null

    /**
     * Created with no replay, so an event emitted while nobody collects is dropped, and emit
     * suspends until current collectors take it.
     */
    internal val _onUpdateEvent = MutableSharedFlow<ManageOrderItemEvent>()
    val onUpdateEvent: SharedFlow<ManageOrderItemEvent> = _onUpdateEvent.asSharedFlow()

    fun dispatcherViewAction(viewAction: ViewAction) = when (viewAction) {
        is ViewAction.LoadInitialData -> loadInitialData(
            viewAction.purchaseData,
            viewAction.purchaseOption,
            viewAction.orderId
        )

        // Clears isPurchaseRemoved so the screen can react to a later removal again.
        ViewAction.ResetPurchaseRemoved -> resetPurchaseRemovedState()
        is ViewAction.RemoveOneTimePurchaseAction -> removeOneTimePurchase()
        is ViewAction.QuantityChanged -> {
            // Sending a new quantity cancels any update still in flight, so an older quantity cannot
            // finish after a newer one has been sent.
            quantityUpdates.value = viewAction.quantity
        }

        is ViewAction.QueueStatusChanged -> changeQueueStatus(viewAction.subscriptionId, viewAction.isQueueEnabled)
        is ViewAction.ResetQueueToggleError -> resetQueueToggleError()
    }

    /**
     * Only the error text is cleared; the enabled and busy flags keep their values.
     */
    private fun resetQueueToggleError() {
        _queueSectionUiState.update { current ->
            current.copy(queueSettings = current.queueSettings.copy(errorMessage = null))
        }
    }

    private fun changeQueueStatus(subscriptionId: String, isQueueEnabled: Boolean) {
        // isBeingUpdated is set before the server call, so the UI can show the toggle as busy for
        // the whole round trip.
        taskManager.executeSafely("com.daldevio.android.call_type.update_subscription_queue_status") {
            _queueSectionUiState.update { current ->
                current.copy(queueSettings = current.queueSettings.copy(isBeingUpdated = true))
            }
            // last() waits for the result that follows the progress event.
            updateSubscriptionQueueStatusUseCase.run(
                UpdateSubscriptionQueueStatusUseCase.QueueStatusRequest(subscriptionId, isQueueEnabled)
            ).last()
                .onValue {
                    // Copies the new flag into the purchase's autoSwapEnabled so Content agrees
                    // with the server; a null purchaseData stays null.
                    updateContentState { content ->
                        content.copy(
                            purchaseData = content.purchaseData?.let { data ->
                                data.copy(
                                    purchase = data.purchase.copy(
                                        autoSwapEnabled = isQueueEnabled
                                    )
                                )
                            }
                        )
                    }
                    _queueSectionUiState.update { current ->
                        current.copy(queueSettings = current.queueSettings.copy(isQueueEnabled = isQueueEnabled))
                    }
                    // The busy flag is cleared only in this callback, which runs after the queue
                    // list load reports success or failure, so the toggle stays busy until the
                    // banner is recomputed.
                    loadQueueData(subscriptionId, isQueueEnabled, onComplete = {
                        _queueSectionUiState.update { current ->
                            current.copy(queueSettings = current.queueSettings.copy(isBeingUpdated = false))
                        }
                    })
                }
                .onFail { error ->
                    _queueSectionUiState.update { current ->
                        current.copy(
                            queueSettings = current.queueSettings.copy(
                                isBeingUpdated = false,
                                errorMessage = error.message
                            )
                        )
                    }
                }
        }
    }

    /**
     * Fetches the QUEUE product lists, derives the banner and list info for this subscription, and
     * writes both into queueToggleStatus. onComplete gets true after a successful result and false
     * after a failed one, once for each result the use case emits.
     */
    private fun loadQueueData(
        subscriptionId: String,
        isQueueEnabled: Boolean,
        forceReload: Boolean = false,
        onComplete: (suspend (Boolean) -> Unit)? = null
    ) {
        taskManager.executeSafely("com.daldevio.android.call_type.get_product_lists") {
            getProductListsOverviewUseCase.run(GetProductListsOverviewUseCase.ProductListsRequest(ProductListType.QUEUE))
                .collectLatest { result ->
                    result
                        .onValue { response ->
                            val queueList = response.lists[ProductListType.QUEUE]?.firstOrNull()
                            val bannerState = calculateQueueBannerState(
                                subscriptionId,
                                queueList,
                                isQueueEnabled
                            )
                            _queueSectionUiState.update { current ->
                                current.copy(
                                    queueToggleStatus = current.queueToggleStatus.copy(
                                        isLoading = false,
                                        bannerState = bannerState,
                                        productListInfo = queueList?.let { ProductListInfoDto(it.listId, it.displayName, it.listType, it.itemCount) }
                                    )
                                )
                            }
                            onComplete?.invoke(true)
                        }
                        .onFail {
                            _queueSectionUiState.update { current ->
                                current.copy(queueToggleStatus = current.queueToggleStatus.copy(isLoading = false))
                            }
                            onComplete?.invoke(false)
                        }
                }
        }
    }

    // Picks the banner for the queue: the title of the queued item that will replace this subscription, if any.
    private fun calculateQueueBannerState(
        subscriptionId: String,
        queueList: ProductListOverview?,
        isQueueEnabled: Boolean
    ): QueueBannerState {
        if (!isQueueEnabled) {
            return QueueBannerState.Disabled
        }
        if (queueList == null || queueList.items.isEmpty()) {
            return QueueBannerState.EmptyQueue
        }
        // Example: a queue holds items A (projected next-up id "s1") and B. For subscription "s1"
        // this returns NextUp("A"); for "s2" it returns NotNextUp. Items that are not
        // QueueListPreviewItem never match, because the cast yields null.
        val nextUpTitle = queueList.items.firstOrNull { item ->
            subscriptionId == (item as? QueueListPreviewItem)?.projectedNextUpSubscriptionId
        }?.title
        return if (nextUpTitle != null) {
            QueueBannerState.NextUp(nextUpTitle)
        } else {
            QueueBannerState.NotNextUp
        }
    }

    private fun loadInitialData(
        purchaseData: PurchaseWithProduct,
        purchaseOption: ProductPurchaseOption,
        orderId: String
    ) {
        // The new collector receives the StateFlow's current value. If a quantity from an earlier
        // item were left here, it would be sent for the new item after the debounce.
        quantityUpdates.value = null
        startQuantityUpdatesObservation()

        // Only subscriptions get a queue section; for any other option the queue state is left as
        // it was.
        if (purchaseOption == ProductPurchaseOption.SUBSCRIPTION) {
            val isEnabled = purchaseData.purchase.autoSwapEnabled
            _queueSectionUiState.update {
                QueueSectionUiState(
                    queueSettings = QueueSettingsUiState(isQueueEnabled = isEnabled),
                    queueToggleStatus = QueueToggleStatus(isLoading = true)
                )
            }
            loadQueueData(purchaseData.purchase.id, isEnabled)
        }

        // Content is replaced whole, so any patches made to an earlier Content are discarded.
        _uiState.update { ManageOrderItemUiState.Content(
            purchaseData = purchaseData,
            purchaseOption = purchaseOption,
            orderId = orderId
        )
        }
    }

    /**
     * Cancels any earlier observer first so two collectors never send updates. Example: quantities
     * 2, 3, 4 sent less than 500 ms apart give one update with 4, made 500 ms after the last edit.
     * Sending 4 again afterwards sends nothing, because of distinctUntilChanged.
     * updateSubscription only launches a job and returns, so cancelling an update that is in
     * flight is done through updateSubscriptionJob.
     */
    private fun startQuantityUpdatesObservation() {
        quantityUpdatesJob?.cancel()
        quantityUpdatesJob = taskManager.launch {
            quantityUpdates
                .filterNotNull()
                .debounce(500)
                .distinctUntilChanged()
                .collectLatest { qty ->
                    updateSubscription(qty)
                }
        }
    }

    private fun removeOneTimePurchase() {
        taskManager.launch {
            // The id is read from Content once, when the removal starts.
            val purchaseId = (_uiState.value as? ManageOrderItemUiState.Content)?.purchaseData?.purchase?.id ?: ""
            removeOneTimePurchase.run(RemoveOneTimePurchaseUseCase.Request(purchaseId))
                .collectLatest { result ->
                    result.onValue {
                        // Only a successful result marks the purchase removed and emits
                        // OrderUpdated; failed results change nothing.
                        updateContentState { it.copy(isPurchaseRemoved = true) }
                        _onUpdateEvent.emit(ManageOrderItemEvent.OrderUpdated(purchaseId))
                    }
                }
        }
    }

    private fun updateSubscription(quantity: Int) {
        // The job is kept so that the next quantity sent can cancel it.
        updateSubscriptionJob?.cancel()
        updateSubscriptionJob = taskManager.launch {
            // The purchase is captured when the job starts; without Content the job ends before
            // any request is made.
            val purchase = (_uiState.value as? ManageOrderItemUiState.Content)?.purchaseData?.purchase ?: return@launch
            updateSubscription.run(UpdateSubscriptionUseCase.UpdateSubscriptionRequest(purchase, quantity))
                .collectLatest { result ->
                    result.onValue {
                        // The quantity is written into Content only after the server accepts it,
                        // so a failed update leaves the old quantity on screen.
                        updateContentState { content ->
                            content.copy(
                                purchaseData = content.purchaseData?.copy(
                                    purchase = purchase.copy(quantity = quantity)
                                )
                            )
                        }
                        _onUpdateEvent.emit(ManageOrderItemEvent.OrderUpdated(purchase.id))
                    }
                }
        }
    }

    private fun resetPurchaseRemovedState() {
        updateContentState { it.copy(isPurchaseRemoved = false) }
    }

    /**
     * Patches Content in place; while the state is Loading the patch is skipped and the state is
     * kept unchanged.
     */
    private fun updateContentState(update: (ManageOrderItemUiState.Content) -> ManageOrderItemUiState.Content) {
        _uiState.update { current ->
            if (current is ManageOrderItemUiState.Content) update(current) else current
        }
    }
}
