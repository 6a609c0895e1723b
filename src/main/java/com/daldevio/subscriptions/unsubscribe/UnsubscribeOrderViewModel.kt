/*
 * Drives cancellation of an order or of some of its subscriptions, keeping one
 * UnsubscribeOrderState in a MutableStateFlow that the UI reads through a read-only view.
 * initialize must run first: it checks the IDs and builds a selection map, keyed by purchase ID,
 * from the action it is given. The selection methods then edit that map, and unsubscribe routes on
 * the stored action to a subscription cancellation, a whole-order cancellation, or a DiveAndSave
 * operation state. Both cancellation paths run a use case inside taskManager.executeSafely and
 * collect its events, turning progress, value and failure into IdleState, Completed and
 * OperationFailedState, and logging an analytics event on success. resetOperationState puts the
 * operation back to NotStarted.
 */
package com.daldevio.subscriptions.unsubscribe

import android.app.Application
import com.daldevio.base.analytics.AppEvents.UnsubscribeAppEvent
import com.daldevio.base.analytics.AppEvents.UnsubscribeModalScreen
import com.daldevio.base.analytics.AppEvents.UnsubscribeOutcome
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import timber.log.Timber
import unnamed.SubscriptionSelection

import java.time.LocalDateTime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

@KoinViewModel
class UnsubscribeOrderViewModel(
    application: Application
) : BaseViewModel(
    application
) {
    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName: String = "UnsubscribeOrderViewModel"

    // UseCases
    private val cancelOrderUseCase by inject<CancelOrderUseCase>()
    /**
     * Both use cases come through Koin's inject delegate, which is lazy, so each is resolved only
     * on first use inside a cancellation task.
     */
    private val cancelSubscriptionUseCase by inject<CancelSubscriptionsUseCase>()

    // State
    private val _viewModelState = MutableStateFlow(UnsubscribeOrderState())
    /**
     * All writes go through _viewModelState.update, which retries its lambda until the swap
     * succeeds. This keeps UI-thread calls and coroutine callbacks from overwriting each other's
     * changes.
     */
    internal val viewModelState = _viewModelState.asStateFlow()

    /**
     * Initializing the view model by assigning fields
     *
     */
    fun initialize(
        orderId: String,
        addressId: String,
        currentShippingDate: LocalDateTime,
        frequency: WeeklyOrderFrequency?,
        unsubscribeAction: UnsubscribeOrderAction
    ) {
        // Both IDs are checked before the state update below is reached.
        requireNotBlank(orderId) { "Order ID cannot be blank" }
        requireNotBlank(addressId) { "Address ID cannot be blank" }
        _viewModelState.update {
            // The map is built inside the update lambda, so it is rebuilt if update retries. That
            // is harmless because it depends only on the action.
            val subscriptions = createInitialSubscriptionState(unsubscribeAction)
            // The action stored here is what unsubscribe and logUnsubscribeEvent later branch on,
            // so this call must come before either.
            it.reset(
                orderId = orderId,
                addressId = addressId,
                currentShippingDate = currentShippingDate,
                frequency = frequency,
                action = unsubscribeAction,
                initialStates = subscriptions
            )
        }
    }

    /**
     * Toggles the selection state of a subscription.
     *
     * @param subscriptionId The ID of the subscription to toggle.
     */
    fun toggleSubscriptionSelection(subscriptionId: String) {
        // This goes through update like every other write, so a toggle racing with a completion
        // update is not lost.
        _viewModelState.update { it.toggleSubscription(subscriptionId) }
    }

    /**
     * Selects all subscriptions
     */
    fun selectAllSubscriptions() {
        // unsubscribe reads isAllSelected, so selecting everything turns a selected-subscriptions
        // action into a whole-order cancellation.
        _viewModelState.update { it.setAllSelected(true) }
    }

    /**
     * Clears the selection
     */
    fun clearSelection() {
        _viewModelState.update { it.setAllSelected(false) }
    }

    /**
     * Unsubscribes according to the action the view model was initialized with
     */
    fun unsubscribe(
        tryDiveAndSave: Boolean,
        modalScreen: UnsubscribeModalScreen,
        flow: AnalyticsAppFlow,
        primaryReason: String? = null,
        secondaryReason: String? = null
    ) {
        // The snapshot is read once, and every branch decision below uses it even if the state
        // changes while a task runs.
        val currentState = _viewModelState.value
        // An uninitialized view model reports failure through the operation state instead of
        // throwing, so the UI observes it like any other error.
        if (!currentState.isInitialized) {
            handleNotInitializedError("Error unsubscribing", "unsubscribe")
            return
        }

        // The action is nullable, so the when covers each action type plus null.
        when (val action = currentState.action) {
            is UnsubscribeOrderAction.Unsubscribe -> {
                // For Unsubscribe the map has a single preselected entry built by
                // createInitialSubscriptionState, so the whole map is sent without filtering.
                val subsToUnsubscribe = currentState.subscriptionStates
                cancelSubscriptions(subsToUnsubscribe, modalScreen, flow)
            }

            is UnsubscribeOrderAction.CancelOrder -> {
                // DiveAndSave is only a state change and starts no network call. A later call with
                // tryDiveAndSave false reaches cancelWholeOrder.
                if (tryDiveAndSave && action.isDiveAndSaveEnabled) {
                    _viewModelState.update {
                        it.withOperationState(OperationState.DiveAndSave)
                    }
                } else {
                    cancelWholeOrder(primaryReason, secondaryReason, modalScreen, flow)
                }
                return
            }

            is UnsubscribeOrderAction.UnsubscribeFromSelected -> {
                // For example, with three subscriptions all selected, the order is cancelled once
                // with the reasons. With two of three selected, cancelSubscriptions gets a
                // two-entry map and the reasons are not used.
                if (currentState.isAllSelected) {
                    // Whole Order Cancellation
                    if (tryDiveAndSave && action.isDiveAndSaveEnabled) {
                        _viewModelState.update {
                            it.withOperationState(OperationState.DiveAndSave)
                        }
                    } else {
                        cancelWholeOrder(primaryReason, secondaryReason, modalScreen, flow)
                    }
                    return
                }

                // Partial / Selected Cancellation
                val selectedSubs = currentState.subscriptionStates
                    .filterValues { it.selected }

                cancelSubscriptions(selectedSubs, modalScreen, flow)
            }

            // This is reached when the state reports it is initialized but holds no action. It is
            // surfaced the same way as the uninitialized case.
            null -> {
                val error = IllegalStateException("Action type not set")
                Timber.e(
                    this,
                    "Error unsubscribing",
                    error,
                    "unsubscribe"
                )

                _viewModelState.update {
                    it.withOperationState(OperationState.OperationFailedState(error))
                }
                return
            }
        }
    }

    /**
     * Resets the state of the operation back to not started
     */
    fun resetOperationState() {
        _viewModelState.update {
            it.withOperationState(OperationState.NotStarted)
        }
    }

    // ---- ViewModel Logic ----
    private fun createInitialSubscriptionState(action: UnsubscribeOrderAction): Map<String, SubscriptionSelection> {
        // Unsubscribe and CancelOrder each yield one entry keyed by purchase ID and marked
        // selected. UnsubscribeFromSelected keys every subscription by purchase ID with none
        // selected, so subscriptions a and b give {a: unselected, b: unselected}. associateBy
        // keeps the last of any duplicate IDs.
        return when (action) {
            is UnsubscribeOrderAction.Unsubscribe -> mapOf(
                action.subscription.purchase.id to SubscriptionSelection(
                    subscription = action.subscription,
                    selected = true
                )
            )

            is UnsubscribeOrderAction.CancelOrder -> mapOf(
                action.subscription.purchase.id to SubscriptionSelection(
                    subscription = action.subscription,
                    selected = true
                )
            )

            is UnsubscribeOrderAction.UnsubscribeFromSelected ->
                action.subscriptions.associateBy { it.purchase.id }.mapValues { (_, sub) ->
                    SubscriptionSelection(subscription = sub, selected = false)
                }
        }
    }

    /**
     * This is shared by the three guarded methods. It logs with the caller's function name and
     * then moves the state to OperationFailedState carrying the same exception.
     */
    private fun handleNotInitializedError(errorMessage: String, functionName: String) {
        val ex = IllegalStateException("ViewModel not initialized")
        Timber.e(
            this,
            errorMessage,
            ex,
            functionName
        )
        _viewModelState.update { it.withOperationState(OperationState.OperationFailedState(ex)) }
    }

    // ---- Tasks & UseCases ----

    /**
     * Cancels subscriptions given a map of subscription IDs and their selected state
     */
    private fun cancelSubscriptions(
        subscriptions: Map<String, SubscriptionSelection>,
        modalScreen: UnsubscribeModalScreen,
        flow: AnalyticsAppFlow
    ) {
        // Validate the view model has been initialized
        val currentState = _viewModelState.value
        // This repeats the check from unsubscribe so the method keeps its precondition on its own.
        if (!currentState.isInitialized) {
            handleNotInitializedError("Error cancelling subscriptions", "cancelSubscriptions")
            return
        }

        // Execute cancellation operation
        taskManager.executeSafely(
            "com.daldevio.android.call_type.cancel_subscription"
        ) {
            // Only the map keys, which are purchase IDs, go into the request. Any filtering by
            // selection must already have happened in the caller.
            val request = CancelSubscriptionsUseCase.CancelRequest(subscriptionIds = subscriptions.keys)
            val events = cancelSubscriptionUseCase.run(request)
            // collectLatest cancels the handler for an earlier event when a newer one arrives. The
            // handlers below are short state updates.
            events.collectLatest { eventResult ->
                eventResult
                    .onProgress {
                        // Cancellation in progress, idle operation state until complete
                        _viewModelState.update {
                            it.withOperationState(OperationState.IdleState)
                        }
                    }
                    .onValue { cancelResponse ->
                        // Cancellation complete, show success to UI layer
                        logUnsubscribeEvent(
                            modalScreen = modalScreen,
                            outcome = UnsubscribeOutcome.CANCELED,
                            flow = flow
                        )
                        // The analytics call above reads the state before this update removes
                        // failed IDs, so its subscription IDs still include the failed ones. For
                        // example, if a, b and c are requested and only b fails, b is removed from
                        // the state, the result is Completed(isPartialError = true), and the log
                        // carries "b" with b's exception.
                        _viewModelState.update {
                            val failedIds = cancelResponse.failures.keys
                            var isPartialError = false
                            if (failedIds.isNotEmpty()) {
                                val params = buildMap {
                                    // The order ID comes from the snapshot taken when
                                    // cancelSubscriptions was called, not from the state at
                                    // completion time.
                                    put("order_id", currentState.basicOrderInfo.orderId)
                                    put(
                                        "failed_subscription_ids",
                                        failedIds.joinToString(",")
                                    )
                                }
                                // Only the first failure's exception is passed to the logger,
                                // while the parameters list every failed ID.
                                Timber.e(
                                    this@UnsubscribeOrderViewModel,
                                    "Partial error when unsubscribing from fragrances",
                                    cancelResponse.failures.values.first(),
                                    "cancelSubscriptions",
                                    params
                                )
                                isPartialError = true
                            }
                            // Clear all failed subscriptions
                            it.withoutFailedIds(failedIds).withOperationState(
                                operationState = OperationState.Completed(
                                    isPartialError = isPartialError,
                                )
                            )
                        }
                    }.onFail { error ->
                        // Show error to UI layer
                        val params = buildMap {
                            // When the whole call fails, every requested ID is reported as failed
                            // and no subscription is removed from the state.
                            put("order_id", currentState.basicOrderInfo.orderId)
                            put(
                                "failed_subscription_ids",
                                subscriptions.keys.joinToString(",")
                            )
                        }
                        Timber.e(
                            this@UnsubscribeOrderViewModel,
                            "Error when unsubscribing from fragrances",
                            error,
                            "cancelSubscriptions",
                            params
                        )
                        _viewModelState.update {
                            it.withOperationState(
                                operationState = OperationState.OperationFailedState(
                                    error = error
                                )
                            )
                        }
                    }
            }
        }
    }

    /**
     * Cancels the whole order
     */
    private fun cancelWholeOrder(
        primaryReason: String?,
        secondaryReason: String?,
        modalScreen: UnsubscribeModalScreen,
        flow: AnalyticsAppFlow
    ) {
        // Validate the view model has been initialized
        val currentState = _viewModelState.value
        if (!currentState.isInitialized) {
            handleNotInitializedError("Error cancelling the whole order", "cancelWholeOrder")
            return
        }

        // Execute cancellation operation
        taskManager.executeSafely(
            "com.daldevio.android.call_type.cancel_order"
        ) {
            // The primary reason goes in as cancelReason and the secondary as cancellationReason.
            // Either may be null and is passed through unchanged.
            val request = CancelOrderUseCase.CancelOrderRequest(
                orderId = currentState.basicOrderInfo.orderId,
                cancelReason = primaryReason,
                cancellationReason = secondaryReason
            )
            val events = cancelOrderUseCase.run(request)
            events.collectLatest { eventResult ->
                eventResult
                    .onProgress {
                        // Cancellation in progress, idle operation state until complete
                        _viewModelState.update {
                            it.withOperationState(OperationState.IdleState)
                        }
                    }
                    .onValue {
                        // Cancellation complete, show success to UI layer
                        logUnsubscribeEvent(
                            modalScreen = modalScreen,
                            outcome = UnsubscribeOutcome.CANCELED,
                            flow = flow,
                            primaryCancellationReason = primaryReason,
                            secondaryCancellationReason = secondaryReason
                        )
                        _viewModelState.update {
                            it.withOperationState(
                                operationState = OperationState.Completed()
                            )
                        }
                    }.onFail { error ->
                        // Show error to UI layer
                        val params = buildMap {
                            // Only the order ID is attached, since a whole-order cancellation has
                            // no per-subscription list.
                            put("order_id", currentState.basicOrderInfo.orderId)
                        }
                        Timber.e(
                            this@UnsubscribeOrderViewModel,
                            "Error when cancelling order",
                            error,
                            "cancelWholeOrder",
                            params
                        )
                        _viewModelState.update {
                            it.withOperationState(
                                operationState = OperationState.OperationFailedState(
                                    error = error
                                )
                            )
                        }
                    }
            }
        }
    }

    // ---:: Analytics Logging ::---

    /**
     * Logs an unsubscribe analytics event
     *
     * @param modalScreen [UnsubscribeModalScreen] Identifies the current modal screen being viewed, if any
     * @param outcome [UnsubscribeOutcome] The outcome of the unsubscribe operation
     * @param flow [AnalyticsAppFlow] The flow in the app that the user is currently in
     * @param primaryCancellationReason [String] The primary cancellation reason selected
     * @param secondaryCancellationReason [String] The secondary cancellation reason entered
     * @param offer [EligibleOffer] The offer that was presented to the user, if applicable
     */
    fun logUnsubscribeEvent(
        modalScreen: UnsubscribeModalScreen,
        outcome: UnsubscribeOutcome,
        flow: AnalyticsAppFlow,
        primaryCancellationReason: String? = null,
        secondaryCancellationReason: String? = null,
        offer: EligibleOffer? = null
    ) {
        // This method is public, so callers can log other outcomes and offers too. It always
        // describes the state as it is at the moment of the call.
        val currentState = _viewModelState.value

        // When the view model is not initialized, the charge and subscription IDs are logged as
        // null and wholeCharge is false.
        val orderId: String? = if (!currentState.isInitialized) {
            null
        } else {
            currentState.basicOrderInfo.orderId
        }
        val subscriptionIds: List<String>? = if (!currentState.isInitialized) {
            null
        } else {
            currentState.selectedSubscriptions.map { it.subscription.purchase.id }
        }
        // This mirrors unsubscribe's routing. CancelOrder gives true, UnsubscribeFromSelected
        // gives true only when everything is selected, and Unsubscribe or a missing action gives
        // false.
        val wholeOrder = currentState.isInitialized && when (currentState.action) {
            is UnsubscribeOrderAction.CancelOrder -> true
            is UnsubscribeOrderAction.UnsubscribeFromSelected ->
                currentState.isAllSelected

            is UnsubscribeOrderAction.Unsubscribe, null -> false
        }
        // The offer is built into a JSON object shaped like {"key", "offerText", "type",
        // "properties": {...}}. The properties hold url only when it is non-null, plus
        // discount_code for a Discount or weeks for a Pause, and stay empty for any other offer
        // type.
        val offerProperties = offer?.let {
            buildJsonObject {
                put("key", offer.id)
                put("offerText", offer.text)
                put("type", offer.saveType)
                putJsonObject("properties") {
                    if (offer.url != null) put("url", offer.url)
                    when (offer) {
                        is EligibleOffer.Discount -> put("discount_code", offer.discountCode)
                        is EligibleOffer.Pause -> put("weeks", offer.weeks)
                        else -> {}
                    }
                }
            }
        }

        // The offer travels as a JSON string made by toString. saveType is sent both on its own
        // and inside that string.
        val event = UnsubscribeAppEvent(
            outcome = outcome,
            modalScreen = modalScreen,
            chargeId = orderId,
            subscriptionIds = subscriptionIds,
            primaryCancellationReason = primaryCancellationReason,
            secondaryCancellationReason = secondaryCancellationReason,
            saveType = offer?.saveType,
            offer = offerProperties?.toString(),
            wholeCharge = wholeOrder,
            flow = flow
        )
        logEvent(event)
    }
}
