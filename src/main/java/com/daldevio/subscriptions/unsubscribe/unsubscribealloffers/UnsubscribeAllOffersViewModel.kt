/*
 * Turns an offer picked on the unsubscribe-all-offers screen into a UI state that the screen
 * observes through uiState. Pause and Skip offers push the order's current shipping date forward
 * by a number of weeks. They do this through rescheduleOrder, which runs UpdateShippingDateUseCase
 * under taskManager and maps its progress to Loading, success to Processed and failure to Failed.
 * Any other offer becomes Processed at once. resetUiState puts the flow back to Idle.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribealloffers

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.subscriptions.rescheduleorder.UpdateShippingDateUseCase
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber

@KoinViewModel
class UnsubscribeAllOffersViewModel(
    application: Application,
    @InjectedParam val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
    @InjectedParam val primaryCancellationReason: String?,
    @InjectedParam val secondaryCancellationReason: String?,
) : BaseViewModel(application) {

    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName = "UnsubscribeAllOffersViewModel"

    private val updateShippingDateUseCase by inject<UpdateShippingDateUseCase>()

    /**
     * The state starts as Idle, and only this class writes to it. Each update replaces the whole
     * state with a new value.
     */
    private val _uiState = MutableStateFlow<UnsubscribeAllOffersUiState>(UnsubscribeAllOffersUiState.Idle)
    val uiState = _uiState.asStateFlow()

    private fun pauseOrder(offer: EligibleOffer.Pause) {
        // The date is the current shipping date plus offer.weeks weeks, converted to a LocalDate.
        // For example, a shipment on the 3rd with weeks = 2 moves to the 17th.
        val newDateInLocalDate = basicOrderInfo.currentShippingDate.plusWeeks(offer.weeks.toLong()).toLocalDate()

        rescheduleOrder(
            date = newDateInLocalDate,
            onSuccess = { _uiState.update { UnsubscribeAllOffersUiState.Processed(eligibleOffer = offer) } },
            onError = { error -> _uiState.update { UnsubscribeAllOffersUiState.Failed(error = error) } }
        )
    }

    // Moves the current shipment to the given date and reports progress, success or failure.
    private fun rescheduleOrder(
        date: LocalDate,
        onSuccess: (date: LocalDate) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        taskManager.executeSafely(callType = "com.daldevio.android.call_type.update_shipping_date") {
            // The request carries the order id, the old date and the new date. collectLatest drops
            // the handling of an older emission when a newer one arrives. Each emission then goes
            // through the progress, value and failure handlers in turn.
            updateShippingDateUseCase.run(
                UpdateShippingDateUseCase.UpdateShippingDateRequest(
                    basicOrderInfo.orderId,
                    basicOrderInfo.currentShippingDate,
                    date
                )
            ).collectLatest { stateValue ->
                stateValue
                    .onProgress { _uiState.update { UnsubscribeAllOffersUiState.Loading } }
                    .onValue { onSuccess(date) }
                    .onFail { e ->
                        Timber.e(
                            this@UnsubscribeAllOffersViewModel,
                            "Error when rescheduling order",
                            e,
                            "rescheduleOrder",
                            mapOf(
                                "order_id" to basicOrderInfo.orderId,
                                "address_id" to basicOrderInfo.addressId,
                                "new_shipping_date" to date.toString()
                            )
                        )
                        // The failure is logged with the order id, address id and target date
                        // before the caller's onError chooses the resulting state.
                        onError(e)
                    }
            }
        }
    }

    private fun skipOrder(offer: EligibleOffer.Skip) {
        // Skipping moves the shipment by one order interval, reading orderFrequency.rawValue as
        // weeks. For example, a rawValue of 4 moves it four weeks later.
        basicOrderInfo.orderFrequency?.let { orderFrequency ->
            val newDateInLocalDate = basicOrderInfo.currentShippingDate.plusWeeks(orderFrequency.rawValue.toLong()).toLocalDate()

            rescheduleOrder(
                date = newDateInLocalDate,
                onSuccess = { _uiState.update { UnsubscribeAllOffersUiState.Processed(eligibleOffer = offer) } },
                onError = { error -> _uiState.update { UnsubscribeAllOffersUiState.Failed(error = error) } }
            )
        } ?:run {
            // Without a frequency no request is sent. A locally built exception is logged and
            // emitted as Failed, so the screen sees the same failure state as a failed network
            // call.
            val exception = IllegalStateException("Order frequency is null")

            Timber.e(
                this@UnsubscribeAllOffersViewModel,
                "Error skipping order",
                exception,
                "skipOrder"
            )
            _uiState.update { UnsubscribeAllOffersUiState.Failed(error = exception) }
        }
    }

    fun processOffer(offer: EligibleOffer) {
        // Offers other than Pause and Skip make no shipping-date call here, so they go straight to
        // Processed.
        when (offer) {
            is EligibleOffer.Pause -> pauseOrder(offer)
            is EligibleOffer.Skip -> skipOrder(offer)
            else -> _uiState.update { UnsubscribeAllOffersUiState.Processed(eligibleOffer = offer) }
        }
    }

    fun resetUiState() {
        _uiState.update { UnsubscribeAllOffersUiState.Idle }
    }
}
