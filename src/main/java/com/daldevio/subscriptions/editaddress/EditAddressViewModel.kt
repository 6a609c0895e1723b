/*
 * Holds the edit-address UI state and sends the address update. initialize must run first, because
 * it stores the orderId and addressId that updateAddress sends and logs, and it also resets the
 * state. updateAddress runs UpdateShippingAddressUseCase through taskManager.executeSafely and
 * maps each emitted event onto uiState. A progress event sets isLoading, a value sets isSuccess,
 * and a failure stores the error. The UI reads this through the read-only uiState StateFlow.
 */
package com.daldevio.subscriptions.editaddress

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.InvalidShippingAddressException
import com.daldevio.datasources.entity.subscriptions.ShippingAddress

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.get

import timber.log.Timber
import unnamed.EditPaymentInfoUiState

@KoinViewModel
class EditAddressViewModel(
    application: Application
) : BaseViewModel(application) {
    override val domain = Domain.SUBSCRIPTIONS
    override val fileName = "EditAddressViewModel"

    private val updateShippingAddressUseCase: UpdateShippingAddressUseCase = get()

    private val _uiState = MutableStateFlow(EditPaymentInfoUiState())

    val uiState: StateFlow<EditPaymentInfoUiState> = _uiState.asStateFlow()

    /**
     * Stays empty until initialize runs and can only be changed through it.
     */
    var orderId: String = ""
        private set

    var addressId: String = ""
        private set

    fun initialize(orderId: String, addressId: String) {
        this.orderId = orderId
        this.addressId = addressId
        resetUiState()
    }

    /**
     * Replaces the whole state rather than copying it, so an isSuccess or error left from an
     * earlier edit is dropped and every field other than isLoading takes its default.
     */
    fun resetUiState() {
        _uiState.update {
            EditPaymentInfoUiState(
                isLoading = false
            )
        }
    }

    fun updateAddress(newAddress: ShippingAddress) {
        taskManager.executeSafely("com.daldevio.android.call_type.update_shipping_address") {
            // collectLatest cancels the handling of an earlier event when a newer one arrives, so
            // a stale event is never applied after a newer one.
            updateShippingAddressUseCase.run(UpdateShippingAddressUseCase.UpdateShippingAddressRequest(addressId, newAddress))
                .collectLatest { event ->
                    event
                        .onProgress {
                            // Only isLoading changes here, so any error or isSuccess from an
                            // earlier attempt stays until a value or failure event overwrites it.
                            _uiState.update {
                                it.copy(
                                    isLoading = true,
                                )
                            }
                        }
                        .onValue {
                            val metaData = mapOf(
                                "order_id" to orderId,
                                "address_id" to addressId
                            )
                            Timber.i(this@EditAddressViewModel, "Address updated successfully", null, "updateAddress", metaData)

                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    isSuccess = true
                                )
                            }
                        }
                        .onFail { e ->
                            if (e !is InvalidShippingAddressException) {
                                // Reached only for failures other than
                                // InvalidShippingAddressException. Those failures are not logged
                                // but still reach uiState.error below.
                                val metaData = mapOf(
                                    "order_id" to orderId,
                                    "address_id" to addressId
                                )
                                Timber.e(this@EditAddressViewModel, "Error updating address", e, "updateAddress", metaData)
                            }

                            // Every failure clears isLoading, so the screen leaves its progress
                            // state whether or not the error was logged.
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    error = e
                                )
                            }
                        }
                }
        }
    }
}
